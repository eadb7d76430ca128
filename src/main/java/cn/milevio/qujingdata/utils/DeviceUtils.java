/*
 * Reads the app's own version code and opens its system settings page, both through Android's
 * package APIs.
 */
package cn.milevio.qujingdata.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

/**
 * 设备与应用信息
 */
public class DeviceUtils {

    /**
     * 当前应用的版本号
     */
    public static String getVersionCode() {
        Context context = ContextUtils.getContext();
        try {
            // versionCode comes from the installed package info; when the package lookup fails,
            // the caller gets "0" instead of an exception.
            return String.valueOf(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    /**
     * 打开本应用的设置页（手动授权）
     */
    public static void startAppSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a "package:" URI naming this app, which the details-settings action uses to pick
        // the page.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }
}
