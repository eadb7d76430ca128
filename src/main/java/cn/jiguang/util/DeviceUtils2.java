/*
 * Gathers device and app facts for callers. Network state comes from the active NetworkInfo, ids
 * come from Settings.Secure or a UUID kept in PreferenceStore, and the app key comes from manifest
 * meta-data. Separate helpers turn strings into MD5 hex and bytes into single-line Base64. The
 * only state they share is the stored fallback id.
 */
package cn.jiguang.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Base64;

import cn.jiguang.analytics.storage.PreferenceStore;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public final class DeviceUtils2 {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // getActiveNetworkInfo yields null when no network is active, so being offline reads as
        // false instead of throwing.
        return info != null && info.isConnected();
    }

    // "WIFI" on wifi, else the mobile subtype (LTE, HSPA, EDGE, ...); empty when offline
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null) {
            return "";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? info.getTypeName() : info.getSubtypeName();
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // A random id made once and kept, for devices without a usable device id
    public static String getBackupId(Context context) {
        // A null default tells a missing key apart from a stored value. The first call generates
        // and stores a UUID, and later calls return that same string.
        String id = PreferenceStore.getInstance().getString(context, "backup_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            PreferenceStore.getInstance().putString(context, "backup_id", id);
        }
        return id;
    }

    public static String getAppKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Returns null when the manifest has no meta-data block or no such key.
            // Bundle.getString also gives null when the value stored under the key is not a
            // string.
            return info.metaData == null ? null : info.metaData.getString("JPUSH_APPKEY");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    // MD5 of the UTF-8 bytes, as 32 lower-case hex digits
    public static String hash(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte such as -1 into 255, so it prints as ff
                // instead of a sign-extended value. %02x pads small values, so 10 prints as 0a and
                // the digest always gives 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (java.io.UnsupportedEncodingException e) {
            return null;
        }
    }

    public static String encodeBytes(byte[] data) {
        // NO_WRAP leaves out the line breaks that the DEFAULT flag inserts every 76 output
        // characters.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
