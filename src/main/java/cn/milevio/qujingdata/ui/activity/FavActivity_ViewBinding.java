/*
 * Attaches the favourites ListView and the failure layout of a FavActivity from its inflated
 * layout and nulls both in unbind. As in other Butter Knife bindings, a missing or wrongly typed
 * view makes the constructor throw.
 */
package cn.milevio.qujingdata.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.milevio.qujingdata.R;

public class FavActivity_ViewBinding<T extends FavActivity> implements Unbinder {
  protected T target;

  @UiThread
  public FavActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.listFav = Utils.findRequiredViewAsType(source, R.id.lv_fav, "field 'listFav'", ListView.class);
    target.layoutFailure = Utils.findRequiredViewAsType(source, R.id.layout_failure, "field 'layoutFailure'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, which would otherwise null fields of an activity that no
    // longer holds this binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.listFav = null;
    target.layoutFailure = null;

    this.target = null;
  }
}
