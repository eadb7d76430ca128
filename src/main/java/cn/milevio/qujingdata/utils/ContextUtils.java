/*
 * Gives utility code the application context kept by AppBase.
 */
package cn.milevio.qujingdata.utils;

import android.content.Context;

import cn.milevio.qujingdata.ui.base.AppBase;

public class ContextUtils {

    public static Context getContext() {
        return AppBase.getContext();
    }
}
