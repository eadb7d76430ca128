/*
 * Callback that receives the Bitmap loaded through ImageLoader.
 */
package cn.milevio.qujingdata.ui.pugnotification;

import android.graphics.Bitmap;

public interface OnImageLoadingCompleted {
    void imageLoadingCompleted(Bitmap bitmap);
}
