/*
 * Records uncaught exceptions as JSON crash entries in a private app file and sends them on as
 * reports. After init installs the shared singleton as the default handler, uncaughtException
 * merges the new throwable into the stored array and rewrites the file. It then gives an
 * UploadThread up to two seconds before passing the crash on to the handler that was installed
 * before it. Repeated stack traces are folded into one entry with a counter. handleAction and
 * buildReport turn the stored array into a report at other times, and the file is deleted once a
 * report has been handed over.
 */
package cn.jiguang.applist.report;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.jiguang.base.config.ConfigManager;
import cn.jiguang.core.prefs.SdkPrefs;
import cn.jiguang.wake.ReportCache;
import cn.jiguang.log.Logger;
import cn.jiguang.util.DeviceUtils2;
import cn.jiguang.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Filled once when the class loads; its entries are used throughout as JSON field names, log
     * tags, log text and the crash file name.
     */
    private static final String[] STRINGS;
    /**
     * Singleton created eagerly when the class loads, after STRINGS is filled.
     */
    private static CrashHandler instance;
    /**
     * Shared with UploadThread; set by init, enable or disable, and null until one of them runs.
     */
    Context context;
    /**
     * The handler that was installed before init; crashes are forwarded to it after they are
     * recorded.
     */
    private Thread.UncaughtExceptionHandler defaultHandler = null;
    /**
     * Starts from the persisted setting read in the constructor; enable and disable keep the field
     * and the stored setting in step.
     */
    public boolean enabled = true;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", ""
        };
        String[] strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = decode(encoded[index]);
        }
        STRINGS = strings;
        instance = new CrashHandler();
    }

    // Each character is XORed with a five-value repeating key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 46;
                    break;
            }
            chars[index] = (char) (key ^ chars[index]);
            index++;
        } while (index < chars.length);
        // Interned so that equal decoded constants share one instance.
        return new String(chars).intern();
    }

    private CrashHandler() {
        this.enabled = ConfigManager.isCrashLogEnabled();
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        if (this.enabled) {
            Logger.info(STRINGS[4], STRINGS[3]);
            Context context = this.context;
            // The file is read before it is cleared, so earlier crashes survive: the new entry is
            // merged in memory, then the file is deleted and rewritten with the merged array.
            JSONArray records = addCrashRecord(context, loadRecords(context), ex, "");
            clearRecords(this.context);
            saveRecords(this.context, records);
            // The upload runs on its own thread while this one waits at most 2000 ms; the wait
            // ends sooner if run returns first.
            Thread uploadThread = new UploadThread(this);
            uploadThread.start();
            try {
                uploadThread.join(2000);
            } catch (InterruptedException e) {
            }
        } else {
            Logger.info(STRINGS[4], STRINGS[2]);
        }
        // Skipped when the saved handler is this instance, which would otherwise call itself
        // again.
        if (this.defaultHandler != this) {
            this.defaultHandler.uncaughtException(thread, ex);
        }
        throw new RuntimeException(ex);
    }

    public final void init(Context context) {
        this.context = context;
        // Only the first call captures the previous handler; a later call would read this instance
        // back and forward crashes to itself.
        if (this.defaultHandler == null) {
            this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * The stored setting is written only when the state actually changes; the context is kept
     * either way.
     */
    public final void enable(Context context) {
        this.context = context;
        if (!this.enabled) {
            this.enabled = true;
            ConfigManager.setCrashLogEnabled(context, true);
        }
    }

    public final void disable(Context context) {
        this.context = context;
        if (this.enabled) {
            this.enabled = false;
            ConfigManager.setCrashLogEnabled(context, false);
        }
    }

    /**
     * Builds a short label from the prefix plus throwable.toString(). The text is split on a fixed
     * pattern and the pieces are scanned from the last backwards for one ending in either of two
     * suffixes; if none matches, there is only one piece, or the split fails, the full text is
     * returned.
     */
    private static String summarize(Throwable throwable, String prefix) {
        String text = prefix + throwable.toString();
        try {
            String[] split = text.split("");
            if (split.length > 1) {
                for (int length = split.length - 1; length >= 0; length--) {
                    if (split[length].endsWith(STRINGS[1]) || split[length].endsWith(STRINGS[0])) {
                        return split[length];
                    }
                }
            }
        } catch (NullPointerException e) {
        } catch (PatternSyntaxException e) {
        }
        return text;
    }

    /**
     * Entries are matched by the full printed stack trace, so the same exception from the same
     * call path counts as one entry.
     */
    private JSONArray addCrashRecord(Context context, JSONArray records, Throwable throwable, String sourceComment) {
        StringWriter stringWriter = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stringWriter));
        String stackInfo = stringWriter.toString();
        if (records == null) {
            records = new JSONArray();
        }
        try {
            // Both new and repeated crashes are stamped with the current time plus the offset from
            // SdkPrefs.
            long availableLifeTime = SdkPrefs.getTimeOffset();
            JSONObject crashObj = null;
            int index = 0;
            while (index < records.length()) {
                crashObj = records.optJSONObject(index);
                // Example: for stored entries [A, B, C] where B matches, B's count goes from 2 to
                // 3 and its time is refreshed.
                if (crashObj != null && stackInfo.equals(crashObj.getString(STRINGS[19]))) {
                    crashObj.put(STRINGS[22], crashObj.getInt(STRINGS[22]) + 1);
                    crashObj.put(STRINGS[24], System.currentTimeMillis() + availableLifeTime);
                    break;
                }
                crashObj = null;
                index++;
            }
            // A matched entry is moved to the end: removeRecord yields [A, C] and the put gives
            // [A, C, B], so the array ends with the latest crash.
            if (crashObj != null) {
                JSONArray newRecords = removeRecord(records, index);
                newRecords.put(crashObj);
                return newRecords;
            }
            JSONObject record = new JSONObject();
            record.put(STRINGS[24], availableLifeTime + System.currentTimeMillis());
            record.put(STRINGS[19], stackInfo);
            record.put(STRINGS[21], summarize(throwable, sourceComment));
            record.put(STRINGS[22], 1);
            // Network type is added unless both contexts are null; the lookup itself uses the
            // parameter.
            if (!(this.context == null && context == null)) {
                record.put(STRINGS[20], DeviceUtils2.getNetworkType(context));
            }
            if (!(this.context == null)) {
                PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), PackageManager.GET_ACTIVITIES);
                if (packageInfo != null) {
                    // A null versionName falls back to a fixed constant; versionCode is stored as
                    // text.
                    String versionName = packageInfo.versionName != null ? packageInfo.versionName : STRINGS[17];
                    String versionCode = String.valueOf(packageInfo.versionCode);
                    record.put(STRINGS[23], versionName);
                    record.put(STRINGS[18], versionCode);
                }
            }
            records.put(record);
            return records;
        } catch (JSONException e) {
        } catch (PackageManager.NameNotFoundException e) {
        }
        // After a JSON or package lookup error the array comes back without the new entry.
        return records;
    }

    /**
     * Copies every element except the one at index, so an index outside the array copies them all;
     * null input gives null.
     */
    private static JSONArray removeRecord(JSONArray records, int index) {
        if (records == null) {
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < records.length(); i++) {
            if (i != index) {
                try {
                    jsonArray.put(records.get(i));
                } catch (JSONException e) {
                }
            }
        }
        return jsonArray;
    }

    /**
     * Only one action value is handled; buildReport writes the same constant into the report's
     * type field.
     */
    public static void handleAction(Context context, String actionString, String message) {
        Logger.info(STRINGS[4], STRINGS[9] + actionString + STRINGS[7] + message);
        if (StringUtils.isEmpty(actionString)) {
            Logger.info(STRINGS[4], STRINGS[11]);
        } else if (actionString.equals(STRINGS[6])) {
            if (context == null) {
                Logger.warn(STRINGS[4], STRINGS[10]);
            } else if (ConfigManager.canReport(context)) {
                // The file is deleted only after a non-null report has been saved to the cache.
                JSONObject report = buildReport(context);
                if (report != null) {
                    ReportCache.saveReport(context, report);
                    clearRecords(context);
                }
            }
        } else {
            Logger.warn(STRINGS[4], STRINGS[8]);
        }
    }

    /**
     * Overwrites the whole file in private mode. A null context or empty text writes nothing, and
     * I/O errors are dropped.
     */
    private static void saveRecords(Context context, JSONArray crashRecords) {
        String content = crashRecords.toString();
        if (content == null || content.length() <= 0 || context == null) {
            return;
        }
        try (FileOutputStream out = context.openFileOutput(STRINGS[5], Context.MODE_PRIVATE)) {
            // Encodes with the platform default charset, which matches the decoding in
            // loadRecords.
            out.write(content.getBytes());
            out.flush();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
    }

    /**
     * Deletes the same file under getFilesDir that openFileOutput writes; a missing file is
     * ignored.
     */
    public static void clearRecords(Context context) {
        if (context == null) {
            Logger.warn(STRINGS[4], STRINGS[25]);
            return;
        }
        File file = new File(context.getFilesDir(), STRINGS[5]);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Returns null when the file is missing or empty. Otherwise the report holds the full record
     * array, the uid from SdkPrefs, a type constant and the network type.
     */
    public static JSONObject buildReport(Context context) {
        JSONArray records = loadRecords(context);
        if (records == null) {
            return null;
        }
        JSONObject report = new JSONObject();
        try {
            report.put(STRINGS[12], records);
            report.put(STRINGS[16], SdkPrefs.getUid(context));
            report.put(STRINGS[15], STRINGS[6]);
            report.put(STRINGS[13], DeviceUtils2.getNetworkType(context));
            Map<String, String> extras = ReportExtras.collect(context);
            JSONObject extrasJson = new JSONObject(extras);
            // Extras are added only when ReportExtras returns at least one pair.
            if (extrasJson.length() > 0) {
                report.put(STRINGS[14], extrasJson);
            }
        } catch (JSONException e) {
        } catch (Exception e) {
        }
        // An exception while filling keeps the fields added so far, so a partial report can be
        // returned.
        return report;
    }

    /**
     * Returns null when the file does not exist or is empty; a read or parse error is printed and
     * also yields null.
     */
    private static JSONArray loadRecords(Context context) {
        FileInputStream fileInputStream = null;
        JSONArray records = null;
        if (new File(context.getFilesDir(), STRINGS[5]).exists()) {
            try {
                fileInputStream = context.openFileInput(STRINGS[5]);
                byte[] buffer = new byte[1024];
                // Bytes are gathered first and decoded once, so a character split between chunks stays whole
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                while (true) {
                    int read = fileInputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    bytes.write(buffer, 0, read);
                }
                // Zero bytes leaves records null instead of parsing empty text.
                if (bytes.size() > 0) {
                    records = new JSONArray(bytes.toString());
                }
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                }
            } catch (Throwable th) {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                }
                // Errors that are not Exceptions still close the stream, then propagate.
                throw th;
            }
        }
        return records;
    }
}
