/*
 * Wraps android.util.Log.e so that all error logging from the app goes through one switch.
 */
package cn.milevio.qujingdata.utils;

import android.util.Log;

import cn.milevio.qujingdata.AppConfig;

/**
 * 日志工具：AppConfig.LOG_PRINT 打开时才输出
 */
public class LogUtils {

    public static void e(String tag, String msg) {
        if (AppConfig.LOG_PRINT) {
            Log.e(tag, msg);
        }
    }
}
