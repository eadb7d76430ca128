/*
 * Checks a server for a newer APK, asks the user whether to update, downloads the file with
 * progress, and launches the system installer. update starts checkVersion, whose success callback
 * compares the server's version code with the installed one and calls isUpdate when the server's
 * is higher. The OK listener then runs downFilew, and its success callback runs installAPK. The
 * URL, path and progress dialog live in fields, so these steps depend on running in order on one
 * instance. fromAction 0 adds toasts for the checking and already-latest outcomes.
 */
package cn.milevio.qujingdata.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import cn.milevio.qujingdata.ui.base.SystemConfig;
import cn.milevio.qujingdata.widget.greendao.UpdateAPKEntity;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdataApk extends Application {

    /**
     * 上下文对象
     */
    Context context;

    /**
     * 版本号和APK的链接地址
     */
    String version_code;
    /**
     * Filled from the last entry of the server's data array in checkVersion and read by downFilew.
     * It is null until a check succeeds.
     */
    String downloading_url;
    /**
     * 创建APK文件的目录
     */
    String FilePath;
    /**
     * Subfolder name that installAPK uses to rebuild the download folder on Android 7.0 and later.
     * It must match the folder in FilePath.
     */
    String FileLoad = "qjstatus/";
    Activity ac;
    String version;
    /**
     * Shared by the check and download steps. downFilew replaces it with a horizontal progress
     * dialog.
     */
    ProgressDialog progressDialog;
    /**
     * 本类操作的model
     */
    UpdateAPKEntity model;
    /**
     * 为0时提示检测进度和检测结果
     */
    private int fromAction = 0;

    /**
     * 点击确定的事件
     */
    private DialogInterface.OnClickListener okOnClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // Starts the download with the URL saved by the last successful check.
            downFilew();
        }
    };

    /**
     * 点击取消的事件，记录取消更新的时间
     */
    private DialogInterface.OnClickListener canelOnClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Stores the decline time as yyyy-MM-dd HH:mm text under update_apk_time in the
            // sysConfig preferences, overwriting any earlier value.
            Date d=new Date();
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");

            SystemUtils.setSharedPreferences(ac,"update_apk_time",sdf.format(d));
            ac.closeOptionsMenu();
        }
    };


    /**
     * ac must stay valid for the whole flow, since every dialog, toast, path and install launch
     * goes through it.
     */
    public UpdataApk(Activity ac,String version,int fromAction) {
        this.ac=ac;
        // 下载到本应用的外部文件目录，其他应用不能替换安装包
        FilePath = ac.getExternalFilesDir(null) + "/qjstatus/";
        this.version = version;
        this.fromAction =fromAction;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getVersionCode reads this field, so onCreate must have run before it is called.
        context = getApplicationContext();
    }

    private void setProgressDialog()
    {
        progressDialog= new ProgressDialog(ac);
        progressDialog.setTitle("系统提示");
        progressDialog.setMessage("正在检测是否有新版本.");

        // 设置ProgressDialog 不可取消
        progressDialog.setCancelable(false);
    }
    /**
     * 对外提供更新方法
     *
     */
    public void update() {
        checkVersion();
    }

    /**
     * 更新级别
     *
     * @return
     */
    private Map<String, String> updateLeave() {
        // Maps level codes 0, 1 and 2 to normal, medium and important labels.
        Map<String, String> map = new HashMap<String, String>();
        map.put("0","普通");
        map.put("1","中等");
        map.put("2","重要");
        return map;
    }

    /**
     * 获取本地的版本号
     *
     * @return
     */
    private String getVersionCode() {
        PackageManager pm = context.getPackageManager();
        String result = null;
        try {
            // Returns the versionName, not the numeric versionCode, or null if the package lookup
            // fails.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            result = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 检测版本号更新的信息
     *
     *
     */
    private void checkVersion() {
        HttpUtils httpUtils = new HttpUtils();
        String url = SystemConfig.URL.UpdateAPK;
        RequestParams params=new RequestParams();
        // Posts the SID from SystemConfig as a form field to the update URL. The response is
        // parsed in onSuccess below.
        params.addBodyParameter("SID", SystemConfig.SID);
        httpUtils.send(HttpRequest.HttpMethod.POST,url,params,new RequestCallBack<Object>() {
            @Override
            public void onFailure(HttpException exception, String message) {
                // A network failure shows only this toast, even when fromAction is nonzero.
                Toast.makeText(ac.getApplicationContext(), "网络不给力啊", Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onStart() {
                if(fromAction==0)
                    Toast.makeText(ac.getApplicationContext(), "正在检测更新中", Toast.LENGTH_SHORT)
                            .show();
                // Builds a fresh non-cancelable dialog into progressDialog, which downFilew later
                // replaces.
                setProgressDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                    Log.i("FFF",responseInfo.result.toString());
                    model=new UpdateAPKEntity();
                    try{
                        //将模型赋值
                        model=model.getModel(responseInfo.result.toString());

                        JSONArray arr=(JSONArray) model.getData();
                        // Each entry overwrites version_code and downloading_url, so only the last
                        // entry counts. An empty array leaves both unchanged.
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = (JSONObject) arr.get(i);
                            version_code = obj.getString("version_code");
                            downloading_url = obj.getString("download_url");
                        }


                        // The installed version comes from DeviceUtils, not from getVersionCode in
                        // this class.
                        String curVersionCode=DeviceUtils.getVersionCode();


                        // Both sides are parsed as integers. For example, installed "12" against
                        // server "13" gives -1 and prompts an update. A non-numeric value throws
                        // and lands in the catch, so no prompt appears.
                        int versionOrder=Integer.valueOf(curVersionCode).compareTo(Integer.valueOf(version_code));
                        Log.i("FFF","比较的结果是："+versionOrder);
                        //不一致的时候
                        if(versionOrder<0)
                            isUpdate();
                        else
                        if(versionOrder==0&&fromAction==0)
                            Toast.makeText(ac.getApplicationContext(), "程序已经是最新版本了", Toast.LENGTH_SHORT)
                                    .show();
                        else if(versionOrder>0&&fromAction==0)
                            Toast.makeText(ac.getApplicationContext(), "程序已经是最新版本了", Toast.LENGTH_SHORT)
                                    .show();


                    }catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
            }
        });
    }

    /**
     * 提醒更新
     */
    private void isUpdate() {

        // OK runs okOnClickListener to download, and cancel runs canelOnClickListener to record
        // the decline time.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ac);
        alertDialog.setMessage("发现新版本,是否更新？");
        alertDialog.setPositiveButton("确定", okOnClickListener);
        alertDialog.setNegativeButton("取消", canelOnClickListener);
        alertDialog.show();
    }


    /**
     * 下载APK文件
     */
    private void downFilew() {
        progressDialog= new ProgressDialog(ac);
        // 设置ProgressDialog 的进度条是横向的
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("系统提示");
        progressDialog.setMessage("正在下载请稍候.....");
        HttpUtils httpUtils=new HttpUtils();
        // Saves to temp.apk under FilePath. autoResume is false, so a partial file is not resumed.
        httpUtils.download(downloading_url,FilePath + "temp.apk", false, new RequestCallBack<File>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // The total > 0 guard avoids dividing by zero when the size is unknown. For
                // example, 512 of 2048 bytes gives (512*100)/2048 = 25 percent, and multiplying in
                // long keeps large files from overflowing.
                if (total > 0) {
                    progressDialog.setProgress((int)((current*100)/total));
                }

            }

            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onFailure(HttpException exception, String message) {
                Toast.makeText(ac.getApplicationContext(), "文件下载失败", Toast.LENGTH_SHORT)
                        .show();
                progressDialog.cancel();
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                Toast.makeText(ac.getApplicationContext(), "文件下载成功", Toast.LENGTH_SHORT)
                        .show();
                progressDialog.cancel();
                // installAPK runs only after the download succeeds and reads the same temp.apk
                // path.
                installAPK();
            }
        });
    }

    /**
     * 安装APK文件
     */
    private void installAPK() {

        // From Android 7.0, a file URI handed to another app throws FileUriExposedException, so
        // the APK is shared as a FileProvider content URI with read permission granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
            Log.i("FFF","等于或大于7.0");
            //如果是大于7.0则通过FileProvider提供文件
            File apkDir = new File(ac.getExternalFilesDir(null),FileLoad);
            File file = new File(apkDir, "temp.apk");
            Intent intentN = new Intent();
            intentN.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentN.setAction(Intent.ACTION_VIEW);
            // The authority must match a provider declared in the manifest, and the file must sit
            // in a path that provider exposes, or getUriForFile throws.
            Uri uriForFile = FileProvider.getUriForFile(ContextUtils.getContext(),"cn.milevio.qujingdata.fileprovider",file);
            intentN.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intentN.setDataAndType(uriForFile,ac.getContentResolver().getType(uriForFile));
            ac.startActivity(intentN);

        }else
        {
            Log.i("FFF","小于7.0");
            // Older releases accept a plain file URI with the package-archive MIME type.
            File file = new File(FilePath, "temp.apk");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
            ac.startActivity(intent);
        }
    }


}
