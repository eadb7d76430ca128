/*
 * Wires ListDateActivity's annotated fields to views and strings. The constructor finds each view
 * by id under source, checking its type, and reads the two strings from source's resources. unbind
 * nulls every view field, then drops its own target reference, so it can run only once.
 */
package cn.milevio.qujingdata.ui.activity;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.milevio.qujingdata.R;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

/**
 * The bound type is generic, so any subclass of ListDateActivity can be bound with the same field
 * set.
 */
public class ListDateActivity_ViewBinding<T extends ListDateActivity> implements Unbinder {
  protected T target;

  /**
   * findRequiredViewAsType throws when an id is missing or the view has the wrong class, and its
   * message uses the quoted field name.
   */
  @UiThread
  public ListDateActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mRecyclerView'", RecyclerView.class);
    target.pwLeft = Utils.findRequiredViewAsType(source, R.id.pw_left, "field 'pwLeft'", RelativeLayout.class);
    target.pwRight = Utils.findRequiredViewAsType(source, R.id.pw_right, "field 'pwRight'", RelativeLayout.class);
    target.tvPwLeft = Utils.findRequiredViewAsType(source, R.id.tv_pw_left, "field 'tvPwLeft'", TextView.class);
    target.tvPwRight = Utils.findRequiredViewAsType(source, R.id.tv_pw_right, "field 'tvPwRight'", TextView.class);
    target.tvPwTitle = Utils.findRequiredViewAsType(source, R.id.tv_pw_title, "field 'tvPwTitle'", TextView.class);
    target.layoutCustom = Utils.findRequiredViewAsType(source, R.id.layout_custom, "field 'layoutCustom'", LinearLayout.class);
    target.mainTitle = Utils.findRequiredViewAsType(source, R.id.tv_toolbar, "field 'mainTitle'", TextView.class);
    target.toHome = Utils.findRequiredViewAsType(source, R.id.layout_back_home, "field 'toHome'", RelativeLayout.class);
    target.toBack = Utils.findRequiredViewAsType(source, R.id.layout_back, "field 'toBack'", RelativeLayout.class);
    target.toSearch = Utils.findRequiredViewAsType(source, R.id.img_search, "field 'toSearch'", ImageView.class);
    target.layoutLoading = Utils.findRequiredViewAsType(source, R.id.layout_loading_bottom, "field 'layoutLoading'", LinearLayout.class);
    target.pbcBottom = Utils.findRequiredViewAsType(source, R.id.pbc_bottom, "field 'pbcBottom'", ProgressBarCircularIndeterminate.class);
    target.tvBottom = Utils.findRequiredViewAsType(source, R.id.tv_bottom, "field 'tvBottom'", TextView.class);
    target.layoutFailure = Utils.findRequiredViewAsType(source, R.id.layout_failure, "field 'layoutFailure'", LinearLayout.class);

    // The strings are read once at bind time, and unbind leaves them set.
    Resources res = source.getResources();
    target.msgLoading = res.getString(R.string.msg_data_loading);
    target.itemCm = res.getString(R.string.item_click_more);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a second call fails here instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
    target.pwLeft = null;
    target.pwRight = null;
    target.tvPwLeft = null;
    target.tvPwRight = null;
    target.tvPwTitle = null;
    target.layoutCustom = null;
    target.mainTitle = null;
    target.toHome = null;
    target.toBack = null;
    target.toSearch = null;
    target.layoutLoading = null;
    target.pbcBottom = null;
    target.tvBottom = null;
    target.layoutFailure = null;

    // Clearing this reference is also what lets the check above catch a repeated unbind.
    this.target = null;
  }
}
