/*
 * Fills seven WebviewActivity view fields from one root view and nulls them on unbind. Each lookup
 * is required, so the activity's layout must contain every id. Unbind drops the target and throws
 * if it runs a second time. Binding has to happen before the activity touches any of these fields,
 * or they stay null.
 */
package cn.milevio.qujingdata.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.milevio.qujingdata.R;

import com.gc.materialdesign.views.ProgressBarDeterminate;

/**
 * Binds the web page, its progress bar, toolbar buttons, favourite icon and failure view.
 */
public class WebviewActivity_ViewBinding<T extends WebviewActivity> implements Unbinder {
    protected T target;

    @UiThread
    public WebviewActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.webview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webview'", WebView.class);
        // Both navigation controls are bound as RelativeLayout containers, not buttons, so a click
        // has to be handled on the layout itself.
        target.toBack = Utils.findRequiredViewAsType(source, R.id.layout_back, "field 'toBack'", RelativeLayout.class);
        target.pbd = Utils.findRequiredViewAsType(source, R.id.pbd, "field 'pbd'", ProgressBarDeterminate.class);
        target.toHome = Utils.findRequiredViewAsType(source, R.id.layout_back_home, "field 'toHome'", RelativeLayout.class);
        // The title view is found by the shared toolbar id, so the toolbar must be part of the
        // same root view that is passed in.
        target.mainTitle = Utils.findRequiredViewAsType(source, R.id.tv_toolbar, "field 'mainTitle'", TextView.class);
        target.layoutFailure = Utils.findRequiredViewAsType(source, R.id.layout_failure, "field 'layoutFailure'", LinearLayout.class);
        // The favourite icon is an ImageView whose id names a layout, so the declared class must
        // stay ImageView to match the XML.
        target.imgFav = Utils.findRequiredViewAsType(source, R.id.layout_img_fav, "field 'imgFav'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // The null check stops a repeated unbind from silently nulling fields on a target that has
        // already been released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.webview = null;
        target.toBack = null;
        target.pbd = null;
        target.toHome = null;
        target.mainTitle = null;
        target.layoutFailure = null;
        target.imgFav = null;

        // Dropping the target last keeps the activity reachable until all of its fields have been
        // cleared.
        this.target = null;
    }
}
