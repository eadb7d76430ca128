/*
 * Drives the feedback and change-password screens end to end against StatsServer, using a sign-in
 * token fetched directly through ReadyService. Each test builds its activity with Robolectric,
 * types into its fields and clicks through the main looper. It then polls with waitFor until the
 * network answer shows up as a dialog, toast, token change or started activity. reset clears the
 * default shared preferences and AppBase.token before every test, so the token and stored values
 * of one test do not carry into the next.
 */
package cn.milevio.qujingdata;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import cn.milevio.qujingdata.api.core.ReadyService;
import cn.milevio.qujingdata.ui.activity.FeedBackActivity;
import cn.milevio.qujingdata.ui.activity.LoginActivity;
import cn.milevio.qujingdata.ui.activity.SearchActivity;
import cn.milevio.qujingdata.ui.activity.UpdatePassWordActivity;
import cn.milevio.qujingdata.ui.base.AppBase;
import cn.milevio.qujingdata.utils.RetrofitUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Account: FeedBackActivity and UpdatePassWordActivity against the server stand-in (https). */
public class AccountTest extends AppTestBase {

    /**
     * Runs before each test. commit writes synchronously, so the cleared preferences are in place
     * before the activity under test reads them.
     */
    @Before
    public void reset() {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().clear().commit();
        AppBase.token = null;
    }

    /** A token from the stand-in, as LoginActivity gets it. */
    private static String login(String user, String pwd) throws Exception {
        // Calls login synchronously with execute on the test thread, so the token exists before
        // the activity starts. A refused login gives a null body, and the getToken call then
        // throws, failing the test here.
        return RetrofitUtils.getInstance(app(), "http://stats.example").create(ReadyService.class)
                .login(user, pwd, "QJTJ2017").execute().body().getToken();
    }

    private static void click(View v) {
        v.performClick();
        // In PAUSED looper mode, posted work waits until the main looper is idled. This runs what
        // the click queued before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Submits the text and closes the answer's dialog, whose title is returned. */
    private static String submitFeedback(String text) throws Exception {
        final FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.stats_feedback_et)).setText(text);
        click(a.findViewById(R.id.stats_feedback_btn_confirmpwd));
        // The progress dialog is the latest alert while the request runs. Polling until it is
        // replaced waits for the dialog that carries the server's answer.
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog);
            }
        }));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button of the answer dialog closes the screen. The title is still read
        // afterwards, from the dialog's shadow.
        click(d.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(a.isFinishing());
        return String.valueOf(shadowOf(d).getTitle());
    }

    @Test
    public void feedback() throws Exception {
        AppBase.token = login("admin", "123456");
        assertEquals("提交成功！", submitFeedback("希望增加月度数据"));
        // the server refuses an unknown sign
        AppBase.token = "expired";
        assertEquals("提交失败,请稍后重试！", submitFeedback("希望增加月度数据"));
        FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        click(a.findViewById(R.id.stats_feedback_btn_confirmpwd));
        // The toast for an empty field is read right after the click, with no waitFor, so it must
        // be shown on the main thread during the click.
        assertEquals("请输入意见反馈信息", ShadowToast.getTextOfLatestToast());
        click(a.findViewById(R.id.layout_search));
        assertEquals(SearchActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        click(a.findViewById(R.id.layout_back));
        assertTrue(a.isFinishing());
    }

    @Test
    public void changePassword() throws Exception {
        // The stored user name must appear in the screen's user-name view. PWD is expected to be
        // emptied after a successful change.
        AppBase.setSharedPreferences("USERNAME", "qilin");
        AppBase.setSharedPreferences("PWD", "qilin888");
        AppBase.token = login("qilin", "qilin888");
        UpdatePassWordActivity a = Robolectric.buildActivity(UpdatePassWordActivity.class).setup().get();
        assertEquals("qilin", ((TextView) a.findViewById(R.id.stats_updatepassword_tv_username)).getText().toString());
        EditText oldPwd = (EditText) a.findViewById(R.id.stats_updatepassword_edt_oldpwd);
        ((EditText) a.findViewById(R.id.stats_updatepassword_edt_newpwd)).setText("qilin999");
        // back with a new password typed asks first
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // This dialog is a support AlertDialog, not an android.app.AlertDialog, so it is fetched
        // through ShadowDialog and its message is found by walking its view tree.
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains("是否确认放弃修改密码？"));
        click(ask.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(a.isFinishing());
        // a wrong old password: the server's message
        oldPwd.setText("qilin000");
        click(a.findViewById(R.id.stats_updatepassword_btn_confirmpwd));
        // The wrong-password message comes in the server's answer, so the test polls for the
        // toast.
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "原密码不正确".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        oldPwd.setText("qilin888");
        click(a.findViewById(R.id.stats_updatepassword_btn_confirmpwd));
        // A successful change signs the user out: AppBase.token is emptied, the stored password is
        // cleared and LoginActivity is started.
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "".equals(AppBase.token);
            }
        }));
        assertEquals("", AppBase.getSharedPreferences("PWD"));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The server is started once per class, so it still holds the change, and the new password
        // now signs in.
        assertNotNull(login("qilin", "qilin999"));
    }
}
