/*
 * Binds AreaTreeActivity's two view fields to views found by id in a source view and clears them
 * again on unbind. The constructor throws if either view is missing or has another type. unbind
 * clears the target too, so a second call throws.
 */
package cn.milevio.qujingdata.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.milevio.qujingdata.R;

public class AreaTreeActivity_ViewBinding<T extends AreaTreeActivity> implements Unbinder {
  protected T target;

  @UiThread
  public AreaTreeActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.layoutTgt = Utils.findRequiredViewAsType(source, R.id.layout_target, "field 'layoutTgt'", RelativeLayout.class);
    target.layoutFailure = Utils.findRequiredViewAsType(source, R.id.layout_failure, "field 'layoutFailure'", LinearLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.layoutTgt = null;
    target.layoutFailure = null;

    this.target = null;
  }
}
