/*
 * Binds SysLoginActivity's view fields to their layout ids and wires the login button's click to
 * loginAction. unbind reverses this: it nulls every field, detaches the click listener and drops
 * the target, and a second call throws.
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

public class SysLoginActivity_ViewBinding<T extends SysLoginActivity> implements Unbinder {
    protected T target;

    /**
     * Keeps the login button so unbind can remove its click listener.
     */
    private View view2131624087;

    @UiThread
    public SysLoginActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // Fails with an exception when the id is missing or the view is not of the given type; the
        // quoted text names the field in that message.
        target.etKey = Utils.findRequiredViewAsType(source, R.id.et_key, "field 'etKey'", EditText.class);
        target.stats_userlogin_img_remember = Utils.findRequiredViewAsType(source, R.id.stats_syslogin_img_remember, "field 'stats_userlogin_img_remember'", ImageView.class);
        target.stats_userlogin_img_auto = Utils.findRequiredViewAsType(source, R.id.stats_userlogin_img_auto, "field 'stats_userlogin_img_auto'", ImageView.class);
        View view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'loginAction'");
        target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", ButtonRectangle.class);
        view2131624087 = view;
        // The debouncing listener ignores extra clicks that arrive in quick succession, so a
        // double tap calls loginAction once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.loginAction();
            }
        });
        target.key_layout = Utils.findRequiredViewAsType(source, R.id.key_layout, "field 'key_layout'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // target is nulled at the end, so this guards against unbinding twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        target.etKey = null;
        target.stats_userlogin_img_remember = null;
        target.stats_userlogin_img_auto = null;
        target.btnLogin = null;
        target.key_layout = null;

        view2131624087.setOnClickListener(null);
        view2131624087 = null;

        this.target = null;
    }
}
