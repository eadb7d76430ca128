/*
 * Contract for loading an image from a URL or a drawable resource, with the result delivered to a
 * callback.
 */
package cn.milevio.qujingdata.ui.pugnotification;

public interface ImageLoader {
    void load(String urlImage, OnImageLoadingCompleted listener);
    void load(int drawableResource, OnImageLoadingCompleted listener);
}
