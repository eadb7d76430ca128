/*
 * Collects a free-text feedback message and posts it, with the app token as "sign", to a
 * suggestion endpoint through xUtils HttpUtils. Submit is refused with a toast when the text is
 * empty; otherwise feedBackConfirm sends the request and shows a progress dialog from onStart
 * until the reply or the failure. A JSON reply whose "result" is "1" shows a thank-you dialog, and
 * any other result shows a retry dialog; OK on either finishes the activity. An unparsable reply
 * or a network failure only shows a toast and keeps the screen open.
 */
package cn.milevio.qujingdata.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.milevio.qujingdata.R;
import cn.milevio.qujingdata.ui.base.AppBase;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

public class FeedBackActivity extends AppCompatActivity {

    @ViewInject(R.id.stats_feedback_et)
    private EditText stats_feedback_et_content;
    @ViewInject(R.id.stats_feedback_btn_confirmpwd)
    private Button stats_feedback_btn_confirm;
    @ViewInject(R.id.layout_back)
    private RelativeLayout back_index_feedback;
    @ViewInject(R.id.layout_search)
    private RelativeLayout search_feedback;
    //进度框
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        initView();

        backIndex();
        Search();
    }

    /**
     * 初始化Activity信息
     */
    private void initView() {
        ViewUtils.inject(this);

        stats_feedback_btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only zero length is refused; text made only of spaces is still sent.
                if (stats_feedback_et_content.getText().toString().length() == 0) {
                    Toast.makeText(getApplicationContext(), "请输入意见反馈信息", Toast.LENGTH_SHORT).show();
                } else {
                    feedBackConfirm();
                }
            }
        });
    }

    /**
     * 返回首页
     */
    private void backIndex() {
        back_index_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 查找
     */
    private void Search() {
        search_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity((new Intent(FeedBackActivity.this,SearchActivity.class)));
            }
        });
    }

    /**
     * 信息反馈信息提交
     */
    protected void feedBackConfirm() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // Read when the request is built, so the current token value is the one sent.
        String sign = AppBase.token;
        params.addBodyParameter("sign", sign);
        params.addBodyParameter("content", stats_feedback_et_content.getText().toString());
        String url = "https://www.stats-portal.example/Api/SiteManage/suggest";

        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<Object>() {

                    @Override
                    public void onStart() {
                        setProgressDialog();
                        progressDialog.show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        try {
                            JSONObject obj = new JSONObject(responseInfo.result.toString());
                            // optString returns an empty string when "result" is absent, so a
                            // reply without it counts as a failed submission.
                            if (obj.optString("result").equals("1")) {
                                new AlertDialog.Builder(FeedBackActivity.this)
                                        .setTitle("提交成功！").setMessage("你的宝贵意见我们已经收到，非常感谢！")
                                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        }).show();
                            } else {
                                new AlertDialog.Builder(FeedBackActivity.this)
                                        .setTitle("提交失败,请稍后重试！")
                                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        }).show();
                            }
                            Log.e("json", responseInfo.result.toString());
                        } catch (Exception e) {
                            Log.e("ERROR", e.toString());
                            Toast.makeText(FeedBackActivity.this, "服务器正忙，请重试!", Toast.LENGTH_SHORT).show();
                        }

                        // Reached after both the parsed-reply path and the exception path, so the
                        // progress dialog closes in either case.
                        progressDialog.cancel();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        progressDialog.cancel();
                        Toast.makeText(FeedBackActivity.this, "服务器正忙，请重试!", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Must run before progressDialog.show(); onStart calls it just before showing.
     */
    private void setProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("意见反馈");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在提交意见反馈，请稍候..");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press finishes the activity and still passes the event to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
