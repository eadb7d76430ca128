package cn.milevio.qujingdata;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.LooperMode;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StatsServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared set-up of the Robolectric tests: the server stand-in, and waiting on the app's main looper. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
    protected static StatsServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StatsServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Shuts the stand-in's http listener: only https reaches it until it is started again. */
    protected static void shutHttp() throws Exception {
        Field http = StatsServer.class.getDeclaredField("http");
        http.setAccessible(true);
        ((HttpServer) http.get(server)).stop(0);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Grants the app its permissions and turns GPS on, as a user would. */
    protected static void grantAll() {
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE);
        shadowOf((LocationManager) app().getSystemService(Application.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads), at most 15 s. */
    protected static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** Waits for the next activity that the app starts, or null. */
    protected static Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(app()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Opens the activity that an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** All the texts the view tree shows. */
    protected static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
