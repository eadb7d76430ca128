/*
 * Fills the web view, progress bar and failure view fields of WebviewFavActivity and clears them
 * on unbind. Lookup throws if any id is missing from the root view. Unbind may run only once,
 * because the target reference is cleared at the end.
 */
package cn.milevio.qujingdata.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.milevio.qujingdata.R;

import com.gc.materialdesign.views.ProgressBarDeterminate;

/**
 * Binds the saved page's web view, progress bar and failure view; the toolbar views are looked up
 * by the activity itself.
 */
public class WebviewFavActivity_ViewBinding<T extends WebviewFavActivity> implements Unbinder {
    protected T target;

    @UiThread
    public WebviewFavActivity_ViewBinding(T target, View source) {
        this.target = target;

        // The web view, progress bar and failure container share ids with the plain web page
        // screen, so both layouts must keep those ids.
        target.webview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webview'", WebView.class);
        target.pbd = Utils.findRequiredViewAsType(source, R.id.pbd, "field 'pbd'", ProgressBarDeterminate.class);
        target.layoutFailure = Utils.findRequiredViewAsType(source, R.id.layout_failure, "field 'layoutFailure'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind finds target null and throws instead of writing to a released activity.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.webview = null;
        target.pbd = null;
        target.layoutFailure = null;

        this.target = null;
    }
}
