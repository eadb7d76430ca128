/*
 * Contract for the WebView image-click callback that JSImgClick implements.
 */
package cn.milevio.qujingdata.ui.jsimp;

/**
 * 图片点击事件
 */
public interface JSImgClickImp {

    boolean intoImagShow(String Url, String Desc);
}
