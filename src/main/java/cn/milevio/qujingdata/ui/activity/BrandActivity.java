/*
 * Drives the launch screen: on each resume it checks the runtime permissions, then GPS, then
 * starts a location fix and routes to the welcome screen, or to the login screen when the fix has
 * no area code. Permission results arrive in onRequestPermissionsResult, which only sets
 * isRequireCheck; the following onResume acts on it by checking GPS or showing the
 * missing-permission dialog. With GPS off, the user either opens the location settings, whose
 * return is judged in onActivityResult, or skips locating. initObj starts the shared LocationTask,
 * whose answers come back to onLocationGet or onFailedGet. onLocationGet compares the fixed area
 * code with the one stored by earlier runs and asks before replacing it.
 */
package cn.milevio.qujingdata.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import butterknife.ButterKnife;

import cn.milevio.qujingdata.AppConfig;
import cn.milevio.qujingdata.R;
import cn.milevio.qujingdata.ui.base.AppBase;
import cn.milevio.qujingdata.ui.base.ReadyActivity;
import cn.milevio.qujingdata.ui.event.SiteChangeEvent;
import cn.milevio.qujingdata.utils.DeviceUtils;
import cn.milevio.qujingdata.utils.GpsUtils;
import cn.milevio.qujingdata.utils.LogUtils;
import cn.milevio.qujingdata.utils.MaterialDialogUtils;
import cn.milevio.qujingdata.widget.amap.LocationTask;
import cn.milevio.qujingdata.widget.amap.OnLocationGetListener;
import cn.milevio.qujingdata.widget.greendao.Position;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * 加载启动页，判断是否已经为用户定位，并提示，转到WelcomeActivity
 */

public class BrandActivity extends ReadyActivity implements OnLocationGetListener {
    /**
     * Set to this activity in onCreate; used for toasts, dialogs, intents and permission checks.
     */
    Context context;
    LocationTask locationTask;
    /**
     * Area code of the latest fix; kept as a field because dialog buttons and a delayed runnable
     * read it after onLocationGet returns.
     */
    public String areacode;
    /**
     * Area code stored by an earlier run, loaded in onLocationGet only on runs after the first; an
     * empty value means none was stored and no change prompt is shown.
     */
    String oldCode ="";
    /**
     * Built once in onCreate and reused by every onResume that finds GPS off; each time the
     * setters replace the title, message and both buttons before it is shown.
     */
    AlertDialog.Builder builder;
    private boolean isGps;
    /**
     * Read from the "isfer" flag in the "is" preferences, which defaults to true until the first
     * successful fix writes false.
     */
    private boolean isFirstRun;
    /**
     * Request code used when opening the location settings screen; onActivityResult lets
     * onResume locate only when it sees this code with GPS on.
     */
    private int GPS_REQUEST=3;
    /**
     * Value stored under TAG_URBAN; "1" enables the special case in onLocationGet.
     */
    private String isUrban="";
    /**
     * Starts true so the first onResume asks for permissions; onRequestPermissionsResult sets it
     * to the outcome, and false makes the next onResume show the settings dialog instead of asking
     * again.
     */
    private boolean isRequireCheck = true;
    private static final int PERMISSION_REQUEST_CODE = 0;
    /**
     * All five are requested together under PERMISSION_REQUEST_CODE, and a single denial counts as
     * failure for the whole set.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,//定位权限
            Manifest.permission.ACCESS_FINE_LOCATION,  //定位权限
            Manifest.permission.WRITE_EXTERNAL_STORAGE, //存储权限
            Manifest.permission.READ_EXTERNAL_STORAGE, //读取权限
            Manifest.permission.READ_PHONE_STATE};     //读取手机信息权限

    /**
     * Fetches the shared LocationTask, registers this activity so results reach onLocationGet or
     * onFailedGet, then starts locating after 500 ms on a handler made on the main thread, since
     * this runs from onResume.
     */
    private void initObj(){
        locationTask = LocationTask.getInstance(getApplicationContext());
        locationTask.setLocationGetListener(this);
        Handler hr=new Handler();
        hr.postDelayed(new Runnable(){
            @Override
            public void run(){
                locationTask.start();

            }
        },500);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        //Judge web to task schema jump, If the activity are not running in the main task stack.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            if (intent != null) {
                final String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }
        setContentView(R.layout.activity_brand);
        ButterKnife.bind(this);
        // Made here, not in onResume, so repeated resumes share one builder.
        builder=new AlertDialog.Builder(context);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.e("onResume", "back onResume");
        //Check permission
        if (isRequireCheck) {
            //Judge whether application had requested permission or not
            if (lacksPermissions(PERMISSIONS)) {
                //request permission
                ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_REQUEST_CODE);
            } else {
                // GPS is checked only once every permission is held.
                isGps= GpsUtils.isGPS(context);
                if(!isGps){
                    builder.setTitle("提示！");
                    builder.setMessage("为了能有更好的使用体验，请打开GPS定位功能！");
                    builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent=new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // The result is judged in onActivityResult, which runs before the
                            // onResume that follows the return.
                            startActivityForResult(intent,GPS_REQUEST);
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling skips locating entirely and goes straight to the welcome
                            // screen.
                            startActivity(new Intent(context,WelcomeActivity.class));
                            overridePendingTransition(R.anim.fade_out,R.anim.fade_in);
                            BrandActivity.this.finish();
                        }
                    });
                    builder.show();
                } else {
                    //初始化定位
                    initObj();
                }
            }

        } else {
            showMissingPermissionDialog();
        }
    }

    /**
     * Handle the result of the permission request
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        LogUtils.e("onRequestPermissionsResult", "back");
        // A result for any other request code also counts as not granted.
        if (requestCode == PERMISSION_REQUEST_CODE && hasAllPermissionsGranted(grantResults)) {
            isRequireCheck = true;
        } else {
            isRequireCheck = false;
        }
    }

    /**
     * Judge whether all requested permissions were granted
     */
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        // An empty result array, as when the request is interrupted, returns true, so the next
        // onResume simply checks the permissions again.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Judge whether any of the permissions is missing
     */
    public boolean lacksPermissions(String... permissions) {
        // Returns true at the first denied permission; all must be granted for false.
        for (String permission : permissions) {
            if (PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(context, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Show missing permission dialog
     */
    private void showMissingPermissionDialog() {
        // The dialog has a single button, which opens this app's system settings page and closes
        // this activity, so the user must restart it after granting.
        new MaterialDialog.Builder(context)
                .title(R.string.item_tip)
                .content(R.string.tip_permission)
                .positiveText(R.string.item_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        DeviceUtils.startAppSetting(context);
                        BrandActivity.this.finish();
                    }
                }).show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // The location settings screen answers no result: GPS being on now is what counts, and
        // onResume, which runs next, starts locating. Otherwise the failure toast shows and the
        // app goes to the welcome screen without locating.
        if(requestCode!=GPS_REQUEST||!GpsUtils.isGPS(context)){
            Toast.makeText(context,"定位失败",Toast.LENGTH_LONG).show();
            startActivity(new Intent(context,WelcomeActivity.class));
            overridePendingTransition(R.anim.fade_out,R.anim.fade_in);
            finish();
        }
    }

    @Override
    public void onLocationGet(Position entity) {
        // A null fix takes the same toast-and-welcome route as onFailedGet.
        if (entity != null) {
            areacode = entity.getAdcode();
            //判断本地地址与定位地址是否一致
            SharedPreferences spf=getSharedPreferences("is",MODE_PRIVATE);
            // Defaults to true when the flag has never been written.
            isFirstRun=spf.getBoolean("isfer",true);
            SharedPreferences.Editor editor=spf.edit();
            //第一次进入系统
            if(isFirstRun){
                Toast.makeText(context,"已为你定位到"+entity.getDistrict(),Toast.LENGTH_LONG).show();
                editor.putBoolean("isfer",false);
                // commit writes synchronously, so the flag is saved before this activity finishes.
                editor.commit();
                //第一次进入系统的地址记录为默认核对地址
                AppBase.setSharedPreferences(AppConfig.ShareTag.TAG_AREACODE, areacode);
                startActivity(new Intent(context,WelcomeActivity.class));
                overridePendingTransition(R.anim.fade_out,R.anim.fade_in);
                finish();
                return;
            }else {
                // Only later runs load the urban flag and stored code for comparison.
                isUrban=AppBase.getSharedPreferences(AppConfig.ShareTag.TAG_URBAN);
                oldCode=AppBase.getSharedPreferences(AppConfig.ShareTag.TAG_AREACODE);
            }
            // Built for every later run but shown only in the branch where the fixed code differs
            // from a stored one.
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            // The change-site message is formatted with the fixed district name.
            String msg = getString(R.string.msg_changesite);
            msg = String.format(msg, entity.getDistrict());
            dialog.setMessage(msg);
            //当前定位地址与本地记录的地址不一致时提醒切换地址
            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Accepting stores the new code as the checked area before moving on.
                    AppBase.setSharedPreferences(AppConfig.ShareTag.TAG_AREACODE,areacode);
                    startActivity(new Intent(context, WelcomeActivity.class));
                    overridePendingTransition(R.anim.fade_out,R.anim.fade_in);
                    BrandActivity.this.finish();
                }
            });
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling keeps the stored area code unchanged.
                    startActivity(new Intent(context, WelcomeActivity.class));
                    overridePendingTransition(R.anim.fade_out,R.anim.fade_in);
                    BrandActivity.this.finish();
                }
            });
            //定位信息为空时跳转至登录页面
            if(TextUtils.isEmpty(areacode)){
                // On the first run this check is never reached, because that branch stores the
                // fixed code and returns earlier.
                startActivity(new Intent(context,SysLoginActivity.class));
                overridePendingTransition(R.anim.fade_out,R.anim.fade_in);
                this.finish();
                return;
            }
            //城区用户定位到530302时的特殊处理
            if(isUrban.equals("1")&&oldCode.equals(AppConfig.MAIN_SITE_CODE)&&areacode.equals("530302")){
                // Trace: isUrban "1", stored code equal to MAIN_SITE_CODE, fix "530302" goes to
                // welcome with no prompt; oldCode changes only in memory, so the stored code stays
                // as it was.
                oldCode="530302";
                startActivity(new Intent(context,WelcomeActivity.class));
                overridePendingTransition(R.anim.fade_out,R.anim.fade_in);
                this.finish();
            }else if(!areacode.equals(oldCode)&&!TextUtils.isEmpty(oldCode)){
                // E.g. stored "A" and fixed "B" show the dialog, and the choice made there decides
                // whether "B" is stored.
                dialog.show();
            }else if(areacode.equals(oldCode)&&!TextUtils.isEmpty(oldCode)){
                // Same code as stored: after 500 ms the code is written again and the welcome
                // screen opens without a prompt.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppBase.setSharedPreferences(AppConfig.ShareTag.TAG_AREACODE,areacode);
                        startActivity(new Intent(context, WelcomeActivity.class));
                        overridePendingTransition(R.anim.fade_out,R.anim.fade_in);
                        BrandActivity.this.finish();
                    }
                },500);
            }else {
                // Reached when no code was stored before; moves on without storing the fix.
                startActivity(new Intent(context,WelcomeActivity.class));
                overridePendingTransition(R.anim.fade_out,R.anim.fade_in);
                finish();
            }
        } else {
            Toast.makeText(context,"定位失败",Toast.LENGTH_LONG).show();
            startActivity(new Intent(context,WelcomeActivity.class));
            overridePendingTransition(R.anim.fade_out,R.anim.fade_in);
            finish();
        }
    }

    /**
     * 获取详细位置信息，需要时再调用
     */
    @Override
    public void onRegecodeGet(Position entity) {
    }

    /**
     * 获取位置失败
     */
    @Override
    public void onFailedGet(int errorCode) {
        // The error code is not read; every failure takes the same route as a null fix.
        Toast.makeText(context,"定位失败",Toast.LENGTH_LONG).show();
        startActivity(new Intent(context,WelcomeActivity.class));
        overridePendingTransition(R.anim.fade_out,R.anim.fade_in);
        finish();
    }

    /**
     * 如果定位的区域与当前地址不一致，发起地址切换事件
     * @param entity not null
     */
    private void changeSiteByLoc(final Position entity) {
        new Handler().postDelayed(new Runnable(){

            @Override
            public void run() {
                String msg = getString(R.string.msg_changesite);
                msg = String.format(msg, entity.getDistrict());
                MaterialDialogUtils.getConfirmDialog(context, 0, msg, false, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        EventBus.getDefault().post(new SiteChangeEvent(entity.getAdcode()));
                        dialog.dismiss();

                    }
                }).show();

            }
        }, 1000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
