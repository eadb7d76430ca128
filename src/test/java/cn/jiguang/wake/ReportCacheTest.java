/*
 * Robolectric tests of ReportCache's static helpers: the unique id built from the stored uid and
 * token, URL-safe Base64, dropping the in-memory cache, and upload callbacks. The tests set the
 * static cache field and the preference values directly.
 */
package cn.jiguang.wake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import cn.jiguang.analytics.storage.PreferenceStore;
import cn.jiguang.util.DeviceUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportCacheTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void uniqueIdJoinsUidAndTokenHash() {
        PreferenceStore.getInstance().putLong(context, "uid", 42L);
        PreferenceStore.getInstance().putString(context, "token", "secret");
        // The token is hashed first, the uid is prefixed to that hash and the result is hashed
        // again, and then the uid is prefixed once more.
        assertEquals("42" + DeviceUtils2.hash("42" + DeviceUtils2.hash("secret")), ReportCache.getUniqueId());
    }

    @Test
    public void base64EncodeIsUrlSafe() {
        // The bytes 3F 3F 3E encode to Pz8+ in standard Base64; the URL-safe alphabet turns the
        // final + into -.
        assertEquals("Pz8-", ReportCache.base64Encode("??>"));
    }

    @Test
    public void trimCacheOverLimitAndResetDropTheCache() {
        ReportCache.cache = new JSONObject();
        // Trimming with this size argument is expected to drop the whole cache rather than shrink
        // it.
        ReportCache.trimCache(context, 204800);
        assertNull(ReportCache.cache);
        ReportCache.cache = new JSONObject();
        ReportCache.reset(context);
        assertNull(ReportCache.cache);
    }

    @Test
    public void unregisteredUploadReportsFailureToCallback() throws Exception {
        final List<Integer> results = new ArrayList<Integer>();
        ReportCallback callback = new ReportCallback() {
            @Override
            public void onResult(int result) {
                results.add(result);
            }
        };
        // An empty batch and a one-report batch are both expected to fail with -1, each calling
        // back exactly once.
        ReportCache.saveReportsWithCallback(context, new JSONArray(), callback);
        ReportCache.saveReportsWithCallback(context, new JSONArray().put(new JSONObject().put("k", 1)), callback);
        assertEquals(2, results.size());
        assertEquals(-1, (int) results.get(0));
        assertEquals(-1, (int) results.get(1));
    }
}
