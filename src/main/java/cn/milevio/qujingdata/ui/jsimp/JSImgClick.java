/*
 * Bridge object for a WebView. When page JavaScript calls intoImagShow with an image URL and
 * description, it starts ImageTouchActivity with them as the "url" and "desc" extras, then returns
 * true every time.
 */
package cn.milevio.qujingdata.ui.jsimp;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import cn.milevio.qujingdata.ui.activity.ImageTouchActivity;

/**
 * 图片点击事件
 *
 */
public class JSImgClick implements JSImgClickImp {
    private Context context;

    public JSImgClick(Context context) {
        this.context = context;
    }

    @Override
    @JavascriptInterface
    public boolean intoImagShow(String Url, String Desc) {
        Intent i = new Intent(context, ImageTouchActivity.class);
        i.putExtra("url", Url);
        i.putExtra("desc", Desc);
        context.startActivity(i);
        return true;
    }

}
