/*
 * Connects LoginActivity's @BindView fields to views found in a source view and routes clicks on
 * the login button to loginAction. The constructor does the binding. unbind clears every field and
 * the click listener, and may run only once.
 */
package cn.milevio.qujingdata.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.milevio.qujingdata.R;

import com.gc.materialdesign.views.ButtonRectangle;

public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove the click listener from the button.
   */
  private View loginButtonView;

  @UiThread
  public LoginActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with the quoted field name when the id is absent or its view
    // has another type.
    target.etUser = Utils.findRequiredViewAsType(source, R.id.et_user, "field 'etUser'", EditText.class);
    target.etPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'etPwd'", EditText.class);
    target.stats_userlogin_img_remember = Utils.findRequiredViewAsType(source, R.id.stats_userlogin_img_remember, "field 'stats_userlogin_img_remember'", ImageView.class);
    target.stats_userlogin_img_auto = Utils.findRequiredViewAsType(source, R.id.stats_userlogin_img_auto, "field 'stats_userlogin_img_auto'", ImageView.class);
    // The button view is looked up once and used both as the btnLogin field and as the click
    // target.
    View view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'loginAction'");
    target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", ButtonRectangle.class);
    loginButtonView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, on top of the
    // loginStatus guard.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginAction();
      }
    });
    target.userName_layout = Utils.findRequiredViewAsType(source, R.id.username_layout, "field 'userName_layout'", LinearLayout.class);
    target.passWord_layout = Utils.findRequiredViewAsType(source, R.id.password_layout, "field 'passWord_layout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call throws, since target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.etUser = null;
    target.etPwd = null;
    target.stats_userlogin_img_remember = null;
    target.stats_userlogin_img_auto = null;
    target.btnLogin = null;
    target.userName_layout = null;
    target.passWord_layout = null;

    // Removes the listener so the button no longer holds a reference to the activity.
    loginButtonView.setOnClickListener(null);
    loginButtonView = null;

    this.target = null;
  }
}
