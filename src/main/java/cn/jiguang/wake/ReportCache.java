/*
 * Collects JSON log records, keeps them in a private app file and uploads them in size-bounded
 * chunks. The saveReports overloads queue a ReportTask on a single worker thread. sendReports adds
 * the new logs to the shared cache object, which it loads from file on first use. When the device
 * is offline it only persists the cache. When online it splits the logs into chunks and sends each
 * through ReportSender after fillReportFields has added identity fields. Based on each response it
 * drops the chunk, writes all remaining chunks back, or clears everything, so the static cache
 * field and the file must stay in step. The URL helpers build the report endpoint from a host
 * lookup, falling back to a stored base URL.
 */
package cn.jiguang.wake;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import cn.jiguang.api.SdkType;
import cn.jiguang.core.CoreGlobal;
import cn.jiguang.core.prefs.SdkPrefs;
import cn.jiguang.log.Logger;
import cn.jiguang.util.DeviceUtils2;
import cn.jiguang.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportCache {

    /**
     * Lookup table filled once in the static block; every log message, JSON key, charset name and
     * file name below is taken from it by index, so reordering entries changes what each call site
     * uses.
     */
    static final String[] strings = new String[65];

    static final String TAG;

    /**
     * Filled on demand by getBaseUrl from the stored report URL; setBaseUrl makes sure it carries
     * the prefix strings[60] and urlSuffix.
     */
    private static String baseUrl;
    private static String fileNamePrefix;
    /**
     * Appended to every URL that setBaseUrl, getServerUrl and isBaseUrl build or compare against.
     */
    private static String urlSuffix;
    /**
     * Fixed at class load as strings[55] followed by fileNamePrefix.
     */
    private static final String cacheFileName;

    /**
     * A single worker thread, so queued report tasks run one at a time in submission order.
     */
    private static ExecutorService executor;
    /**
     * In-memory copy of the cached report object; null means it has not been loaded yet or was
     * cleared, and sendReports reloads it from file in that case. It is shared with the worker
     * thread without locking.
     */
    public static JSONObject cache;
    /**
     * Guards only the file write in writeCacheFile; file reads and the cache field are not
     * synchronized on it.
     */
    private static Object lock;

    static {
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        strings[4] = decode("");
        strings[5] = decode("");
        strings[6] = decode("");
        strings[7] = decode("");
        strings[8] = decode("");
        strings[9] = decode("");
        strings[10] = decode("");
        strings[11] = decode("");
        strings[12] = decode("");
        strings[13] = decode("");
        strings[14] = decode("");
        strings[15] = decode("");
        strings[16] = decode("");
        strings[17] = decode("");
        strings[18] = decode("");
        strings[19] = decode("");
        strings[20] = decode("");
        strings[21] = decode("");
        strings[22] = decode("");
        strings[23] = decode("");
        strings[24] = decode("");
        strings[25] = decode("");
        strings[26] = decode("");
        strings[27] = decode("");
        strings[28] = decode("");
        strings[29] = decode("");
        strings[30] = decode("");
        strings[31] = decode("");
        strings[32] = decode("");
        strings[33] = decode("");
        strings[34] = decode("");
        strings[35] = decode("");
        strings[36] = decode("");
        strings[37] = decode("");
        strings[38] = decode("");
        strings[39] = decode("");
        strings[40] = decode("");
        strings[41] = decode("");
        strings[42] = decode("");
        strings[43] = decode("");
        strings[44] = decode("");
        strings[45] = decode("");
        strings[46] = decode("");
        strings[47] = decode("");
        strings[48] = decode("");
        strings[49] = decode("");
        strings[50] = decode("");
        strings[51] = decode("");
        strings[52] = decode("");
        strings[53] = decode("");
        strings[54] = decode("");
        strings[55] = decode("");
        strings[56] = decode("");
        strings[57] = decode("");
        strings[58] = decode("");
        strings[59] = decode("");
        strings[60] = decode("");
        strings[61] = decode("");
        strings[62] = decode("");
        strings[63] = decode("");
        strings[64] = decode("");

        TAG = ReportCache.class.getSimpleName();
        baseUrl = "";
        fileNamePrefix = decode("");
        urlSuffix = decode("");
        cacheFileName = strings[55] + fileNamePrefix;
        executor = Executors.newSingleThreadExecutor();
        cache = null;
        lock = new Object();
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters, so the character at index 7 falls into case 2
            // (7 % 5 = 2).
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 99;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
        }
        // intern returns the pooled instance, so equal decoded strings share one object.
        return new String(chars).intern();
    }

    /**
     * Returns the uid followed by a hash of the uid plus the hashed token; returns null when the
     * uid is 0 or the hash comes back empty. For example, uid 123 and hash H give "123H".
     */
    public static String getUniqueId() {
        String phone = null;
        String unique = null;
        long imei = SdkPrefs.getUid(null);
        if (imei == 0) {
            Logger.debug(TAG, strings[54]);
        } else {
            String buStr = SdkPrefs.getToken(null);
            // The token is hashed first, then prefixed with the uid and hashed again, so the id
            // changes when either the uid or the token changes.
            buStr = imei + DeviceUtils2.hash(buStr);
            phone = DeviceUtils2.hash(buStr);
            if (!StringUtils.isEmpty(phone)) {
                unique = imei + "" + phone;
            }
        }

        return unique;
    }

    /**
     * Resolves host strings[55] only to check that DNS works. If the lookup throws, it falls back
     * to the stored base URL; otherwise it returns strings[56] + host + urlSuffix.
     */
    public static String getServerUrl(int type) {
        try {
            InetAddress.getByName(strings[55]);
        } catch (Exception e) {
            Logger.debug(TAG, strings[57], e);
            return getBaseUrl();
        }

        return strings[56] + strings[55] + urlSuffix;
    }

    /**
     * An empty input leaves baseUrl unchanged and returns "". Otherwise the prefix and suffix are
     * added only where they are missing, so normalizing the same value twice gives the same
     * result.
     */
    public static String setBaseUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            Logger.warn(TAG, strings[59]);
            return "";
        } else {
            if (!url.startsWith(strings[60])) {
                url = strings[60] + url;
            }
            if (!url.endsWith(urlSuffix)) {
                url = url + urlSuffix;
            }

            baseUrl = url;
            Logger.verbose(TAG, strings[58] + baseUrl);
        }

        return baseUrl;
    }

    /**
     * Encodes the string's bytes in the platform default charset as URL-safe Base64 without line
     * breaks; returns null if encoding throws, for example when logs is null.
     */
    public static String base64Encode(String logs) {
        String result = null;
        try {
            result = Base64.encodeToString(logs.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.error(strings[29], strings[28]);
        }

        return result;
    }

    /**
     * Compresses the string's bytes in charset strings[34] and turns the gzip bytes into text
     * through DeviceUtils2.encodeBytes; returns null when either exception is caught.
     */
    private static String gzipEncode(String str) {
        String result = null;
        try {
            final byte[] bytes = str.getBytes(strings[34]);
            ByteArrayOutputStream store = new ByteArrayOutputStream();
            GZIPOutputStream gzipStream = new GZIPOutputStream(store);
            gzipStream.write(bytes);
            // Closing the gzip stream before reading the buffer writes the trailer; reading first
            // would give truncated gzip data.
            gzipStream.close();
            byte[] data = store.toByteArray();
            store.close();
            result = DeviceUtils2.encodeBytes(data);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the uid followed by a hash over the uid, the hashed token and the gzip text of logs.
     * Returns null for empty logs, a uid of 0 or an empty hash.
     */
    public static String buildSignedPayload(String logs, int type) {
        String result = null;

        if (StringUtils.isEmpty(logs)) {
            Logger.debug(TAG, strings[64]);
            return result;
        }

        final String gzipLog = ReportCache.gzipEncode(logs);

        long imei = SdkPrefs.getUid(null);
        if (imei == 0) {
            Logger.debug(TAG, strings[63]);
        } else {
            String buStr = SdkPrefs.getToken(null);
            buStr = imei + DeviceUtils2.hash(buStr) + gzipLog;
            buStr = DeviceUtils2.hash(buStr);
            if (!StringUtils.isEmpty(buStr)) {
                result = imei + "" + buStr;
            }
        }

        return result;
    }

    /**
     * Maps a data tag to a file name: strings[13] gives strings[16], any other non-empty tag gives
     * strings[15], and an empty or null tag gives null.
     */
    private static String getCacheFileName(String tag) {
        String fileName;

        if (StringUtils.isEmpty(tag)) {
            Logger.debug(TAG, strings[14]);
            fileName = null;
        } else {
            if (tag.equals(strings[13])) {
                fileName = strings[16];
            } else {
                fileName = strings[15];
            }
        }

        return fileName;
    }

    /**
     * Swallows the IOException from close so it can run in finally blocks without replacing the
     * method's own result.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Drops the in-memory cache, then overwrites the cache file with empty content. Only if that
     * write fails does it try to delete the file through context.deleteFile.
     */
    private static void clearCache(Context context) {
        cache = null;
        boolean isClear = writeCacheFile(context, strings[13], null);
        if (!isClear) {
            try {
                boolean isDeleted = context.deleteFile(getCacheFileName(strings[13]));
                if (isDeleted) {
                    Logger.error(TAG, strings[52] + getCacheFileName(strings[13]));
                }
            } catch (IllegalArgumentException e) {
                Logger.error(TAG, strings[53] + e.getMessage());
            } catch (Exception e) {
                Logger.error(TAG, strings[53] + e.getMessage());
            }
        }
    }

    /**
     * Adds identity fields to report in place and returns true only when both a nonzero uid and an
     * app key are present. A missing pro app key or build tag is only logged. Keys written before
     * a failure stay in the object.
     */
    private static boolean fillReportFields(JSONObject report, Context context)
            throws JSONException {
        boolean isSucceed = false;

        report.put(strings[9], "");
        long imei = SdkPrefs.getUid(context);
        if (imei == 0) {
            Logger.error(TAG, strings[5]);
        } else {
            report.put(strings[1], imei);
            String appkey = DeviceUtils2.getAppKey(context);
            if (StringUtils.isEmpty(appkey)) {
                Logger.error(TAG, strings[10]);
            } else {
                report.put(strings[6], appkey);
                // SdkConfig.fillReport adds further fields to the same object; the result is not
                // checked here.
                SdkConfig.getInstance().fillReport(report);
                report.put(strings[4], strings[7]);

                String pro_appkey = SdkPrefs.getProAppKey("");
                if (!StringUtils.isEmpty(pro_appkey)) {
                    report.put(strings[8], pro_appkey);
                } else {
                    Logger.notice(TAG, strings[2]);
                }

                if (!StringUtils.isEmpty(CoreGlobal.buildTag)) {
                    report.put(strings[3], CoreGlobal.buildTag);
                } else {
                    Logger.notice(TAG, strings[0]);
                }
                isSucceed = true;
            }
        }
        return isSucceed;
    }

    /**
     * Drops a finished chunk from chunks and rewrites the cache from the logs of the remaining
     * chunks. With exactly one chunk left the whole cache is cleared instead. With no chunks, or a
     * null curChunk, nothing happens. The passed list is changed in place.
     */
    static void removeChunk(Context context, JSONObject cache,
                            JSONArray curChunk, ArrayList<JSONArray> chunks) {
        if (chunks.size() == 1) {
            clearCache(context);
        } else if (curChunk != null && chunks.size() > 1) {
            // Removal matches by equals, so curChunk must be one of the array objects held in this
            // list.
            chunks.remove(curChunk);
            JSONArray chunkJson = new JSONArray();
            for (int i = 0; i < chunks.size(); i++) {
                JSONArray arr = chunks.get(i);
                for (int j = 0; j < arr.length(); j++) {
                    if (arr.optJSONObject(j) != null) {
                        chunkJson.put(arr.optJSONObject(j));
                    }
                }
            }
            try {
                // Replaces the log array of the passed object, which then becomes the shared
                // cache. Identity fields added for the upload stay in what is persisted.
                cache.put(strings[25], chunkJson);
            } catch (JSONException e) {
                // ignore
            }
            ReportCache.cache = cache;
            writeCacheFile(context, strings[13], cache);
        }
    }

    /**
     * Walks logs from last to first and groups items into chunks of at most 40960 bytes each, so
     * the newest items come first. Example: items of 30000, 20000 and 15000 bytes at indexes 0 to
     * 2 give chunk A = [15000, 20000] (35000 bytes); 30000 more would make 65000, so chunk B =
     * [30000]. Once the running total over all items exceeds 204800, the current item joins the
     * current chunk, that chunk is returned last, and older items are left out.
     */
    private static ArrayList<JSONArray> splitIntoChunks(JSONArray logs,
                                                        int totalSize) {
        ArrayList<JSONArray> chunks = new ArrayList<JSONArray>();
        JSONArray curChunk = new JSONArray();
        int size = 0;
        int chunkSize = 0;
        if (logs != null && logs.length() > 0) {
            for (int i = logs.length() - 1; i >= 0; i--) {
                JSONObject logItemJson = logs.optJSONObject(i);
                if (logItemJson != null) {
                    try {
                        // Size is the byte length of the item's JSON text in charset strings[34];
                        // an item that fails to encode is logged and skipped.
                        int itemSize = logItemJson.toString().getBytes(strings[34]).length;
                        size += itemSize;
                        if (size > 204800) {
                            curChunk.put(logItemJson); // 数据太大，直接作为一块
                            chunks.add(curChunk);
                            return chunks;
                        }
                        // If the very first item of a chunk alone exceeds 40960, the still-empty
                        // chunk is added before it; sendReports skips empty chunks.
                        if (chunkSize + itemSize > 40960) {
                            chunks.add(curChunk);
                            curChunk = new JSONArray();
                            curChunk.put(logItemJson);
                            chunkSize = itemSize;
                        } else {
                            chunkSize += itemSize;
                            curChunk.put(logItemJson);
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, e.getMessage());
                    }
                }
            }

            if (curChunk.length() > 0) {
                chunks.add(curChunk);
            }
        }
        return chunks;
    }

    /**
     * Flattens all chunks, including the one just attempted, back into one log array and persists
     * it, so a failed upload keeps everything for the next attempt. With no chunks it clears the
     * cache but then still writes the passed object with an empty array and sets it as the shared
     * cache again.
     */
    private static void mergeAndSave(Context context, JSONObject cache,
                                     ArrayList<JSONArray> chunks) {
        JSONArray chunkAry = new JSONArray();
        if (chunks.size() <= 0) {
            clearCache(context);
        } else {
            for (int i = 0; i < chunks.size(); i++) {
                JSONArray arr = chunks.get(i);
                for (int j = 0; j < arr.length(); j++) {
                    if (arr.optJSONObject(j) != null) {
                        chunkAry.put(arr.optJSONObject(j));
                    }
                }
            }
        }
        try {
            cache.put(strings[25], chunkAry);
        } catch (JSONException e) {
            // ignore
        }
        ReportCache.cache = cache;
        writeCacheFile(context, strings[13], cache);
    }

    /**
     * Makes the passed object the shared cache and persists it to the strings[13] file.
     */
    static void updateCache(Context context, JSONObject cache) {
        ReportCache.cache = cache;
        writeCacheFile(context, strings[13], cache);
    }

    /**
     * Makes room for size more bytes under a 204800-byte ceiling by dropping the oldest entries of
     * the cached log array; a size at or above the ceiling clears everything. Example: a
     * 200000-byte cache and size 10000 give nTrimSize 5200. With entries of 3000, 3000 and 4000
     * bytes, the first two are dropped (6000 bytes is at least 5200) and the third is kept.
     */
    public static void trimCache(Context context, int size) {
        if (ReportCache.cache == null) {
            return;
        }
        int nCurSize = 0;
        JSONObject cache = ReportCache.cache;

        if (size >= 204800) {
            // 比单次最大限制还要大
            clearCache(context);
        } else {
            try {
                // Measures the whole cache object, including non-log fields, in charset
                // strings[26]; if that charset is unsupported, nCurSize stays 0.
                nCurSize = cache.toString().getBytes(strings[26]).length;
            } catch (UnsupportedEncodingException e) {
            }

            int nTrimSize = nCurSize + size - 204800; // 需要 trim 的大小

            if (nTrimSize > 0) {
                nCurSize = 0;
                JSONArray ary = cache.optJSONArray(strings[25]);
                if (ary != null && ary.length() > 0) {
                    try {
                        JSONArray newAry = new JSONArray();
                        for (int i = 0; i < ary.length(); i++) {
                            JSONObject one = ary.getJSONObject(i);
                            if (one == null) {
                                continue;
                            }
                            // nCurSize here counts the bytes of entries already passed, so an
                            // entry is kept only once the dropped bytes reach nTrimSize.
                            if (nCurSize >= nTrimSize) {
                                newAry.put(one);
                            }
                            nCurSize += one.toString().getBytes(strings[26]).length;
                        }

                        if (newAry.length() > 0) {
                            cache.put(strings[25], newAry);
                        } else {
                            // When every entry was dropped, the cache becomes null and
                            // writeCacheFile then writes empty content.
                            cache = null;
                        }

                        ReportCache.cache = cache;
                        writeCacheFile(context, strings[13], cache);
                    } catch (JSONException e) {
                    } catch (UnsupportedEncodingException e) {
                    }
                }
            }
        }
    }

    /**
     * Empties the strings[11] file, clears the cache, then empties the strings[13] file again.
     */
    public static void reset(Context context) {
        Logger.debug(TAG, strings[12]);
        writeCacheFile(context, strings[11], null);
        clearCache(context);
        writeCacheFile(context, strings[13], null);
    }

    /**
     * Sends logs right away on the calling thread, without the executor, cache or chunking. The
     * callback gets 0 only for status 200 and -1 for every other outcome, including bad input and
     * missing identity fields.
     */
    public static void saveReportsWithCallback(final Context context,
                                               final JSONArray logs, final ReportCallback callback) {
        Logger.verbose(TAG, strings[49]);

        JSONObject report = new JSONObject();
        // Never changed, so every early failure reports -1.
        int resultCode = -1;

        if ((context == null) || (logs == null) || (logs.length() <= 0)) {
            Logger.warn(TAG, strings[50] + context + strings[51] + logs);

            if (callback != null) {
                callback.onResult(-1);
            }
            return;
        }

        String dev = "";
        try {
            // The size is used only for the debug message.
            int size = logs.toString().getBytes(strings[26]).length;
            dev = strings[19] + size;
            Logger.debug(TAG, dev);
        } catch (UnsupportedEncodingException e1) {
        }
        try {
            report.put(strings[25], logs);
        } catch (JSONException e) {
            Logger.debug(TAG, strings[22] + e);
            if (callback != null) {
                callback.onResult(resultCode);
            }
            return;
        }

        try {
            boolean isParamReady = fillReportFields(report, context);
            if (!isParamReady) {
                if (callback != null) {
                    callback.onResult(resultCode);
                }
                return;
            }
        } catch (Exception e) {
            Logger.debug(TAG, strings[20] + e);
            if (callback != null) {
                callback.onResult(resultCode);
            }
            return;
        }

        try {
            Logger.dump(TAG, strings[24] + report.toString(1));
        } catch (JSONException e) {
            Logger.dump(TAG, strings[24] + report.toString());
        }

        int status = ReportSender.send(context, report, true);

        if (callback != null) {
            callback.onResult(status == 200 ? 0 : -1);
        }
    }

    /**
     * Delegates with an empty tag.
     */
    public static void saveReports(Context context, JSONArray logs) {
        saveReports(context, logs, "");
    }

    /**
     * Drops a null context or empty logs with a debug log; otherwise it queues the work on the
     * single worker thread and returns at once.
     */
    public static void saveReports(Context context, JSONArray logs, String tag) {
        if (context == null) {
            Logger.debug(TAG, strings[61]);
            return;
        } else if (logs == null || logs.length() <= 0) {
            Logger.debug(TAG, strings[62]);
            return;
        }
        executor.execute(new ReportTask(context, logs, tag));
    }

    /**
     * Wraps one record in an array and queues it with an empty tag.
     */
    public static void saveReport(Context context, JSONObject logItemJson) {
        JSONArray logsAry = new JSONArray();
        logsAry.put(logItemJson);
        ReportCache.saveReports(context, logsAry, "");
    }

    /**
     * Same as saveReport, but passes tag through to the queued task.
     */
    public static void saveReportWithTag(Context context, JSONObject logItemJson, String tag) {
        JSONArray logsAry = new JSONArray();
        logsAry.put(logItemJson);
        ReportCache.saveReports(context, logsAry, tag);
    }

    // Appends the logs to the cache and, when online, uploads the cache in chunks
    static void sendReports(Context context, JSONArray logs, String tag) {
        String cacheName = strings[13];
        // Loads from file only while the field is null; after that the field is what gets written
        // back to the file.
        if (ReportCache.cache == null) {
            ReportCache.cache = readCacheFile(context, cacheName);
        }
        JSONObject cache = ReportCache.cache;
        if (cache == null) {
            cache = new JSONObject();
        }
        // New logs are appended to the cached array in place, so the shared cache object holds
        // them before any upload.
        JSONArray allLogs = cache.optJSONArray(strings[25]);
        if (allLogs == null) {
            allLogs = new JSONArray();
        }
        try {
            if (logs != null && logs.length() > 0) {
                for (int i = 0; i < logs.length(); i++) {
                    allLogs.put(logs.get(i));
                }
            }
            // Offline: persist the combined logs and stop; a later call uploads them.
            if (!DeviceUtils2.isNetworkConnected(context)) {
                cache.put(strings[25], allLogs);
                writeCacheFile(context, strings[13], cache);
                return;
            }
        } catch (JSONException e) {
        }
        if (allLogs.length() > 0) {
            // Each chunk is sent by making it the log array of the same cache object, filling
            // identity fields and posting that whole object.
            ArrayList<JSONArray> chunks = splitIntoChunks(allLogs, 40960);
            // Tracks chunks not yet confirmed, so removeChunk and mergeAndSave can rebuild the
            // persisted log array from them.
            ArrayList<JSONArray> remaining = new ArrayList<JSONArray>();
            remaining.addAll(chunks);
            try {
                Logger.debug(TAG, strings[19] + allLogs.toString().getBytes(strings[26]).length);
            } catch (UnsupportedEncodingException e) {
            }
            Logger.debug(TAG, strings[18] + chunks.size() + strings[27]);
            boolean stop = false;
            for (int i = 0; i < chunks.size(); i++) {
                JSONArray chunk = chunks.get(i);
                // Only a 401 sets stop; it is checked at the start of the next iteration.
                if (stop) {
                    return;
                }
                if (chunk.length() <= 0) {
                    remaining.remove(chunk);
                } else {
                    try {
                        cache.put(strings[25], chunk);
                    } catch (JSONException e) {
                        Logger.debug(TAG, strings[22] + e);
                        removeChunk(context, cache, chunk, remaining);
                        continue;
                    }
                    try {
                        // Without a uid or app key, the cache object is persisted as it stands,
                        // with this chunk as its log array, and the loop ends.
                        if (!fillReportFields(cache, context)) {
                            updateCache(context, cache);
                            return;
                        }
                    } catch (Exception e) {
                        Logger.debug(TAG, strings[20] + e);
                        updateCache(context, cache);
                        return;
                    }
                    if (cache != null) {
                        try {
                            Logger.dump(TAG, strings[24] + cache.toString(1));
                        } catch (JSONException e) {
                            Logger.dump(TAG, strings[24] + cache.toString());
                        }
                    }
                    int status = ReportSender.send(context, cache, true);
                    if (!TextUtils.isEmpty(tag) && tag.equals(SdkType.JANALYTICS.name())) {
                        Logger.info(TAG, tag + strings[23] + (status == 200 ? strings[17] : strings[21]));
                    }
                    // Status 200 and -2 to -5 discard the chunk. -1, 404, 429 and 500 write all
                    // remaining chunks back and go on to the next chunk. 401 wipes the cache and
                    // stops. Any other status leaves the file as it is and moves on.
                    switch (status) {
                        case -5:
                        case -4:
                        case -3:
                        case -2:
                            removeChunk(context, cache, chunk, remaining);
                            break;
                        case -1:
                        case 404:
                        case 429:
                        case 500:
                            mergeAndSave(context, cache, remaining);
                            break;
                        case 200:
                            removeChunk(context, cache, chunk, remaining);
                            break;
                        case 401:
                            clearCache(context);
                            stop = true;
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Serializes data, or "" when data is null, and overwrites the private file named dataType
     * while holding the lock; returns true only when the bytes were written. fileName is used only
     * in log messages.
     */
    public static boolean writeCacheFile(Context context, String dataType, JSONObject data) {
        String fileStr;

        if (StringUtils.isEmpty(dataType)) {
            Logger.debug(TAG, strings[14]);
            return false;
        }

        final String fileName = getCacheFileName(dataType);
        if (context == null) {
            Logger.debug(TAG, strings[43] + fileName);
            return false;
        }

        synchronized (lock) {
            fileStr = "";
            if (data != null) {
                fileStr = data.toString();
                // The verbose dump happens only for the strings[13] type.
                if (dataType.equals(strings[13])) {
                    try {
                        Logger.verbose(TAG, strings[47] + data.toString(1));
                    } catch (Exception e) {
                        Logger.debug(TAG, strings[46], e);
                    }
                }
            }
            FileOutputStream outputStream = null;
            try {
                // MODE_PRIVATE truncates any existing file, so each call replaces the whole
                // content instead of appending.
                outputStream = context.openFileOutput(dataType, Context.MODE_PRIVATE);
                outputStream.write(fileStr.getBytes(strings[34]));
                return true;
            } catch (UnsupportedEncodingException e) {
                Logger.debug(TAG, strings[36] + fileName + strings[41] + e.getMessage());
                return false;
            } catch (FileNotFoundException e) {
                Logger.debug(TAG, strings[39] + fileName + strings[45] + e.getMessage());
                return false;
            } catch (IOException e) {
                Logger.debug(TAG, strings[44] + fileName + strings[41] + e.getMessage());
                return false;
            } catch (NullPointerException e) {
                Logger.debug(TAG, strings[42] + fileName + strings[48] + e.getMessage());
                return false;
            } finally {
                closeQuietly(outputStream);
            }
        }
    }

    /**
     * Reads the private file named fileName in a single read and parses it as JSON. Returns null
     * for an empty name, a null context, a missing file, empty content, or IO and parse errors.
     */
    public static JSONObject readCacheFile(Context context, String fileName) {
        final JSONObject ret = null;
        if (fileName == null || fileName.length() <= 0) {
            Logger.debug(TAG, strings[35]);
            return ret;
        }

        final String logName = getCacheFileName(fileName);
        if (context == null) {
            Logger.debug(TAG, strings[37] + logName);
            return ret;
        }

        FileInputStream inputStream = null;
        try {
            inputStream = context.openFileInput(fileName);
            byte[] buffer = new byte[inputStream.available() + 1]; // read all in one shot
            inputStream.read(buffer);
            final String fileStr = new String(buffer, strings[34]);
            if (StringUtils.isEmpty(fileStr)) {
                Logger.debug(TAG, logName + strings[40]);
                return ret;
            }
            return new JSONObject(fileStr);
        } catch (FileNotFoundException e) {
            Logger.debug(TAG, strings[39] + logName + strings[30] + e.getMessage());
        } catch (UnsupportedEncodingException e) {
            Logger.debug(TAG, strings[36] + logName + strings[33] + e.getMessage());
        } catch (IOException e) {
            Logger.debug(TAG, strings[38] + logName + strings[33] + e.getMessage());
        } catch (JSONException e) {
            Logger.debug(TAG, strings[31] + logName + strings[32] + e.getMessage());
        } finally {
            closeQuietly(inputStream);
        }

        return ret;
    }

    /**
     * Refreshes baseUrl through getBaseUrl, then compares exactly; returns false if either side is
     * empty.
     */
    public static boolean isBaseUrl(String url) {
        baseUrl = getBaseUrl();
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(baseUrl)) {
            return false;
        } else {
            return url.equals(baseUrl);
        }
    }

    /**
     * Loads and normalizes the stored report URL only while baseUrl is empty; if the stored URL is
     * also empty, baseUrl stays empty and the next call tries again.
     */
    private static String getBaseUrl() {
        if (StringUtils.isEmpty(baseUrl)) {
            setBaseUrl(SdkPrefs.getReportUrl());
        }
        return baseUrl;
    }

    /**
     * Works like getServerUrl but uses the suffix from the argument, which hides the field. On DNS
     * failure it returns the base URL, which ends with the field's urlSuffix, not the argument.
     */
    public static String getHostUrl(String urlSuffix) {
        try {
            InetAddress.getByName(strings[55]);
        } catch (Exception e) {
            return getBaseUrl();
        }

        return strings[56] + strings[55] + urlSuffix;
    }

}
