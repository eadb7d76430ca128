package cn.jiguang.core.config;

import android.content.Context;

import cn.jiguang.core.prefs.SdkPrefs;

public final class SdkStatus {

    // Ready once the device has registered and holds a uid
    public static boolean isReady(Context context) {
        return SdkPrefs.getUid(context) != 0L;
    }
}
