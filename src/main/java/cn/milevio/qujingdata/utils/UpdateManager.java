/*
 * Checks for an app update through a Retrofit call and, when the server offers a higher version
 * code, shows the update log in a confirm dialog whose OK button starts DownloadService.
 * checkUpdate enqueues the call. The callback stores the first returned UpdateEntity in update,
 * and onFinshCheck then uses haveNew to choose between the update dialog and the latest-version
 * dialog. isShow decides whether the wait, failure and latest-version dialogs appear; the update
 * dialog appears either way.
 */
package cn.milevio.qujingdata.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.util.Log;

import cn.milevio.qujingdata.AppConfig;
import cn.milevio.qujingdata.R;
import cn.milevio.qujingdata.api.core.ReadyService;
import cn.milevio.qujingdata.api.entity.RESTEntity;
import cn.milevio.qujingdata.api.entity.UpdateEntity;
import cn.milevio.qujingdata.service.DownloadService;
import cn.milevio.qujingdata.service.IBinderCallBack;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 更新管理工具类
 *
 */
public class UpdateManager {

    /**
     * 升级对象
     */
    private UpdateEntity update = null;

    /**
     * 等待对话框
     */
    private MaterialDialog waitDialog;

    private Context context;

    /**
     * 是否显示提示信息
     */
    private boolean isShow = false;

    /**
     * 构造函数
     */
    public UpdateManager(Context context, boolean isShow) {
        this.context = context;
        this.isShow = isShow;
    }

    /**
     * 检测更新入口
     */
    public void checkUpdate() {
        if (isShow) {
            showWaitDialog();
        }

        // enqueue returns at once, and callback runs later with the response or failure.
        Retrofit retrofit = RetrofitUtils.getInstance(context, "https://www.stats-portal.example");
        ReadyService service = retrofit.create(ReadyService.class);
        Call<RESTEntity<UpdateEntity>> call = service.updateApp();
        call.enqueue(callback);
    }

    private void onFinshCheck() {
        if (haveNew()) {
            showUpdateInfo();
        } else if (isShow) {
            showLatestDialog();
        }
    }

    /**
     * Returns false until a check has stored an entry. Otherwise it compares the server's integer
     * code with the installed one: 13 against "12" is true, and equal codes are false. A
     * non-numeric installed code throws NumberFormatException.
     */
    public boolean haveNew() {
        if (update == null)
            return false;
        else {
            return update.getVersionCode() > Integer.parseInt(DeviceUtils.getVersionCode());
        }
    }

    private void showUpdateInfo() {
        if (update != null) {
            MaterialDialog dialog = MaterialDialogUtils.getConfirmDialog(context, 0,
                    update.getUpdateLog(), false,
                    new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                            openDownLoadService(context, update.getDownloadUrl(), update.getVersionName());
                        }
                    });

            // Replaces the generic tip title that getConfirmDialog set, before the dialog is
            // shown.
            dialog.setTitle(R.string.msg_version_new);
            dialog.show();
        }
    }

    /**
     * Passes the URL and title as intent extras and calls startService before bindService. Once
     * connected, the binder receives a callback and start is called.
     */
    public static void openDownLoadService(Context context, String downurl, String tilte) {
        IBinderCallBack binderCallBack = new IBinderCallBack() {
            @Override
            public void OnBackResult(Object s) {

            }
        };

        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {

            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) service;
                // The callback's OnBackResult body is empty, so results reported by the service
                // are ignored here.
                binder.addCallback(binderCallBack);
                binder.start();
                // 服务已用 startService 启动，下载开始后即可解除绑定
                context.unbindService(this);
            }
        };

        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("download_url", downurl);
        intent.putExtra("title", tilte);

        context.startService(intent);
        context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * 网络请求回调
     */
    private Callback<RESTEntity<UpdateEntity>> callback = new Callback<RESTEntity<UpdateEntity>>() {
        @Override
        public void onResponse(Call<RESTEntity<UpdateEntity>> call, Response<RESTEntity<UpdateEntity>> response) {
            hideWaitDailog();

            try {
                RESTEntity<UpdateEntity> rest = response.body();

                // Only a non-null body whose result equals RESULT_SUCCESS is kept. get(0) on an
                // empty data list throws, and the catch below swallows it with no dialog.
                if (rest != null && rest.getResult() == AppConfig.RESULT_SUCCESS) {
                    // 保存对象
                    update = rest.getDatas().get(0);
                } else {
                    if (isShow) {
                        showFaileDialog();
                    }
                    // Returns before onFinshCheck, so a failed response shows neither the update
                    // dialog nor the latest-version dialog.
                    return;
                }

                String curVersionCode=DeviceUtils.getVersionCode();
                int version= update.getVersionCode();
                Log.i("FFF","什么子几把情况"+curVersionCode+"网络获取的是多少？"+version);
                onFinshCheck();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Call<RESTEntity<UpdateEntity>> call, Throwable throwable) {
            // Covers failure of the call itself. The failure dialog appears only when isShow is
            // set.
            hideWaitDailog();

            if (isShow) {
                showFaileDialog();
            }
        }
    };

    /**
     * 显示等待滚动条
     */
    private void showWaitDialog() {
        // The wait dialog is built once and reused across checks on the same instance.
        if (waitDialog == null) {
            String content = context.getString(R.string.msg_wait_getversion);
            waitDialog = MaterialDialogUtils.getWaitDialog(context, content, true);
        }

        waitDialog.show();
    }

    /**
     * 隐藏等待滚动条
     */
    private void hideWaitDailog() {
        // Does nothing when the wait dialog was never built, for example when isShow is false.
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }

    /**
     * 显示当前版本是最新的
     */
    private void showLatestDialog() {
        String msg = context.getString(R.string.msg_version_latest);
        // getMessageDialog shows the dialog itself, so nothing more is needed here.
        MaterialDialogUtils.getMessageDialog(context, msg);
    }

    /**
     * 显示异常信息
     */
    private void showFaileDialog() {
        String msg = context.getString(R.string.msg_error_network);
        MaterialDialogUtils.getMessageDialog(context, msg);
    }

}
