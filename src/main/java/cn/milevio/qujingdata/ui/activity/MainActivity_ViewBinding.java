/*
 * Assigns MainActivity's three view fields from a root view and clears them again on unbind. The
 * constructor looks up each id and fails at once if a view is missing or has another type. After
 * unbind, target is null, so a second unbind throws.
 */
package cn.milevio.qujingdata.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.milevio.qujingdata.R;

import com.gc.materialdesign.views.Switch;

/**
 * Binds the tab host, the drawer and the push switch of the tabbed home screen.
 */
public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
    protected T target;

    @UiThread
    public MainActivity_ViewBinding(T target, View source) {
        this.target = target;

        // The quoted field name appears in the exception message when the id is not found or the
        // view has another class.
        target.tbh = Utils.findRequiredViewAsType(source, R.id.tab_main, "field 'tbh'", FragmentTabHost.class);
        target.drawer = Utils.findRequiredViewAsType(source, R.id.drawer, "field 'drawer'", DrawerLayout.class);
        target.switchPush = Utils.findRequiredViewAsType(source, R.id.switch_push, "field 'switchPush'", Switch.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A null target means unbind already ran, so a repeated call is reported rather than
        // ignored.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tbh = null;
        target.drawer = null;
        target.switchPush = null;

        this.target = null;
    }
}
