/*
 * Fills a ScrollFragment's image and caption fields from its root view and empties them on unbind.
 * Lookup fails fast if either view is missing. Unbind is allowed only once, because it drops the
 * target.
 */
package cn.milevio.qujingdata.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.milevio.qujingdata.R;

/**
 * Binds the banner image and its caption of a ScrollFragment's root view.
 */
public class ScrollFragment_ViewBinding<T extends ScrollFragment> implements Unbinder {
    protected T target;

    @UiThread
    public ScrollFragment_ViewBinding(T target, View source) {
        this.target = target;

        // The image and caption ids must both exist in the fragment's layout, or binding throws
        // before the fragment can use either field.
        target.img = Utils.findRequiredViewAsType(source, R.id.scrollimg, "field 'img'", ImageView.class);
        target.desc = Utils.findRequiredViewAsType(source, R.id.scrolldesc, "field 'desc'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.img = null;
        target.desc = null;

        this.target = null;
    }
}
