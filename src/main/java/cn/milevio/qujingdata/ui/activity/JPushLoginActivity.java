/*
 * Login screen that runs before a web page opens: it fills the form from shared preferences, logs
 * in at once when the AUTOLOGIN preference is "1", and otherwise waits for the login button. Both
 * paths end in login, which shows the wait dialog and enqueues a Retrofit request answered by the
 * shared callback field. The callback dismisses the dialog, clears loginStatus and passes the body
 * to loginResult. On success loginResult stores the token, appends it to the "url" extra, writes
 * that into the menu entity received at start and opens WebviewActivity. loginStatus blocks a
 * second request while one is pending.
 */
package cn.milevio.qujingdata.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.EditText;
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
import cn.milevio.qujingdata.utils.LogUtils;
import cn.milevio.qujingdata.utils.MaterialDialogUtils;
import cn.milevio.qujingdata.utils.RetrofitUtils;
import cn.milevio.qujingdata.widget.greendao.MenuEntity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gc.materialdesign.views.ButtonRectangle;
import com.gc.materialdesign.views.CheckBox;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class JPushLoginActivity extends AppCompatActivity {

	@BindView(R.id.et_user)
	EditText etUser;
	@BindView(R.id.et_pwd)
	EditText etPwd;
	@BindView(R.id.cb_auto)
	CheckBox cbAuto;
	@BindView(R.id.btn_login)
	ButtonRectangle btnLogin;
	/**
	 * Holds this activity so the anonymous listeners and callbacks can build dialogs, toasts and
	 * intents.
	 */
	public Context context;
	MaterialDialog waitDailog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jpush_login);
		ButterKnife.bind(this);

		context = this;

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		TextView title = (TextView) toolbar.findViewById(R.id.tv_toolbar);
		title.setText(getString(R.string.app_name));

		waitDailog = MaterialDialogUtils.getWaitDialog(this, getString(R.string.msg_waiting), false);

		initForm();

		// The menu is read after initForm may already have started an auto-login; the request is
		// asynchronous, so its result is handled after onCreate returns.
		if(getIntent().getExtras()!=null)
			menu = (MenuEntity) getIntent().getExtras().getSerializable("menu");
	}

	private void initForm() {
		// 用户名
		String username = AppBase.getSharedPreferences("USERNAME");
		etUser.setText(username);
		// 密码
		String pwd = AppBase.getSharedPreferences("PWD");
		etPwd.setText(pwd);

		// CheckBox的默认选择及逻辑
		String autoLogin = AppBase.getSharedPreferences("AUTOLOGIN");
		// Only the exact string "1" enables auto-login; a missing or any other stored value leaves
		// the box unchecked.
		if ("1".equals(autoLogin)) {
			cbAuto.setChecked(true);
			// 免密码登陆
			autoLogin();
		} else {
			cbAuto.setChecked(false);
		}
		cbAuto.refreshDrawableState();

		// 登陆按钮设置
		btnLogin.setRippleSpeed(35f);

		// CheckBox监听事件
		cbAuto.setOncheckListener(new CheckBox.OnCheckListener() {
			@Override
			public void onCheck(CheckBox view, boolean check) {
				// Every toggle writes the new state straight to preferences, so it applies on the
				// next start even if no login succeeds.
				autoChange();
			}
		});
	}

	/**
	 * 自动登陆
	 */
	public void autoLogin() {
		// 用户名
		String username = AppBase.getSharedPreferences("USERNAME");
		// 密码
		String pwd = AppBase.getSharedPreferences("PWD");
		// 唯一识别码
		String key = AppBase.getSharedPreferences("KEY");

		// 保存信息校验
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(key)) {
			// If any of the three saved values is empty, no request is sent and loginStatus stays
			// false, so a manual login is still possible here.
			new AlertDialog.Builder(context).setTitle("提示").setMessage("请重新验证身份信息")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(context,SysLoginActivity.class));
						}
					}).show();
			return;
		}

		// 登陆
		login(username, pwd, key);
		// Set after login so a button click during the pending auto-login is ignored until the
		// callback resets the flag.
		loginStatus = true;
	}

	private void reLoginDialog(){
		new MaterialDialog.Builder(context)
				.title("提示：")
				.content("登陆信息已过期，请重新登陆！")
				.positiveText("确定")
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(
							@NonNull MaterialDialog dialog,
							@NonNull DialogAction which) {
						// Logs in again with whatever the form fields hold now.
						loginAction();
					}
				})
				.show();
	}

	/** 判断是否被双击 */
	private boolean loginStatus = false;

	/**
	 * 登陆
	 */
	@OnClick(R.id.btn_login)
	public void loginAction() {
		// While a request is pending, clicks do nothing; both callback branches set the flag back
		// to false.
		if (!loginStatus) {
			// 用户名
			String username = etUser.getText().toString();
			// 密码
			String pwd = etPwd.getText().toString();
			// 唯一识别码
			String key = AppBase.getSharedPreferences("KEY");
			// 用户名和密码不能为空
			if (TextUtils.isEmpty(username) || TextUtils.isEmpty(pwd)) {
				Toast.makeText(context, getString(R.string.msg_input_empty), Toast.LENGTH_LONG).show();
				return;
			}
			// 登陆
			login(username, pwd, key);
			loginStatus = true;
		}
	}

	/**
	 * 设置CheckBox状态
	 */
	public void autoChange() {
		if (cbAuto.isCheck()) {
			// 以数字"1"表示选择
			AppBase.setSharedPreferences("AUTOLOGIN", "1");
		} else {
			// 以数字"0"表示不选择
			AppBase.setSharedPreferences("AUTOLOGIN", "0");
		}
	}

	/**
	 * 登陆
	 */
	public void login(String username, String pwd, String key) {

		if (null != waitDailog && !waitDailog.isShowing())
			waitDailog.show();

		Retrofit retrofit = RetrofitUtils.getInstance(context,"https://data-portal.example");
		ReadyService service = retrofit.create(ReadyService.class);
		Call<UserEntity> call = service.login(username, pwd, key);
		// The request runs asynchronously; its result, or failure, arrives in callback.
		call.enqueue(callback);

	}

	/**
	 * Null when the activity was started without extras.
	 */
	private MenuEntity menu;

	private void loginResult(UserEntity user) {

		// 对返回的结果进行解析
		if (user != null) {
			// 登陆状态
			String result = user.getResult();
			// Any result other than "1" shows the server message; a null body, which Retrofit
			// returns for unsuccessful HTTP responses, shows nothing.
			if ("1".equals(result)) {// 登陆成功

				// 保存用户名和密码
				String username = etUser.getText().toString();
				String pwd = etPwd.getText().toString();
				AppBase.setSharedPreferences("USERNAME", username);
				// 密码只在自动登录（本页或登录页）勾选时保存
				boolean keepPwd = "1".equals(AppBase.getSharedPreferences("AUTOLOGIN"))
						|| "1".equals(AppBase.getSharedPreferences("TAG_AUTOENTER"));
				// With auto-login off the stored password is overwritten by "", so a later
				// autoLogin finds it empty and sends the user to SysLoginActivity.
				AppBase.setSharedPreferences("PWD", keepPwd ? pwd : "");

				AppBase.token = user.getToken();

				// Needs "url" and "menu" extras; if they are missing the exception is caught in
				// onResponse, which shows the retry toast.
				String url = getIntent().getExtras().getString("url");
				// Example: if the extra ends with "token=" and the token is "abc", the URL now
				// ends with "token=abc".
				url = url + AppBase.token;
				Intent i = new Intent();
				menu.setUrl(url);
				Bundle be = new Bundle();
				be.putSerializable("menu", menu);
				i.putExtras(be);
				i.putExtra("isUrban", user.getIsUrban());
				i.setClass(this, WebviewActivity.class);
				startActivity(i);
				// Finishing removes the login screen, so Back from the web page does not return
				// here.
				finish();
			} else {// 登陆失败
				Toast.makeText(context, user.getMsg(), Toast.LENGTH_LONG).show();
			}
		}
	}

	private retrofit2.Callback<UserEntity> callback = new retrofit2.Callback<UserEntity>() {
		@Override
		public void onResponse(Call<UserEntity> call, Response<UserEntity> response) {
			waitDailog.dismiss();
			loginStatus = false;
			// The try also covers everything loginResult does, including opening the next
			// activity.
			try {
				UserEntity user = response.body();
				loginResult(user);
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.e(AppConfig.LogTag.TAG_ERROR_JSON, e.toString());
				Toast.makeText(context, "登录失败，请重试", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(Call<UserEntity> call, Throwable throwable) {
			// The flag is reset here too, so the user can retry after a network error.
			waitDailog.dismiss();
			loginStatus = false;
			MaterialDialogUtils.getMessageDialog(context, getString(R.string.msg_error_network)).show();
		}
	};

	/**
	 * These lifecycle overrides add nothing beyond the superclass behaviour.
	 */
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
