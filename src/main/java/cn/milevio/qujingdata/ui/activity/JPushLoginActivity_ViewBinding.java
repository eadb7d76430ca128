/*
 * Assigns four form views of the login activity and routes button clicks to loginAction. The
 * button view is also kept in its own field so that unbind can remove the click listener it
 * installed.
 */
package cn.milevio.qujingdata.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.milevio.qujingdata.R;

import com.gc.materialdesign.views.ButtonRectangle;
import com.gc.materialdesign.views.CheckBox;

/**
 * Binds the push login form and sends a click on the login button to loginAction().
 */
public class JPushLoginActivity_ViewBinding<T extends JPushLoginActivity> implements Unbinder {
    protected T target;

    private View loginButtonView;

    @UiThread
    public JPushLoginActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.etUser = Utils.findRequiredViewAsType(source, R.id.et_user, "field 'etUser'", EditText.class);
        target.etPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'etPwd'", EditText.class);
        target.cbAuto = Utils.findRequiredViewAsType(source, R.id.cb_auto, "field 'cbAuto'", CheckBox.class);
        // The description names both the field and the method, so the error for a missing id lists
        // everything that depends on the button.
        View view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'loginAction'");
        target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", ButtonRectangle.class);
        loginButtonView = view;
        // DebouncingOnClickListener ignores further clicks until the main thread has handled the
        // current one, so a quick double tap calls loginAction once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.loginAction();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.etUser = null;
        target.etPwd = null;
        target.cbAuto = null;
        target.btnLogin = null;

        // The anonymous listener captured target, so removing it stops the button from keeping the
        // activity reachable after unbind.
        loginButtonView.setOnClickListener(null);
        loginButtonView = null;

        this.target = null;
    }
}
