/*
 * Keeps the crash-log switch as the text "true" or "false" in PreferenceStore. canReport holds
 * only when SdkStatus reports a stored uid and the switch is on, and the switch reads as true
 * until something is stored.
 */
package cn.jiguang.base.config;

import android.content.Context;

import cn.jiguang.analytics.storage.PreferenceStore;
import cn.jiguang.core.config.SdkStatus;

public final class ConfigManager {

    public static boolean isCrashLogEnabled() {
        return Boolean.parseBoolean(PreferenceStore.getInstance().getString(null, "crash_log", "true"));
    }

    public static void setCrashLogEnabled(Context context, boolean enabled) {
        PreferenceStore.getInstance().putString(context, "crash_log", String.valueOf(enabled));
    }

    public static boolean canReport(Context context) {
        return SdkStatus.isReady(context) && isCrashLogEnabled();
    }
}
