/*
 * Writes three views from a fragment's root into the target's fields when constructed, and clears
 * them in unbind. findRequiredViewAsType throws when an id is missing from the layout or the view
 * has a different type.
 */
package cn.milevio.qujingdata.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.milevio.qujingdata.R;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

/**
 * Binds the banner pager, its tab strip and the menu list of a DataFragment's root view.
 */
public class DataFragment_ViewBinding<T extends DataFragment> implements Unbinder {
    protected T target;

    @UiThread
    public DataFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.tab = Utils.findRequiredViewAsType(source, R.id.viewpagertab, "field 'tab'", SmartTabLayout.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
        target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // target is set to null at the end, so a second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Clearing the fields lets the fragment release its views when its view hierarchy is
        // destroyed while the fragment object lives on.
        target.tab = null;
        target.viewPager = null;
        target.list = null;

        this.target = null;
    }
}
