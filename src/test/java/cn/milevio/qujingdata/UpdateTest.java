/*
 * Robolectric tests of the app's update flow: UpdateManager.checkUpdate offering a newer version
 * and downloading it through DownloadService, reporting the latest version or a network error, and
 * UpdataApk's prompt, whose cancel stores today's date and whose confirm installs the fetched apk.
 * Each test uses the FavActivity built in setUp as the dialog host. The dialogText helper waits
 * for a dialog newer than the one already shown and reads its text.
 */
package cn.milevio.qujingdata;

import android.app.*;
import android.content.*;
import android.os.*;

import com.afollestad.materialdialogs.*;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import cn.milevio.qujingdata.service.DownloadService;
import cn.milevio.qujingdata.ui.activity.FavActivity;
import cn.milevio.qujingdata.utils.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AppTestBase {
    /**
     * The first test asserts that this address reaches DownloadService unchanged, as the
     * download_url extra.
     */
    static final String APK = "http://www.stats-portal.example/Uploads/app/qujingdata.apk";
    Activity host;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it can host the dialogs
        // the update classes show.
        host = Robolectric.buildActivity(FavActivity.class).setup().get();
    }

    /** Waits for a dialog after the one now shown and answers its text. */
    private static String dialogText() throws Exception {
        // Taking the latest dialog first makes the wait end only on a dialog shown after this
        // call, so a dialog that is already open is not read by mistake.
        final Dialog before = ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        Dialog d = ShadowDialog.getLatestDialog();
        // The first test's prompt is a MaterialDialog and the last test's is an AlertDialog, so
        // the text is read from whichever of the two appeared.
        return d instanceof MaterialDialog ? ((MaterialDialog) d).getContentView().getText().toString()
                : shadowOf((AlertDialog) d).getMessage().toString();
    }

    @Test
    public void newerVersionIsDownloadedThroughDownloadService() throws Exception {
        Intent bind = new Intent(app(), DownloadService.class).putExtra("download_url", APK).putExtra("title", "1.1.0");
        DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder)
                Robolectric.buildService(DownloadService.class, bind).create().get().onBind(bind);
        final Object[] result = new Object[1];
        binder.addCallback(r -> result[0] = r);
        // Registering the real binder makes a bindService call for DownloadService connect to this
        // instance, whose callback fills result.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), DownloadService.class), binder);

        new UpdateManager(host, true).checkUpdate();
        assertTrue(dialogText().contains("新增县市区数据"));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button must start DownloadService with the same url and with the offered
        // version name as its title.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(APK, started.getStringExtra("download_url"));
        assertEquals("1.1.0", started.getStringExtra("title"));
        // The file comes through a later callback, so the test polls; its name is the title plus
        // ".apk", here 1.1.0.apk.
        assertTrue(waitFor(() -> result[0] instanceof File));
        assertTrue(((File) result[0]).getName().equals("1.1.0.apk") && ((File) result[0]).length() > 0);
    }

    @Test
    public void latestVersionAndNetworkFailureAreShown() throws Exception {
        shutHttp(); // update checks go over https only
        // An installed versionCode of 2 equals the offered 2, so the check must report that the
        // app is already the latest version.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 2;
        new UpdateManager(host, true).checkUpdate();
        assertEquals(host.getString(R.string.msg_version_latest), dialogText());
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 10;
        new UpdataApk(host, "1.0", 0).update(); // 10 is newer than the offered 2
        assertTrue(waitFor(() -> "程序已经是最新版本了".equals(ShadowToast.getTextOfLatestToast())));
        // With the server stopped, the check must show the network error; finally starts a new
        // server so the server field holds a running one even when the assertion fails.
        server.stop();
        try {
            new UpdateManager(host, true).checkUpdate();
            assertEquals(host.getString(R.string.msg_error_network), dialogText());
        } finally {
            server = stubserver.StatsServer.start();
        }
    }

    @Test
    public void updataApkOffersNewerVersionCancelStoresTimeConfirmInstalls() throws Exception {
        new UpdataApk(host, "1.0", 0).update();
        assertEquals("发现新版本,是否更新？", dialogText());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper lets work queued by the click finish before the stored time is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(SystemUtils.getSharedPreferences(host, "update_apk_time").startsWith(today));

        new UpdataApk(host, "1.0", 0).update();
        dialogText();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming saves the apk as qjstatus/temp.apk under the external files dir, then opens
        // it with ACTION_VIEW on a FileProvider content URI.
        Intent install = nextStarted();
        assertEquals("文件下载成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://cn.milevio.qujingdata.fileprovider/qjstatus/temp.apk", install.getDataString());
        assertTrue(new File(host.getExternalFilesDir(null), "qjstatus/temp.apk").length() > 0);
    }
}
