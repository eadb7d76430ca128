/*
 * Singleton created eagerly. fillReport writes "android" and the OS release string into a report
 * object, replacing any values already stored under those two keys.
 */
package cn.jiguang.wake;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public final class SdkConfig {
    private static final SdkConfig instance = new SdkConfig();

    public static SdkConfig getInstance() {
        return instance;
    }

    // Adds the platform the reports come from
    public void fillReport(JSONObject report) throws JSONException {
        report.put("platform", "android");
        report.put("os_version", Build.VERSION.RELEASE);
    }
}
