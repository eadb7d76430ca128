/*
 * Signs a user in with a username, password and a stored key, then opens MainActivity. onCreate
 * binds the views and restores saved credentials and the two checkbox states through initForm,
 * which may start an automatic login. It then reads the area code. Manual and automatic logins
 * both go through login, which posts a Retrofit request. The shared callback closes the wait
 * dialog and resets the loginStatus guard, then loginResult saves the user name, token and related
 * settings before moving on. The checkbox flags also decide whether the password is written back
 * to preferences.
 */
package cn.milevio.qujingdata.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.milevio.qujingdata.AppConfig;
import cn.milevio.qujingdata.R;
import cn.milevio.qujingdata.api.core.ReadyService;
import cn.milevio.qujingdata.api.entity.UserEntity;
import cn.milevio.qujingdata.ui.base.AppBase;
import cn.milevio.qujingdata.ui.base.ReadyActivity;
import cn.milevio.qujingdata.utils.LogUtils;
import cn.milevio.qujingdata.utils.MaterialDialogUtils;
import cn.milevio.qujingdata.utils.RetrofitUtils;
import cn.milevio.qujingdata.widget.greendao.MenuEntity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gc.materialdesign.views.ButtonRectangle;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class LoginActivity extends ReadyActivity {
    @BindView(R.id.et_user)
    EditText etUser;
    @BindView(R.id.et_pwd)
    EditText etPwd;
    @BindView(R.id.stats_userlogin_img_remember)
    ImageView stats_userlogin_img_remember;
    @BindView(R.id.stats_userlogin_img_auto)
    ImageView stats_userlogin_img_auto;
    @BindView(R.id.btn_login)
    ButtonRectangle btnLogin;
    @BindView(R.id.username_layout)
    LinearLayout userName_layout;
    @BindView(R.id.password_layout)
    LinearLayout passWord_layout;

    /**
     * True while a login request is in flight. loginAction does nothing while it is set, and both
     * callback branches reset it, so a second tap cannot send a duplicate request.
     */
    private boolean loginStatus = false;
    MaterialDialog waitDailog;
    private int rememberFlag = 0;//0是没选中，1是选中
    private int autoFlag = 0;//0是没选中，1是选中
    private int autoClick = 0;//0是没选中，1是选中
    private MenuEntity menu;
    private String key;//安全键
    private String loginName;//本次登录所用的用户名
    private String loginPwd;//本次登录所用的密码
    private String areaCode;//市州编码

    private ScrollView mScrollView;//最外层scrollview

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView title = (TextView) toolbar.findViewById(R.id.tv_toolbar);
        title.setText(getString(R.string.app_name));

        //等待加载框
        waitDailog = MaterialDialogUtils.getWaitDialog(this, getString(R.string.msg_waiting), false);

        initForm();

        if (getIntent().getExtras() != null) {
            menu = (MenuEntity) getIntent().getExtras().getSerializable("menu");
        }
        // Read after initForm has run. loginResult compares it with a fixed code and may overwrite
        // the saved value.
        areaCode = AppBase.getSharedPreferences(AppConfig.ShareTag.TAG_AREACODE);

        //最外层的scrollview
        mScrollView = (ScrollView) this.findViewById(R.id.login_scroll);

        //输入框点击后显示光标，scrollview滚动至底部
        etUser.setOnTouchListener(inputUserTouchListener);
        etPwd.setOnTouchListener(inputPwdTouchListener);
    }

    /**
     * 控件初始化
     */
    private void initForm() {
        // Each saved value is looked up under its current key first. When that is empty, the key
        // from the older preference store is tried, so settings kept there still prefill the form.
        String username = AppBase.getSharedPreferences("USERNAME");
        if (username.equals("")) {
            username = AppBase.getSharedPreferencesOld("loginname");
        }
        etUser.setText(username);

        String pwd = AppBase.getSharedPreferences("PWD");
        if (pwd.equals("")) {
            pwd = AppBase.getSharedPreferencesOld("loginpwd");
        }
        etPwd.setText(pwd);

        // The older store kept these options as the string "true", which is mapped to "1" here so
        // one check below handles both stores. Any other old value leaves the string empty, which
        // means unchecked.
        String remberPwd = AppBase.getSharedPreferences("AUTOLOGIN");
        if (remberPwd.equals("")) {
            String oldRemberPwd = AppBase.getSharedPreferencesOld("rememberpwd");
            if ("true".equals(oldRemberPwd)) {
                remberPwd = "1";
            }
        }

        String autoLogin = AppBase.getSharedPreferences("TAG_AUTOENTER");
        if (autoLogin.equals("")) {
            String oldAutoLogin = AppBase.getSharedPreferencesOld("autouserlogin");
            if ("true".equals(oldAutoLogin)) {
                autoLogin = "1";
            }
        }

        // rememberFlag is still 0 at this point, so only the saved value decides. When remembering
        // is off, both fields are blanked even if they were filled above.
        if ("1".equals(remberPwd) && rememberFlag == 0) {
            stats_userlogin_img_remember.setImageResource(R.drawable.stats_syslogin_check);
            rememberFlag = 1;
        } else {
            stats_userlogin_img_remember.setImageResource(R.drawable.stats_syslogin_uncheck);
            etPwd.setText("");
            etUser.setText("");
        }
        // With auto-enter on, autoLogin runs straight away. It reads only the current USERNAME and
        // PWD keys, so credentials found only in the older store do not start it.
        if ("1".equals(autoLogin) && autoFlag == 0) {
            stats_userlogin_img_auto.setImageResource(R.drawable.stats_syslogin_check);
            autoFlag = 1;
            autoLogin();
        } else {
            stats_userlogin_img_auto.setImageResource(R.drawable.stats_syslogin_uncheck);
        }
        btnLogin.setRippleSpeed(35);
        remenberLogin();
        stats_userlogin_img_auto.setOnClickListener(autoClickListener);
    }

    /**
     * 点击编辑框，让scrollview滚动至底部
     */
    private View.OnTouchListener inputUserTouchListener = new View.OnTouchListener() {
        // Returning false leaves the event to the EditText, so focus and cursor placement still
        // happen as usual.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            etUser.setCursorVisible(true);
            changeScrolltoBottom();
            return false;
        }
    };
    private View.OnTouchListener inputPwdTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            etPwd.setCursorVisible(true);
            changeScrolltoBottom();
            return false;
        }
    };

    /**
     * Scrolls after a 200 ms delay posted on a Handler for the current looper, so the scroll
     * happens after the touch is processed. Passing the view height as y scrolls down by one
     * screen, which ScrollView clamps to its last position.
     */
    private void changeScrolltoBottom() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mScrollView.scrollTo(0, mScrollView.getHeight());
            }
        }, 200);
    }

    /**
     * 记住密码监听器
     */
    private View.OnClickListener remenberClickListener = new View.OnClickListener() {
        // Toggles the flag, its icon and the stored AUTOLOGIN value together, so the checked state
        // survives a restart. autoChange performs the same toggle.
        public void onClick(View v) {
            if (rememberFlag == 1) {
                stats_userlogin_img_remember.setImageResource(R.drawable.stats_syslogin_uncheck);
                AppBase.setSharedPreferences("AUTOLOGIN", "0");
                rememberFlag = 0;
            } else {
                stats_userlogin_img_remember.setImageResource(R.drawable.stats_syslogin_check);
                AppBase.setSharedPreferences("AUTOLOGIN", "1");
                rememberFlag = 1;
            }
        }
    };

    /**
     * 记住密码 -- 设置监听
     */
    private void remenberLogin() {
        stats_userlogin_img_remember.setOnClickListener(remenberClickListener);
    }

    /**
     * 自动登陆监听器
     */
    private View.OnClickListener autoClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Same toggle for TAG_AUTOENTER. Turning it on does not start a login here; autoLogin
            // is called from initForm on a later launch.
            if (autoFlag == 1) {
                stats_userlogin_img_auto.setImageResource(R.drawable.stats_syslogin_uncheck);
                AppBase.setSharedPreferences("TAG_AUTOENTER", "0");
                autoFlag = 0;
                autoClick = 1;
            } else {
                stats_userlogin_img_auto.setImageResource(R.drawable.stats_syslogin_check);
                AppBase.setSharedPreferences("TAG_AUTOENTER", "1");
                autoFlag = 1;
                autoClick = 0;
            }
        }
    };

    public void autoLogin() {
        final String username = AppBase.getSharedPreferences("USERNAME");
        final String pwd = AppBase.getSharedPreferences("PWD");
        key = AppBase.getSharedPreferences("KEY");
        // Sends nothing if either saved value is empty. The stored KEY is passed as it is, even
        // when empty.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(pwd)) {
            login(username, pwd, key);
            loginStatus = true;
        }
    }

    /**
     * The positive button calls loginAction, so the loginStatus guard and the empty-field check
     * apply again.
     */
    private void reLoginDialog() {
        new MaterialDialog.Builder(context)
                .title("提示：")
                .content("登陆信息已过期，请重新登陆！")
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        loginAction();
                    }
                })
                .show();
    }

    @OnClick(R.id.btn_login)
    public void loginAction() {
        if (!loginStatus) {
            String username = etUser.getText().toString();
            String pwd = etPwd.getText().toString();
            key = AppBase.getSharedPreferences("KEY");
            // An empty user name or password shows a toast and leaves loginStatus false, so the
            // user can retry.
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(pwd)) {
                Toast.makeText(context, getString(R.string.msg_input_empty), Toast.LENGTH_LONG).show();
            } else {
                login(username, pwd, key);
                loginStatus = true;
            }
        }
    }

    public void autoChange() {
        if (rememberFlag == 0) {
            stats_userlogin_img_remember.setImageResource(R.drawable.stats_syslogin_check);
            rememberFlag = 1;
            AppBase.setSharedPreferences("AUTOLOGIN", "1");
        } else if (rememberFlag == 1) {
            stats_userlogin_img_remember.setImageResource(R.drawable.stats_syslogin_uncheck);
            rememberFlag = 0;
            AppBase.setSharedPreferences("AUTOLOGIN", "0");
        }
    }

    public void login(String username, String pwd, String key) {
        // Shows the wait dialog unless it is already up, so repeated calls do not reopen it.
        if (waitDailog != null && !waitDailog.isShowing()) {
            waitDailog.show();
        }
        // Kept in fields because loginResult, reached from the callback, saves them only after the
        // server accepts the login.
        loginName = username;
        loginPwd = pwd;
        Retrofit retrofit = RetrofitUtils.getInstance(context, "https://data-portal.example");
        ReadyService service = retrofit.create(ReadyService.class);
        Call<UserEntity> call = service.login(username, pwd, key);
        // enqueue is asynchronous and the result arrives in callback. That is why the caller sets
        // loginStatus after this returns.
        call.enqueue(callback);
    }

    private Callback<UserEntity> callback = new Callback<UserEntity>() {
        @Override
        public void onResponse(Call<UserEntity> call, Response<UserEntity> response) {
            // Any response, including an HTTP error, ends the request: the dialog closes and the
            // guard resets before the body is examined. An unsuccessful status leaves body null,
            // which loginResult treats as a failure. Any exception while handling the result is
            // logged and reported with a retry toast.
            waitDailog.dismiss();
            loginStatus = false;
            try {
                UserEntity user = response.body();
                loginResult(user);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e(AppConfig.LogTag.TAG_ERROR_JSON, e.toString());//请求json对象异常
                Toast.makeText(context, "登录失败，请重试", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(Call<UserEntity> call, Throwable throwable) {
            // Network or conversion failures close the dialog, reset the guard and show a network
            // error dialog.
            waitDailog.dismiss();
            loginStatus = false;
            MaterialDialogUtils.getMessageDialog(context, getString(R.string.msg_error_network)).show();
        }
    };

    private void loginResult(UserEntity user) {
        if (user != null) {
            // Only a result of "1" counts as success. Otherwise the server's message is shown and
            // nothing is saved.
            if (!"1".equals(user.getResult())) {
                Toast.makeText(context, user.getMsg(), Toast.LENGTH_LONG).show();
            } else {
                // 保存本次登录所用的用户名；密码只在记住密码或自动登录时保存
                AppBase.setSharedPreferences("USERNAME", loginName);
                // Example: with remember on, the typed password is stored. With both boxes off,
                // PWD becomes "", so a later autoLogin will not fire.
                AppBase.setSharedPreferences("PWD", rememberFlag == 1 || autoFlag == 1 ? loginPwd : "");
                AppBase.setSharedPreferences("userId", user.getUserid());
                // The token is kept both in memory on AppBase and in preferences.
                AppBase.token = user.getToken();
                AppBase.setSharedPreferences(AppConfig.ShareTag.TAG_TOKEN, user.getToken());
                // When the stored area code is 530302 and the user is urban ("1"), the saved area
                // code is replaced with MAIN_SITE_CODE. The urban flag itself is stored next in
                // either case.
                if (areaCode.equals("530302") && user.getIsUrban().equals("1")) {
                    AppBase.setSharedPreferences(AppConfig.ShareTag.TAG_AREACODE, AppConfig.MAIN_SITE_CODE);
                }
                AppBase.setSharedPreferences(AppConfig.ShareTag.TAG_URBAN, user.getIsUrban());

                //跳转到主菜单
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // The menu passed to this activity, possibly null, is forwarded to MainActivity
                // along with the urban flag. finish then removes the login screen from the back
                // stack.
                Bundle bundle = new Bundle();
                bundle.putSerializable("menu", menu);
                intent.putExtras(bundle);
                intent.putExtra("isUrban", user.getIsUrban());
                startActivity(intent);
                overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
                finish();
            }
        } else {
            Toast.makeText(context, "登录失败，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens SysLoginActivity and clears the stored KEY, USERKEY and AUTOVERIFICATION
        // values before closing. The event is still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, SysLoginActivity.class));
            //清除登陆信息
            AppBase.setSharedPreferences("KEY", "");
            AppBase.setSharedPreferences("USERKEY", "");
            AppBase.setSharedPreferences("AUTOVERIFICATION", "");
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
