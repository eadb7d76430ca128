/*
 * Follows the app from the splash through the system key and the user login to the main screen.
 * The splash compares the located area code with the one stored under "530300" and sends the user
 * to WelcomeActivity or SysLoginActivity. SysLoginActivity checks the key and stores it under
 * "KEY" before it moves to LoginActivity. LoginActivity and the auto-login screens then start
 * MainActivity and leave a token in AppBase. reset() clears both preference files and the token,
 * so each test starts a first run with nothing stored. The helpers idle the main looper after
 * clicks, so work posted by a click has run before the asserts.
 */
package cn.milevio.qujingdata;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.EditText;

import com.amap.api.location.AMapLocation;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import cn.milevio.qujingdata.ui.activity.*;
import cn.milevio.qujingdata.ui.base.AppBase;
import cn.milevio.qujingdata.widget.amap.LocationTask;
import cn.milevio.qujingdata.widget.greendao.MenuEntity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Start and sign-in, from the splash to the home screen. */
public class SignInTest extends AppTestBase {

    @Before
    public void reset() throws Exception {
        shutHttp(); // sign-in goes over https only
        // Clears the default preferences and the "is" file, so the "isfer" flag is absent and the
        // test runs as a first start.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().clear().commit();
        app().getSharedPreferences("is", 0).edit().clear().commit();
        AppBase.token = null;
    }

    /** The splash with permissions and GPS on; its location task gets a fix as the location client gives it. */
    private static BrandActivity brand(String adcode, String district) {
        // Permissions are granted before setup, so the splash does not ask for them and goes on to
        // locate.
        grantAll();
        BrandActivity a = Robolectric.buildActivity(BrandActivity.class).setup().get();
        AMapLocation fix = new AMapLocation("gps");
        fix.setAdCode(adcode);
        fix.setDistrict(district);
        // Hands the fix straight to the shared LocationTask, as the location client would report
        // it.
        LocationTask.getInstance(app()).onLocationChanged(fix);
        return a;
    }

    private static String started() {
        Intent i = shadowOf(app()).getNextStartedActivity();
        // Returns null when nothing more was started. This lets a test prove that a screen was
        // started only once.
        return i == null ? null : i.getComponent().getClassName();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static boolean toast(final String text) throws Exception {
        // Polls for the toast, since the answers to key and password checks arrive after the click
        // has returned.
        return waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void brandFirstRunStoresAreaAndGoesOnOnce() {
        // On a first run, the area code is stored under "530300" and the toast names the district.
        // WelcomeActivity is started exactly once, and the splash finishes.
        BrandActivity a = brand("530302", "麒麟区");
        assertEquals("530302", AppBase.getSharedPreferences("530300"));
        assertEquals("已为你定位到麒麟区", ShadowToast.getTextOfLatestToast());
        assertEquals(WelcomeActivity.class.getName(), started());
        assertNull(started());
        assertTrue(a.isFinishing());
    }

    @Test
    public void brandLaterRunComparesArea() {
        // An "isfer" of false marks a later run, and "530300" already holds an area to compare
        // against.
        app().getSharedPreferences("is", 0).edit().putBoolean("isfer", false).commit();
        AppBase.setSharedPreferences("530300", "530300");
        brand("530303", "沾益区"); // another area: offers to switch
        assertNull(started());
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(d.getWindow().getDecorView()).contains("沾益区"));
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals("530303", AppBase.getSharedPreferences("530300"));
        assertEquals(WelcomeActivity.class.getName(), started());
        // The same area starts WelcomeActivity only after a delay, so the looper is run 600 ms
        // ahead.
        brand("530303", "沾益区"); // the same area: goes on after a moment
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(WelcomeActivity.class.getName(), started());
        assertNull(started());
        // An empty area code skips WelcomeActivity and starts SysLoginActivity.
        brand("", ""); // no area code: to the system key
        assertEquals(SysLoginActivity.class.getName(), started());
    }

    @Test
    public void brandAsksPermissionsThenGps() {
        BrandActivity a = Robolectric.buildActivity(BrandActivity.class).setup().get();
        // Without permissions, setup asks for all five of them at once.
        assertEquals(5, shadowOf(a).getLastRequestedPermission().requestedPermissions.length);
        grantAll();
        // With GPS turned off the splash asks to turn it on. Declining still moves on to
        // WelcomeActivity.
        shadowOf((LocationManager) app().getSystemService(Activity.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Robolectric.buildActivity(BrandActivity.class).setup();
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(WelcomeActivity.class.getName(), started());

        // to the location settings, where the user turns GPS on: back here, it locates
        ActivityController<BrandActivity> c = Robolectric.buildActivity(BrandActivity.class).setup();
        // Accepting opens the location settings for a result. The pause and resume around the
        // result stand for the user's trip there and back.
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        shadowOf((LocationManager) app().getSystemService(Activity.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        c.pause();
        shadowOf(c.get()).receiveResult(settings, Activity.RESULT_CANCELED, null);
        c.resume();
        // Back from the settings with GPS on, the splash stays open and waits for a fix, which it
        // then handles as on a first run.
        assertFalse(c.get().isFinishing());
        AMapLocation fix = new AMapLocation("gps");
        fix.setAdCode("530302");
        LocationTask.getInstance(app()).onLocationChanged(fix);
        assertEquals("530302", AppBase.getSharedPreferences("530300"));
        assertEquals(WelcomeActivity.class.getName(), started());
    }

    @Test
    public void failedFixGoesOnToWelcomeThenSystemKey() throws Exception {
        HelpersTest.reset(LocationTask.class, "instance"); // a client of an earlier test may have lost its answer at that test's end
        grantAll(); // the launcher activity that the manifest names
        open(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        Intent next = nextStarted(); // no location service here: the client reports a failure
        assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        // Opening WelcomeActivity with no key stored leads on to SysLoginActivity.
        open(next);
        assertEquals(SysLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void systemKey() throws Exception {
        SysLoginActivity a = Robolectric.buildActivity(SysLoginActivity.class).setup().get();
        // An empty key gets the empty-input toast. The wrong key "nokey" gets the error toast once
        // the check has answered.
        click(a, R.id.btn_login);
        assertEquals(a.getString(R.string.msg_input_empty), ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_key, "nokey");
        click(a, R.id.btn_login);
        assertTrue(toast("系统标识不正确，请重新输入"));
        // Ticking remember and auto-verify stores "1" under USERKEY and AUTOVERIFICATION. The next
        // starts depend on both values.
        click(a, R.id.stats_syslogin_img_remember);
        click(a, R.id.stats_userlogin_img_auto);
        assertEquals("1", AppBase.getSharedPreferences("USERKEY"));
        assertEquals("1", AppBase.getSharedPreferences("AUTOVERIFICATION"));
        type(a, R.id.et_key, "QJTJ2017");
        click(a, R.id.btn_login);
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // A correct key is stored under "KEY" and leads to LoginActivity.
        assertEquals("QJTJ2017", AppBase.getSharedPreferences("KEY"));
        Robolectric.buildActivity(SysLoginActivity.class).setup(); // the next start verifies by itself
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        AppBase.setSharedPreferences("USERKEY", "0"); // not shown, still verified with the stored key
        a = Robolectric.buildActivity(SysLoginActivity.class).setup().get();
        // With USERKEY at "0" the field is left empty, yet the start still goes on to
        // LoginActivity.
        assertEquals("", ((EditText) a.findViewById(R.id.et_key)).getText().toString());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("QJTJ2017", AppBase.getSharedPreferences("KEY"));
    }

    @Test
    public void userLogin() throws Exception {
        AppBase.setSharedPreferences("KEY", "QJTJ2017");
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Empty fields get the empty-input toast, and a wrong password gets the error toast.
        click(a, R.id.btn_login);
        assertEquals(a.getString(R.string.msg_input_empty), ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_user, "qilin");
        type(a, R.id.et_pwd, "wrong");
        click(a, R.id.btn_login);
        assertTrue(toast("用户名或密码错误"));
        click(a, R.id.stats_userlogin_img_remember);
        click(a, R.id.stats_userlogin_img_auto);
        // The two boxes store "1" under AUTOLOGIN and TAG_AUTOENTER. A successful login then keeps
        // the password under "PWD".
        assertEquals("1", AppBase.getSharedPreferences("AUTOLOGIN"));
        assertEquals("1", AppBase.getSharedPreferences("TAG_AUTOENTER"));
        type(a, R.id.et_pwd, "qilin888");
        click(a, R.id.btn_login);
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // For this user, MainActivity receives isUrban "1".
        assertEquals("1", next.getStringExtra("isUrban"));
        assertEquals("qilin888", AppBase.getSharedPreferences("PWD"));
        AppBase.token = null; // the next start logs in by itself
        a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNotNull(AppBase.token);
        // A back press on LoginActivity clears KEY to "" and returns to SysLoginActivity.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(SysLoginActivity.class.getName(), started());
        assertEquals("", AppBase.getSharedPreferences("KEY"));
    }

    @Test
    public void loginKeepsThePasswordOnlyWhenAsked() throws Exception {
        AppBase.setSharedPreferences("KEY", "QJTJ2017");
        AppBase.setSharedPreferences("USERNAME", "qilin");
        AppBase.setSharedPreferences("PWD", "qilin888");
        AppBase.setSharedPreferences("TAG_AUTOENTER", "1"); // auto-login, password not shown
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The password field stays empty, yet the stored username and password still log in.
        assertEquals("", ((EditText) a.findViewById(R.id.et_pwd)).getText().toString());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("qilin", AppBase.getSharedPreferences("USERNAME"));
        assertEquals("qilin888", AppBase.getSharedPreferences("PWD"));

        AppBase.setSharedPreferences("TAG_AUTOENTER", "0");
        AppBase.setSharedPreferences("AUTOLOGIN", "1");
        a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With AUTOLOGIN at "1" the box shows ticked. After it is unticked, a successful login
        // stores an empty PWD.
        click(a, R.id.stats_userlogin_img_remember); // shown ticked: one tap unticks it
        assertEquals("0", AppBase.getSharedPreferences("AUTOLOGIN"));
        click(a, R.id.btn_login);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("", AppBase.getSharedPreferences("PWD"));
    }

    @Test
    public void autoLoginForToken() throws Exception {
        AppBase.setSharedPreferences("USERNAME", "admin");
        AppBase.setSharedPreferences("PWD", "123456");
        AppBase.setSharedPreferences("KEY", "qjdata");
        // Logs in from the stored username, password and key with no input, and MainActivity
        // receives isUrban "0".
        Robolectric.buildActivity(AutoLoginForTokenActivity.class).setup();
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0", next.getStringExtra("isUrban"));
        assertNotNull(AppBase.token);
    }

    @Test
    public void pushLoginOpensMenuPageWithToken() throws Exception {
        AppBase.setSharedPreferences("KEY", "QJTJ2017");
        AppBase.setSharedPreferences("AUTOLOGIN", "1"); // nothing stored to log in with: asks, sends nothing
        // The URL ends in "token=". After the login, the token is appended to it in the menu
        // handed to WebviewActivity.
        String url = "http://www.stats-portal.example/Home/Page/show?id=300&token=";
        Intent push = new Intent(app(), JPushLoginActivity.class).putExtra("url", url).putExtra("menu", new MenuEntity());
        JPushLoginActivity a = Robolectric.buildActivity(JPushLoginActivity.class, push).setup().get();
        // The dialog asks the user to confirm who they are before any request is sent.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请重新验证身份信息"));
        type(a, R.id.et_user, "admin");
        type(a, R.id.et_pwd, "123456");
        click(a, R.id.btn_login);
        Intent next = nextStarted();
        assertEquals(WebviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(url + AppBase.token, ((MenuEntity) next.getSerializableExtra("menu")).getUrl());
    }
}
