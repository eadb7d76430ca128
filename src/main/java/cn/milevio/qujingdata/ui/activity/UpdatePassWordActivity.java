/*
 * Lets a signed-in user change their password: it shows the stored user name and requires
 * non-empty old and new passwords. It then posts both, with the session token as "sign", to the
 * changePassword endpoint. On a "1" result it clears the token and the saved password, then after
 * one second opens LoginActivity and finishes. The back button in the layout and the hardware back
 * key both ask for confirmation when a new password has been typed. Views are bound through xUtils
 * ViewUtils.inject in initView.
 */
package cn.milevio.qujingdata.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.milevio.qujingdata.R;
import cn.milevio.qujingdata.ui.base.AppBase;
import cn.milevio.qujingdata.widget.greendao.MenuEntity;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

public class UpdatePassWordActivity extends AppCompatActivity {
    @ViewInject(R.id.stats_updatepassword_tv_username)
    private TextView stats_updatepwd_tv_name;
    @ViewInject(R.id.stats_updatepassword_btn_confirmpwd)
    private Button stats_updatepwd_btn_confirmpwd;
    @ViewInject(R.id.stats_updatepassword_edt_oldpwd)
    private EditText stats_updatepassword_edt_oldpwd;
    @ViewInject(R.id.stats_updatepassword_edt_newpwd)
    private EditText stats_updatepassword_edt_newpwd;
    @ViewInject(R.id.layout_back)
    RelativeLayout pass_word_back;
    @ViewInject(R.id.layout_search)
    RelativeLayout pass_word_search;
    @ViewInject(R.id.update_pass_word_)
    LinearLayout update_pass_word;
    private MenuEntity menu;
    /**
     * Null-checked before use in progressHandle and onFailure, since it exists only once
     * setProgressDialog or progressOutDialog has run.
     */
    private ProgressDialog progressDialog;

    private static int MSG_DISS_DIALOG = 0;
    TextView mainTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pass_word);
        // Must run before the next line, because it injects update_pass_word; setContentView has
        // to come first so the ids can be found.
        initView();
        update_pass_word.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the page background hides the soft keyboard.
                InputMethodManager im_manager = (InputMethodManager)
                        UpdatePassWordActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                im_manager.hideSoftInputFromWindow(v.getWindowToken(),0);
            }
        });
        backIndex();
        Search();

    }

    private void backIndex() {
        pass_word_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the new-password field decides; text typed only in the old-password field
                // leaves without asking.
                if (stats_updatepassword_edt_newpwd.getText().toString().length() != 0) {
                    AlertDialog.Builder backDialog = new AlertDialog.Builder(UpdatePassWordActivity.this);
                    backDialog.setMessage("是否确认放弃修改密码？");
                    backDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UpdatePassWordActivity.this.finish();
                        }
                    });
                    backDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    backDialog.show();
                } else {
                    UpdatePassWordActivity.this.finish();
                }

            }
        });
    }



    private void Search() {
        pass_word_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UpdatePassWordActivity.this, SearchActivity.class));
            }
        });
    }

    private void initView() {
        ViewUtils.inject(this);
        // Shows the user name saved under the "USERNAME" preference key.
        stats_updatepwd_tv_name.setText(AppBase.getSharedPreferences("USERNAME"));
        stats_updatepwd_btn_confirmpwd.setOnClickListener(updateClickListener);

    }

    private View.OnClickListener updateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks raw length, so a value of only spaces such as "  " counts as filled in and is
            // sent.
            if (stats_updatepassword_edt_oldpwd.getText().toString().length() == 0)

            {
                Toast.makeText(UpdatePassWordActivity.this, "请输入旧密码", Toast.LENGTH_SHORT).show();

            } else if (stats_updatepassword_edt_newpwd.getText().toString().length() == 0) {
                Toast.makeText(UpdatePassWordActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
            } else {
                updatePassword();
            }

        }
    };
    /**
     * Cancels the dialog and finishes only for MSG_DISS_DIALOG while a dialog is showing; any
     * other message does nothing.
     */
    Handler progressHandle = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_DISS_DIALOG && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
                finish();
            }

        }
    };

    private void updatePassword() {
        HttpUtils httpUtils = new HttpUtils();

        RequestParams params = new RequestParams();

        // The current session token from AppBase is the request's "sign" field.
        String sign = AppBase.token;

        params.addBodyParameter("sign", sign);
        params.addBodyParameter("oldpwd", stats_updatepassword_edt_oldpwd.getText().toString());
        params.addBodyParameter("newpwd", stats_updatepassword_edt_newpwd.getText().toString());

        String url = "https://www.stats-portal.example/Api/SiteManage/changePassword";
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {

                try {
                    // A body that is not a JSON object throws here and ends in the catch block's
                    // connection-error toast.
                    JSONObject obj = new JSONObject(responseInfo.result.toString());

                    // optString turns a numeric result into text, so {"result":1} also succeeds; a
                    // missing key gives "" and takes the else branch, which shows "msg".
                    if (obj.optString("result").equals("1")) {

                        Toast.makeText(UpdatePassWordActivity.this, "密码修改成功，请重新登陆", Toast.LENGTH_SHORT).show();
                        hideSoftKeyboard();
                        // Drops the session token and the saved password, since both belong to the
                        // password that was just replaced.
                        AppBase.token = "";
                        AppBase.setSharedPreferences("PWD", "");

                        // The one-second delay lets the success toast appear before LoginActivity
                        // opens and this screen finishes.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startActivity(new Intent(UpdatePassWordActivity.this, LoginActivity.class));
                                finish();
                            }
                        }, 1000);

                    } else {
                        Toast.makeText(UpdatePassWordActivity.this, obj.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                    // Runs after both the success and the failure branch.
                    Log.e("json", responseInfo.result.toString());

                } catch (Exception e) {
                    Log.e("ERROR", e.toString());
                    Toast.makeText(UpdatePassWordActivity.this,"连接错误，请重试",Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Cancels a progress dialog only if one was created.
                if (UpdatePassWordActivity.this.progressDialog != null) {
                    UpdatePassWordActivity.this.progressDialog.cancel();
                }
                Toast.makeText(UpdatePassWordActivity.this,"连接错误，请重试",Toast.LENGTH_SHORT).show();

            }
        });
    }

    private void hideSoftKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token so it works whichever field has focus;
        // HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly.
        inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void setProgressDialog() {
        // Builds the dialog and stores it without showing it; progressOutDialog also replaces the
        // same field.
        this.progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("修改密码");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在修改密码，请稍候..");
    }

    private void progressOutDialog() {
        this.progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("温馨提示：");
        progressDialog.setMessage("密码修改成功，请重新登陆..");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means a held back key opens only one confirmation dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0
                && stats_updatepassword_edt_newpwd.getText().toString().length() != 0) {
            AlertDialog.Builder pwDialog = new AlertDialog.Builder(this);
            pwDialog.setMessage("是否确认放弃修改密码？");
            pwDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UpdatePassWordActivity.this.finish();
                }
            });
            pwDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            pwDialog.show();
            // Skips super, so this back press does not finish the activity; only the dialog's
            // positive button does.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
