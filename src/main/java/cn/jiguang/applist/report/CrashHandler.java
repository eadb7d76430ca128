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
    private static final String[] STRINGS;
    private static CrashHandler instance;
    Context context;
    private Thread.UncaughtExceptionHandler defaultHandler = null;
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
            JSONArray addCrashRecord = addCrashRecord(context, loadRecords(context), ex, "");
            clearRecords(this.context);
            saveRecords(this.context, addCrashRecord);
            Thread uploadThread = new UploadThread(this);
            uploadThread.start();
            try {
                uploadThread.join(2000);
            } catch (InterruptedException e) {
            }
        } else {
            Logger.info(STRINGS[4], STRINGS[2]);
        }
        if (this.defaultHandler != this) {
            this.defaultHandler.uncaughtException(thread, ex);
        }
        throw new RuntimeException(ex);
    }

    public final void init(Context context) {
        this.context = context;
        if (this.defaultHandler == null) {
            this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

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

    private static String summarize(Throwable th, String str) {
        String str2 = str + th.toString();
        try {
            String[] split = str2.split("");
            if (split.length > 1) {
                for (int length = split.length - 1; length >= 0; length--) {
                    if (split[length].endsWith(STRINGS[1]) || split[length].endsWith(STRINGS[0])) {
                        return split[length];
                    }
                }
            }
        } catch (NullPointerException e) {
        } catch (PatternSyntaxException e2) {
        }
        return str2;
    }

    private JSONArray addCrashRecord(Context context, JSONArray records, Throwable throwable, String sourceComment) {
        StringWriter stringWriter = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stringWriter));
        String stackInfo = stringWriter.toString();
        if (records == null) {
            records = new JSONArray();
        }
        try {
            long availableLifeTime = SdkPrefs.getTimeOffset();
            JSONObject crashObj = null;
            int index = 0;
            while (index < records.length()) {
                crashObj = records.optJSONObject(index);
                if (crashObj != null && stackInfo.equals(crashObj.getString(STRINGS[19]))) {
                    crashObj.put(STRINGS[22], crashObj.getInt(STRINGS[22]) + 1);
                    crashObj.put(STRINGS[24], System.currentTimeMillis() + availableLifeTime);
                    break;
                }
                crashObj = null;
                index++;
            }
            if (crashObj != null) {
                JSONArray newRecords = removeRecord(records, index);
                newRecords.put(crashObj);
                return newRecords;
            }
            JSONObject jSONObject = new JSONObject();
            jSONObject.put(STRINGS[24], availableLifeTime + System.currentTimeMillis());
            jSONObject.put(STRINGS[19], stackInfo);
            jSONObject.put(STRINGS[21], summarize(throwable, sourceComment));
            jSONObject.put(STRINGS[22], 1);
            if (!(this.context == null && context == null)) {
                jSONObject.put(STRINGS[20], DeviceUtils2.getNetworkType(context));
            }
            if (!(this.context == null)) {
                PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 1);
                if (packageInfo != null) {
                    String versionName = packageInfo.versionName != null ? packageInfo.versionName : STRINGS[17];
                    String valueOf = String.valueOf(packageInfo.versionCode);
                    jSONObject.put(STRINGS[23], versionName);
                    jSONObject.put(STRINGS[18], valueOf);
                }
            }
            records.put(jSONObject);
            return records;
        } catch (JSONException e) {
        } catch (PackageManager.NameNotFoundException e2) {
        }
        return records;
    }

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

    public static void handleAction(Context context, String actionString, String message) {
        Logger.info(STRINGS[4], STRINGS[9] + actionString + STRINGS[7] + message);
        if (StringUtils.isEmpty(actionString)) {
            Logger.info(STRINGS[4], STRINGS[11]);
        } else if (actionString.equals(STRINGS[6])) {
            CrashHandler instance = getInstance();
            if (context == null) {
                Logger.warn(STRINGS[4], STRINGS[10]);
            } else if (ConfigManager.canReport(context)) {
                JSONObject buildReport = buildReport(context);
                if (buildReport != null) {
                    ReportCache.saveReport(context, buildReport);
                    clearRecords(context);
                }
            }
        } else {
            Logger.warn(STRINGS[4], STRINGS[8]);
        }
    }

    private static void saveRecords(Context context, JSONArray crashRecords) {
        String jsonArray = crashRecords.toString();
        if (jsonArray == null || jsonArray.length() <= 0 || context == null) {
            return;
        }
        try (FileOutputStream openFileOutput = context.openFileOutput(STRINGS[5], 0)) {
            openFileOutput.write(jsonArray.getBytes());
            openFileOutput.flush();
        } catch (FileNotFoundException e) {
        } catch (IOException e2) {
        }
    }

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

    public static JSONObject buildReport(Context context) {
        JSONArray loadRecords = loadRecords(context);
        if (loadRecords == null) {
            return null;
        }
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put(STRINGS[12], loadRecords);
            jSONObject.put(STRINGS[16], SdkPrefs.getUid(context));
            jSONObject.put(STRINGS[15], STRINGS[6]);
            jSONObject.put(STRINGS[13], DeviceUtils2.getNetworkType(context));
            Map<String, String> extras = ReportExtras.collect(context);
            JSONObject jSONObject3 = new JSONObject(extras);
            if (jSONObject3.length() > 0) {
                jSONObject.put(STRINGS[14], jSONObject3);
            }
        } catch (JSONException e) {
        } catch (Exception e2) {
        }
        return jSONObject;
    }

    private static JSONArray loadRecords(Context context) {
        FileInputStream fileInputStream = null;
        JSONArray jSONArray = null;
        if (new File(context.getFilesDir(), STRINGS[5]).exists()) {
            try {
                fileInputStream = context.openFileInput(STRINGS[5]);
                byte[] bArr = new byte[1024];
                // Bytes are gathered first and decoded once, so a character split between chunks stays whole
                ByteArrayOutputStream stringBuffer = new ByteArrayOutputStream();
                while (true) {
                    int read = fileInputStream.read(bArr);
                    if (read == -1) {
                        break;
                    }
                    stringBuffer.write(bArr, 0, read);
                }
                if (stringBuffer.size() > 0) {
                    jSONArray = new JSONArray(stringBuffer.toString());
                }
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                }
            } catch (Throwable th) {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e4) {
                        e4.printStackTrace();
                    }
                }
                throw th;
            }
        }
        return jSONArray;
    }
}
