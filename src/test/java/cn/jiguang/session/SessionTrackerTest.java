/*
 * Robolectric tests of SessionTracker's session and page tracking. Each test builds a fresh
 * tracker through its non-public no-argument constructor and drives the start, finish or suspend
 * calls with a plain activity. It then inspects the tracker's package-visible fields. Work the
 * tracker does on its own executor is awaited by polling every 50 ms up to 100 times, about five
 * seconds in total.
 */
package cn.jiguang.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import cn.jiguang.analytics.storage.PreferenceStore;

import java.lang.reflect.Constructor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionTrackerTest {
    /**
     * Built but never created; it serves as the context and, for unnamed sessions, as the page
     * whose class name gets recorded.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();

    private static SessionTracker newTracker() throws Exception {
        Constructor<SessionTracker> constructor = SessionTracker.class.getDeclaredConstructor();
        // setAccessible lets the test call the non-public constructor, which gives each test its
        // own tracker.
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    // The page is recorded at once; the stop report is built on the tracker's executor
    private static void assertPageStopped(SessionTracker tracker, String page) throws InterruptedException {
        assertEquals(1, tracker.pageRecords.size());
        assertEquals(page, tracker.pageRecords.get(0).name);
        for (int i = 0; i < 100 && tracker.report == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(tracker.report);
    }

    @Test
    public void startSessionOfRegisteredDeviceOpensSession() throws Exception {
        // Only this test stores a uid before starting; the other tests store none and check only
        // the page records.
        PreferenceStore.getInstance().putLong(activity, "uid", 7L);
        SessionTracker tracker = newTracker();
        tracker.startSession(activity);
        for (int i = 0; i < 100 && tracker.sessionId == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(tracker.sessionId);
    }

    @Test
    public void finishSessionRecordsActivityPage() throws Exception {
        SessionTracker tracker = newTracker();
        tracker.startSession(activity);
        tracker.finishSession(activity);
        assertPageStopped(tracker, Activity.class.getName());
    }

    @Test
    public void namedSessionRecordsNamedPage() throws Exception {
        SessionTracker tracker = newTracker();
        tracker.startNamedSession(activity, "pageA");
        tracker.finishNamedSession(activity, "pageA");
        assertPageStopped(tracker, "pageA");
    }

    @Test
    public void suspendSessionRecordsOpenPage() throws Exception {
        SessionTracker tracker = newTracker();
        tracker.startNamedSession(activity, "pageB");
        tracker.suspendSession(activity);
        assertPageStopped(tracker, "pageB");
    }
}
