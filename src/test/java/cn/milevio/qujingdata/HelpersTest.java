/*
 * Checks small helpers that need an Android context: hashing, date formatting, year and month list
 * parsing, shared preferences, the GPS check, the greenDAO session, dialog builders and the
 * JavaScript bridge. Robolectric builds a new application for each test, but static fields keep
 * their values from the previous one. Tests that touch static singletons therefore clear them
 * first through reflection with reset. Where a helper needs an activity, a real one is built as
 * its host.
 */
package cn.milevio.qujingdata;

import android.app.*;
import android.location.LocationManager;
import android.widget.TextView;

import com.afollestad.materialdialogs.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import cn.milevio.qujingdata.api.entity.*;
import cn.milevio.qujingdata.ui.activity.*;
import cn.milevio.qujingdata.ui.base.AppBase;
import cn.milevio.qujingdata.ui.base.SystemConfig;
import cn.milevio.qujingdata.ui.jsimp.JavaScriptManage;
import cn.milevio.qujingdata.utils.*;
import cn.milevio.qujingdata.widget.amap.LocationTask;
import cn.milevio.qujingdata.widget.greendao.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HelpersTest extends AppTestBase {

    /** Forgets the singleton that an earlier test's application made. */
    static void reset(Class<?> c, String... names) throws Exception {
        for (String name : names) {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /**
     * LocationActivity subclass that records the code passed to onFailedGet; it stays null until a
     * failure arrives, so the test can poll for it.
     */
    public static class Probe extends LocationActivity {
        Integer failed;

        @Override
        public void onFailedGet(int errorCode) {
            failed = errorCode;
        }
    }

    @Test
    public void locationActivityGetsLocationTaskAnswer() throws Exception {
        // Drops the cached LocationTask instance, so this activity does not reuse one from an
        // earlier test.
        reset(LocationTask.class, "instance");
        grantAll();
        final Probe a = Robolectric.buildActivity(Probe.class).setup().get();
        // No fix can be had here: the client answers with a failure code (12 under Robolectric).
        assertTrue(waitFor(() -> a.failed != null));
        // Only a positive code is required, not a particular value.
        assertTrue(a.failed > 0);
    }

    @Test
    public void leaderScreensOpenWithTheirLayouts() {
        // The two leader screens use different title view ids but must show the same title.
        Activity a = Robolectric.buildActivity(LeaderListActivity.class).setup().get();
        assertEquals("领导信息", ((TextView) a.findViewById(R.id.stats_select_leader_tv_title)).getText().toString());
        a = Robolectric.buildActivity(LeaderCateShowActivity.class).setup().get();
        assertEquals("领导信息", ((TextView) a.findViewById(R.id.stats_common_tv_title)).getText().toString());
    }

    @Test
    public void helpers() throws Exception {
        // Expected values are the lowercase hex digests of "abc" for each algorithm.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtils.MD5Encrypt("abc"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", HashUtils.SHA1Encrypt("abc"));
        String sha256 = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad";
        assertEquals(sha256, HashUtils.SHA256Encrypt("abc"));
        assertEquals(sha256, HashUtils.encrypt("abc", ""));
        // The algorithm name NONE yields null rather than a digest.
        assertNull(HashUtils.encrypt("abc", "NONE"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), DateTimeUtils.getDateTime("yyyy-MM-dd"));

        // getListEntity reads the year (or month) array of the JSON text, taking value as the id
        // and name as the name. A text without the array gives an empty list.
        CommonYearsEnttiy y = new CommonYearsEnttiy().getListEntity("{year:[{value:'2024',name:'2024年'}]}").get(0);
        assertEquals("2024/2024年", y.getId() + "/" + y.getName());
        CommonMonthEnttiy m = new CommonMonthEnttiy().getListEntity("{month:[{value:'6',name:'6月'}]}").get(0);
        assertEquals("6/6月", m.getId() + "/" + m.getName());
        assertTrue(new CommonYearsEnttiy().getListEntity("{}").isEmpty());
        assertTrue(new CommonMonthEnttiy().getListEntity("{}").isEmpty());

        Activity host = Robolectric.buildActivity(LeaderListActivity.class).setup().get();
        assertEquals("", SystemUtils.getSharedPreferences(host, "sizeindex"));
        // The value is written through SystemConfig with the application, then read back through
        // SystemUtils with the activity and through AppBase's old accessor. All three paths must
        // therefore share the same preferences.
        assertTrue(SystemConfig.setSharedPreferences(app(), "sizeindex", "1"));
        assertEquals("1", SystemUtils.getSharedPreferences(host, "sizeindex"));
        assertEquals("1", AppBase.getSharedPreferencesOld("sizeindex"));

        // GPS is switched off first so that isGPS is seen to follow the provider state; grantAll
        // switches it back on.
        shadowOf((LocationManager) app().getSystemService(Application.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertFalse(GpsUtils.isGPS(app()));
        grantAll();
        assertTrue(GpsUtils.isGPS(app()));

        // With both fields cleared, getSession opens this test's database. The call with false
        // must return the same session that the call with true made.
        reset(GreenDaoManger.class, "master", "session");
        DaoSession session = GreenDaoManger.getSession(app(), true);
        assertSame(session, GreenDaoManger.getSession(app(), false));
        // The new database starts with no menu rows, so one insert leaves exactly one.
        session.getMenuEntityDao().insert(new MenuEntity());
        assertEquals(1, session.getMenuEntityDao().loadAll().size());
    }

    @Test
    public void dialogsAndJavaScriptCalls() {
        Activity host = Robolectric.buildActivity(LeaderListActivity.class).setup().get();
        assertEquals(host.getString(R.string.msg_waiting),
                MaterialDialogUtils.getWaitDialog(host, "", true).getContentView().getText().toString());
        MaterialDialog d = MaterialDialogUtils.getMessageDialog(host, "已保存");
        assertTrue(d.isShowing());
        assertEquals("确定", d.getActionButton(DialogAction.POSITIVE).getText().toString());
        final boolean[] ok = new boolean[1];
        // The content is given as HTML and shown with its tags removed. The listener passed last
        // runs when the positive button is clicked.
        d = MaterialDialogUtils.getConfirmDialog(host, 0, "<b>删除</b>？", true, (dialog, which) -> ok[0] = true);
        assertEquals("删除？", d.getContentView().getText().toString());
        d.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(ok[0]);

        JavaScriptManage js = new JavaScriptManage(host, app());
        assertEquals("1.0", js.getSysVerSion());
        assertEquals("", js.getDeviceID());
        // Width and height come back as decimal strings of the host's display metrics.
        assertEquals(String.valueOf(host.getResources().getDisplayMetrics().widthPixels), js.getScreenWidth());
        assertEquals(String.valueOf(host.getResources().getDisplayMetrics().heightPixels), js.getScreenHeight());
        js.getToast("你好");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        // The two-argument showAlert builds an alert that cannot be cancelled. The five-argument
        // form labels the positive and negative buttons with the given texts.
        js.showAlert("提示", "内容");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("内容", shadowOf(alert).getMessage().toString());
        assertFalse(shadowOf(alert).isCancelable());
        js.showAlert("提示", "选择", "好", "不", 0);
        alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("好/不", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "/"
                + alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
    }
}
