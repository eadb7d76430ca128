/*
 * Login screen where a system key is typed in and checked with ReadyService.ckeckSys. On success,
 * the key is saved under "KEY" and LoginActivity opens with the menu and the returned sysKey. The
 * remember and auto-login choices are stored as "1" or "0" under "USERKEY" and "AUTOVERIFICATION",
 * falling back to older preference keys when the new ones are empty. initForm restores these
 * choices and can start a login at once. loginStatus blocks a second submit until either callback
 * resets it.
 */
package cn.milevio.qujingdata.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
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

public class SysLoginActivity extends ReadyActivity {

    @BindView(R.id.key_layout)
    LinearLayout key_layout;
    @BindView(R.id.et_key)
    EditText etKey;
    /**
     * 登录按钮
     */
    @BindView(R.id.btn_login)
    ButtonRectangle btnLogin;
    @BindView(R.id.stats_syslogin_img_remember)
    ImageView stats_userlogin_img_remember;
    @BindView(R.id.stats_userlogin_img_auto)
    ImageView stats_userlogin_img_auto;

    MaterialDialog waitDailog;
    /**
     * True while a login request is pending; set after login() queues the request and reset in
     * both callback paths.
     */
    private boolean loginStatus = false;
    /**
     * 1 when the remember box shows checked, 0 otherwise; the same holds for autoFlag.
     */
    private int rememberFlag=0;
    private int autoFlag=0;
    /**
     * Set to 1 when auto verification is switched off and to 0 when it is switched on.
     */
    private int autoClick=0;
    private String areacode = AppConfig.MAIN_SITE_CODE;
    private boolean isFirst;
    private ScrollView mScrollView;

    private MenuEntity menu;
    /**
     * Holds the key that was sent, so success stores that key even if the text field changed
     * meanwhile.
     */
    private String loginKey;//本次验证所用的系统标识
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_syslogin);
        ButterKnife.bind(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView title = (TextView) toolbar.findViewById(R.id.tv_toolbar);
        title.setText(getString(R.string.app_name));
        // Must exist before initForm, which may call autoLogin and so show this dialog.
        waitDailog = MaterialDialogUtils.getWaitDialog(this, getString(R.string.msg_waiting), false);
        // The login response arrives asynchronously after onCreate ends, so menu is already read
        // when loginResult puts it in the intent.
        initForm();
        if(getIntent().getExtras()!=null) {
            menu = (MenuEntity) getIntent().getExtras().getSerializable("menu");
        }
        mScrollView = (ScrollView) findViewById(R.id.login_scroll);//滚动条
        etKey.setOnTouchListener(inputPwdTouchListener);
    }
    public void pucAreaCode() {//判断area 设置地区码

        // Loads the stored area code into the field; the writes below change only the preference,
        // not this field.
        areacode = AppBase.getSharedPreferences(AppConfig.ShareTag.TAG_AREACODE);
        SharedPreferences spf = getSharedPreferences("is", 0);// 实例化SharedPreferences对象
        // Reads "isFirst" from the "is" preference file, which is true until the first run stores
        // false.
        isFirst = spf.getBoolean("isFirst", true);//判断是否第一次登陆
        SharedPreferences.Editor editor = spf.edit();
        // On the first run, only the stored code "530302" is reset to the main site code. On every
        // later run, the code is reset to the main site code whatever it was.
        if (isFirst) {//第一次默认地区码
            if (areacode.equals("530302")) {
                AppBase.setSharedPreferences(AppConfig.ShareTag.TAG_AREACODE, AppConfig.MAIN_SITE_CODE);
            }
            editor.putBoolean("isFirst", false);
            editor.commit();
        } else {
            AppBase.setSharedPreferences(AppConfig.ShareTag.TAG_AREACODE, AppConfig.MAIN_SITE_CODE);
        }

    }
    private void initForm() {
        String key=AppBase.getSharedPreferences("KEY");
        // An empty new "KEY" falls back to the older "loginkey" entry.
        if(key.equals("")){
            key=AppBase.getSharedPreferencesOld("loginkey");
        }
        etKey.setText(key);//设置显示的公钥

        String autoremember=AppBase.getSharedPreferences("USERKEY");
        // The old "true" value counts as "1" only while the new key is unset; it is not written
        // back.
        if(autoremember.equals("") && AppBase.getSharedPreferencesOld("rememberkey").equals("true")){
            autoremember="1";
        }
        String autologin=AppBase.getSharedPreferences("AUTOVERIFICATION");
        if(autologin.equals("") && AppBase.getSharedPreferencesOld("autosyslogin").equals("true")) {
            autologin="1";
        }
        // Both flags start at 0, so on first call the stored "1" alone decides.
        if (("1").equals(autoremember)&&rememberFlag==0) {

            stats_userlogin_img_remember.setImageResource(R.drawable.stats_syslogin_check);
            rememberFlag = 1;

        } else {

            stats_userlogin_img_remember.setImageResource(R.drawable.stats_syslogin_uncheck);
            // The key is still loaded, but it is hidden from the field when remember is off.
            etKey.setText("");//不保留不显示保留的key
        }
        if (("1").equals(autologin)&&autoFlag==0) {

            stats_userlogin_img_auto.setImageResource(R.drawable.stats_syslogin_check);
            autoFlag = 1;
            // autoLogin reads the stored "KEY", not the field, so it still runs when remember is
            // off and the field was cleared.
            autoLogin();

        } else {

            stats_userlogin_img_auto.setImageResource(R.drawable.stats_syslogin_uncheck);
        }

        btnLogin.setRippleSpeed(35f);
        stats_userlogin_img_remember.setOnClickListener(remenberClickListener);
        stats_userlogin_img_auto.setOnClickListener(autoClickListener);

    }

    /////////////////////////////////////////////////////////////////自动滚动条///////////////////////////////////////////////////////////////////////////
    //输入框遮挡解决
    private View.OnTouchListener inputPwdTouchListener = new View.OnTouchListener() {
        // Returning false lets the EditText handle the touch as usual, taking focus and showing
        // the keyboard.
        public boolean onTouch(View v, MotionEvent event) {
            etKey.setCursorVisible(true);
            changeScrolltoBottom();
            return false;
        }
    };

    /**
     * 输入遮挡解决(修改底部可视区域)
     */
    private void changeScrolltoBottom() {
        // The 100 ms delay gives the layout time to shrink for the keyboard before scrolling.
        // ScrollView clamps the offset to its content, so this scrolls to the bottom.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mScrollView.scrollTo(0, mScrollView.getHeight());
            }
        }, 100);
    }

    //记住密码：记住登录点击事件
    private void remenberLogin() {
        stats_userlogin_img_remember.setOnClickListener(remenberClickListener);
    }


    //记住密码：点击事件
    private View.OnClickListener remenberClickListener = new View.OnClickListener() {
        // Flips the checkbox image, the flag and the stored "USERKEY" value together, so they stay
        // in step.
        public void onClick(View v) {
            if (rememberFlag == 1) {
                stats_userlogin_img_remember.setImageResource(R.drawable.stats_syslogin_uncheck);
                AppBase.setSharedPreferences("USERKEY", "0");
                rememberFlag = 0;
            } else {
                stats_userlogin_img_remember.setImageResource(R.drawable.stats_syslogin_check);
                AppBase.setSharedPreferences("USERKEY", "1");
                rememberFlag = 1;
            }

        }
    };

    //自动登录：点击事件
    private View.OnClickListener autoClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (autoFlag == 1) {
                stats_userlogin_img_auto.setImageResource(R.drawable.stats_syslogin_uncheck);
                AppBase.setSharedPreferences("AUTOVERIFICATION", "0");
                autoFlag = 0;
                autoClick = 1;
            } else {
                stats_userlogin_img_auto.setImageResource(R.drawable.stats_syslogin_check);
                AppBase.setSharedPreferences("AUTOVERIFICATION", "1");
                autoFlag = 1;
                autoClick = 0;
            }

        }
    };
    //自动登录
    public void autoLogin() {
        String key=AppBase.getSharedPreferences("KEY");
        // Does nothing for an empty or null key. Unlike loginAction, it does not check
        // loginStatus.
        if(!TextUtils.isEmpty(key)){
            login(key);
            loginStatus=true;
        }

    }

    private void reLoginDialog() {
        new MaterialDialog.Builder(context)
                .title("提示：")
                .content("登陆信息已过期，请重新登陆！")
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Submits whatever key is currently in the field.
                        loginAction();//重新登陆跳转登录
                    }
                }).show();
    }

    /**
     * 登录
     */
    @OnClick(R.id.btn_login)
    public void loginAction() {
        //登录请求未完成时不重复提交
        if (!loginStatus) {
            String key= etKey.getText().toString();
            // An empty field only shows a toast; no request is sent and loginStatus stays false.
            if (TextUtils.isEmpty(key)) {
                Toast.makeText(context, getString(R.string.msg_input_empty), Toast.LENGTH_LONG).show();
            } else {
                login(key);
                // Safe to set after login(), because the enqueued callback runs later on the main
                // thread.
                loginStatus=true;
            }
        }

    }

    /**
     * 异步请求回调
     */
    private Callback<UserEntity> callback = new Callback<UserEntity>() {
        @Override
        public void onResponse(Call<UserEntity> call, Response<UserEntity> response) {
            waitDailog.dismiss();
            // Clearing the flag first lets the user retry even if handling the body fails.
            loginStatus=false;
            try {
                UserEntity user = response.body();
                loginResult(user);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e(AppConfig.LogTag.TAG_ERROR_JSON, e.toString());
                Toast.makeText(context,"登录失败，请重试", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(Call<UserEntity> call, Throwable throwable) {
            waitDailog.dismiss();
            // A failure shows both a toast and a network error dialog.
            loginStatus=false;
            Toast.makeText(context,"登录失败，请重试", Toast.LENGTH_SHORT).show();
            MaterialDialogUtils.getMessageDialog(context, getString(R.string.msg_error_network)).show();
        }
    };


    /**
     * 取消记住密码
     */
    public void autoChange() {
        // Same toggle as the remember listener, but a flag value other than 0 or 1 changes
        // nothing.
        if (rememberFlag == 0) {
            stats_userlogin_img_remember.setImageResource(R.drawable.stats_syslogin_check);
            rememberFlag = 1;
            AppBase.setSharedPreferences("USERKEY", "1");
        } else if (rememberFlag == 1) {
            stats_userlogin_img_remember.setImageResource(R.drawable.stats_syslogin_uncheck);
            rememberFlag = 0;
            AppBase.setSharedPreferences("USERKEY", "0");
        }
    }


    /**
     * 登录操作
     *
     * @param key
     */
    public void login(String key) {
        // 显示加载框
        if (waitDailog != null && !waitDailog.isShowing()) {
            waitDailog.show();
        }
        // Saved for loginResult, which stores this exact key on success.
        loginKey = key;
        Retrofit retrofit = RetrofitUtils.getInstance(context, "https://stats.example");//初始化retrofit
        ReadyService service = retrofit.create(ReadyService.class);
        Call<UserEntity> call = service.ckeckSys (key);
        call.enqueue(callback);
    }

    /**
     * 登录认证
     *
     * @param user
     */
    private void loginResult(UserEntity user) {
        if (user != null) {
            // Only a result of "1" counts as success; anything else shows the server's message.
            if(!"1".equals(user.getResult())) {
                Log.i("FFF",user.getMsg());
                Toast.makeText(context,user.getMsg(), Toast.LENGTH_SHORT).show();
            }
            else{
                // The value is stored before the check below, so that check passes unless loginKey
                // was empty. Both callers in this class pass only non-empty keys.
                AppBase.setSharedPreferences("KEY",loginKey);
                Intent i = new Intent();
                Bundle be=new Bundle();
                be.putSerializable("menu",menu);
                i.putExtras(be);
                // Passes the key returned by the server to LoginActivity, next to the menu bundle.
                i.putExtra("sysKey",user.getKey());
                if(!AppBase.getSharedPreferences("KEY").equals(""))
                {
                    i.setClass(getApplicationContext(), LoginActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_down_in, R.anim.slide_top_out);
                    finish();
                }
                else
                {
                    Toast.makeText(context,"请重新输入公钥", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // A null body, for example from an error response, lands here.
            Toast.makeText(context,"登录失败，请重试", Toast.LENGTH_SHORT).show();
        }
    }


}
