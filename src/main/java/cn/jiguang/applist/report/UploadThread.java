/*
 * Runs once for each recorded crash from CrashHandler.uncaughtException, which waits for it only
 * briefly. It builds a report from the stored crash file and passes it to ReportCache with itself
 * as the callback. The file is deleted only when the callback reports 0; on any other result the
 * records stay for a later send.
 */
package cn.jiguang.applist.report;

import cn.jiguang.wake.ReportCache;
import cn.jiguang.wake.ReportCallback;
import cn.jiguang.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

final class UploadThread extends Thread implements ReportCallback {
    private static final String[] STRINGS;
    /**
     * Supplies the context shared with the handler, read at each use rather than copied.
     */
    final CrashHandler crashHandler;

    static {
        String[] encoded = {"", "", ""};
        String[] strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = decode(encoded[index]);
        }
        STRINGS = strings;
    }

    // Each character is XORed with a five-value repeating key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 24;
                    break;
            }
            chars[index] = (char) (key ^ chars[index]);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    UploadThread(CrashHandler crashHandler) {
        this.crashHandler = crashHandler;
    }

    @Override
    public final void run() {
        // Without a context no file can be read, so the thread logs and exits.
        if (this.crashHandler.context == null) {
            Logger.warn(STRINGS[0], STRINGS[2]);
            return;
        }
        JSONObject report = CrashHandler.buildReport(this.crashHandler.context);
        if (report != null) {
            ReportCache.saveReportsWithCallback(this.crashHandler.context, new JSONArray().put(report), this);
        }
    }

    @Override
    public final void onResult(int result) {
        Logger.warn(STRINGS[0], STRINGS[1] + result);
        // Only a result of 0 clears the file; any other value is logged and the records are kept.
        if (result == 0) {
            CrashHandler.clearRecords(this.crashHandler.context);
        }
    }
}
