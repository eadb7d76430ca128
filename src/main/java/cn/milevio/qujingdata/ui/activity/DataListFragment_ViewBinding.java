/*
 * Looks up the list, failure layout and swipe container by id in the fragment's root view and
 * assigns them to the target's fields; unbind sets those fields back to null. A missing id or a
 * view of a different type fails at construction, not later when a field is first used.
 */
package cn.milevio.qujingdata.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.milevio.qujingdata.R;

/**
 * Binds the menu list, the failure view and the refresh layout of a DataListFragment's root view.
 */
public class DataListFragment_ViewBinding<T extends DataListFragment> implements Unbinder {
    protected T target;

    @UiThread
    public DataListFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
        target.layoutFailure = Utils.findRequiredViewAsType(source, R.id.layout_failure, "field 'layoutFailure'", LinearLayout.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // The binding is single-use: once target is cleared, calling unbind again throws
        // IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Only the field references are dropped; the views keep any listeners or adapters the
        // fragment attached to them.
        target.list = null;
        target.layoutFailure = null;
        target.mSwipeRefreshLayout = null;

        this.target = null;
    }
}
