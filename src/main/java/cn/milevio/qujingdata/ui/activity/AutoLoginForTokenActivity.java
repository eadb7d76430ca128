/*
 * Signs in silently with the username, password and key saved in shared preferences, then opens
 * MainActivity. onCreate starts autoLogin. If any saved value is empty, a dialog sends the user to
 * the login screen. Otherwise login enqueues the request, and the callback hands the body to
 * loginResult. On a result of "1", loginResult stores the token in AppBase.token and starts
 * MainActivity after 1300 ms, passing on menu and isUrban. menu is read after the login starts,
 * but it is only used when the response arrives.
 */
package cn.milevio.qujingdata.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import butterknife.ButterKnife;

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

import com.afollestad.materialdialogs.MaterialDialog;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class AutoLoginForTokenActivity extends ReadyActivity {
    Context context;
    private String username;
    private String pwd;
    private boolean loginStatus = false;// 用来表示是否登录成功
    private int rememberFlag = 0;// 标示是否记住密码
    MaterialDialog waitDailog;
    private MenuEntity menu;
    private static final int REQUST_CODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autologinfortoken);
        ButterKnife.bind(this);

        // Must be set before autoLogin, which uses it for both the dialog and Retrofit.
        context = this;

        autoLogin();
        // Extras are optional here; without them menu stays null and null is forwarded as "menu".
        if (getIntent().getExtras() != null) {
            menu = (MenuEntity) getIntent().getExtras().getSerializable("menu");
        }
    }

    public void autoLogin() {
        username = AppBase.getSharedPreferences("USERNAME");
        pwd = AppBase.getSharedPreferences("PWD");
        String key = AppBase.getSharedPreferences("KEY");

        // TextUtils.isEmpty counts both null and "" as empty, so all three values must be present.
        // Otherwise no request is sent.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(key)) {
            new AlertDialog.Builder(context)
                    .setTitle("提示：")
                    .setMessage("请重新验证身份信息!")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the login screen without finishing this one.
                            startActivity(new Intent(context, SysLoginActivity.class));
                        }
                    })
                    .show();
            return;
        }
        login(username, pwd, key);
    }

    /**
     * 用户登录
     */
    public void login(String username, String pwd, String key) {
        Retrofit retrofit = RetrofitUtils.getInstance(context, "https://www.stats-data.example");
        ReadyService service = retrofit.create(ReadyService.class);
        Call<UserEntity> call = service.login(username, pwd, key);
        call.enqueue(callback);
    }

    private retrofit2.Callback<UserEntity> callback = new retrofit2.Callback<UserEntity>() {
        @Override
        public void onResponse(Call<UserEntity> call, Response<UserEntity> response) {
            try {
                // A null body, as for non-2xx responses, reaches loginResult and is ignored
                // without any message.
                UserEntity user = response.body();
                loginResult(user);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e(AppConfig.LogTag.TAG_ERROR_JSON, e.toString());
            }
        }

        @Override
        public void onFailure(Call<UserEntity> call, Throwable throwable) {
            // A network failure only shows a dialog; nothing retries.
            MaterialDialogUtils.getMessageDialog(context, getString(R.string.msg_error_network)).show();
        }
    };

    //登录请求返回后调用
    private void loginResult(UserEntity user) {
        if (user != null) {
            // Any result other than "1", including null, shows the server's message and stays on
            // this screen.
            if (!"1".equals(user.getResult())) {
                Toast.makeText(context, user.getMsg(), Toast.LENGTH_LONG).show();
            } else {
                //保存令牌供全局使用
                AppBase.token = user.getToken();
                final Intent intent = new Intent();
                intent.setClass(context, MainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("menu", menu);
                intent.putExtras(bundle);
                intent.putExtra("isUrban",user.getIsUrban());
                Handler handler = new Handler();
                // The Handler is created on the thread running the callback, and the start is
                // delayed by 1300 ms; this activity is not finished afterwards.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        startActivity(intent);
                    }
                }, 1300);
            }

        }
    }

    /**
     * These lifecycle overrides only call the superclass.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
