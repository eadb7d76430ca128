/*
 * Attaches twelve views from an inflated layout to fields of a DataTreeActivity or subclass, and
 * clears them again. The constructor looks up each id under the source view with Butter Knife's
 * Utils.findRequiredViewAsType, which throws when the view is missing or has the wrong type and
 * names the field in its message. unbind nulls every field the constructor set and then drops its
 * own reference, so it may run only once.
 */
package cn.milevio.qujingdata.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.milevio.qujingdata.R;

public class DataTreeActivity_ViewBinding<T extends DataTreeActivity> implements Unbinder {
  /**
   * Held from construction until unbind; null afterwards marks this binding as already cleared.
   */
  protected T target;

  @UiThread
  public DataTreeActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.layoutCustom = Utils.findRequiredViewAsType(source, R.id.layout_custom, "field 'layoutCustom'", LinearLayout.class);
    target.pwLeft = Utils.findRequiredViewAsType(source, R.id.pw_left, "field 'pwLeft'", RelativeLayout.class);
    target.pwRight = Utils.findRequiredViewAsType(source, R.id.pw_right, "field 'pwRight'", RelativeLayout.class);
    target.tvPwLeft = Utils.findRequiredViewAsType(source, R.id.tv_pw_left, "field 'tvPwLeft'", TextView.class);
    target.tvPwRight = Utils.findRequiredViewAsType(source, R.id.tv_pw_right, "field 'tvPwRight'", TextView.class);
    target.tvPwTitle = Utils.findRequiredViewAsType(source, R.id.tv_pw_title, "field 'tvPwTitle'", TextView.class);
    target.layoutTgt = Utils.findRequiredViewAsType(source, R.id.layout_target, "field 'layoutTgt'", RelativeLayout.class);
    target.layoutFailure = Utils.findRequiredViewAsType(source, R.id.layout_failure, "field 'layoutFailure'", LinearLayout.class);
    target.mainTitle = Utils.findRequiredViewAsType(source, R.id.tv_toolbar, "field 'mainTitle'", TextView.class);
    target.toHome = Utils.findRequiredViewAsType(source, R.id.layout_back_home, "field 'toHome'", RelativeLayout.class);
    target.toBack = Utils.findRequiredViewAsType(source, R.id.layout_back, "field 'toBack'", RelativeLayout.class);
    target.toSearch = Utils.findRequiredViewAsType(source, R.id.img_search, "field 'toSearch'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call fails here instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.layoutCustom = null;
    target.pwLeft = null;
    target.pwRight = null;
    target.tvPwLeft = null;
    target.tvPwRight = null;
    target.tvPwTitle = null;
    target.layoutTgt = null;
    target.layoutFailure = null;
    target.mainTitle = null;
    target.toHome = null;
    target.toBack = null;
    target.toSearch = null;

    // Dropping the reference lets the activity be collected and makes any later unbind throw.
    this.target = null;
  }
}
