/*
 * Runnable that holds a context, a JSON array of logs and a tag until it runs, then passes all
 * three to ReportCache.sendReports on the executing thread.
 */
package cn.jiguang.wake;

import android.content.Context;

import org.json.JSONArray;

final class ReportTask implements Runnable {
    private final Context context;
    private final JSONArray logs;
    private final String tag;

    ReportTask(Context context, JSONArray logs, String tag) {
        this.context = context;
        this.logs = logs;
        this.tag = tag;
    }

    @Override
    public void run() {
        ReportCache.sendReports(context, logs, tag);
    }
}
