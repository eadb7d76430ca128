/*
 * Builds a new map of the device model and manufacturer from Build fields on each call; the
 * context argument is not read.
 */
package cn.jiguang.applist.report;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

final class ReportExtras {

    // Device details sent along with a crash report
    static Map<String, String> collect(Context context) {
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("model", Build.MODEL);
        extras.put("manufacturer", Build.MANUFACTURER);
        return extras;
    }
}
