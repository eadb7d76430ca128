package cn.jiguang.core.prefs;

import android.content.Context;

import cn.jiguang.analytics.storage.PreferenceStore;

// The SDK's stored values; a null context reads through the last context the store was given
public final class SdkPrefs {

    public static long getUid(Context context) {
        return PreferenceStore.getInstance().getLong(context, "uid", 0L);
    }

    public static String getToken(Context context) {
        return PreferenceStore.getInstance().getString(context, "token", "");
    }

    public static String getReportUrl() {
        return PreferenceStore.getInstance().getString(null, "report_url", "");
    }

    // Server time minus local time, in milliseconds
    public static long getTimeOffset() {
        return PreferenceStore.getInstance().getLong(null, "time_offset", 0L);
    }

    public static String getProAppKey(String defValue) {
        return PreferenceStore.getInstance().getString(null, "pro_app_key", defValue);
    }
}
