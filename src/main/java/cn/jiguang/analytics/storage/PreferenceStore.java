/*
 * Backs every read and write with one private SharedPreferences file, reached through a shared
 * singleton. Each call goes through prefs(), which caches the application context from any
 * non-null context it receives, so later calls with a null context reuse it. Until some context
 * has been seen, the getters return their default.
 */
package cn.jiguang.analytics.storage;

import android.content.Context;
import android.content.SharedPreferences;

// The SDK's SharedPreferences; remembers the application context for callers that have none
public final class PreferenceStore {
    private static final PreferenceStore instance = new PreferenceStore();
    private static Context appContext;

    public static PreferenceStore getInstance() {
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        if (context != null) {
            // The application context is kept, not the caller's, so the static field does not hold
            // on to an Activity.
            appContext = context.getApplicationContext();
        }
        return appContext == null ? null : appContext.getSharedPreferences("cn.jiguang.prefs", Context.MODE_PRIVATE);
    }

    public void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public long getLong(Context context, String key, long defValue) {
        SharedPreferences prefs = prefs(context);
        return prefs == null ? defValue : prefs.getLong(key, defValue);
    }

    public void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public String getString(Context context, String key, String defValue) {
        SharedPreferences prefs = prefs(context);
        return prefs == null ? defValue : prefs.getString(key, defValue);
    }
}
