/*
 * Exposes helpers to page JavaScript in a WebView. Methods marked @JavascriptInterface return the
 * app version name and the screen size as strings, show toasts, and show modal alert dialogs. The
 * activity supplies window metrics and owns the dialogs, while context serves package lookups and
 * toasts. id is a plain holder with a getter and setter.
 */
package cn.milevio.qujingdata.ui.jsimp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class JavaScriptManage {

    private Activity ac;
    private Context context;
    private Intent i;
    private String id = "";

    public JavaScriptManage(Activity activity, Context context) {
        this.ac = activity;
        this.context = context;
        i = ac.getIntent();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The annotation sits before the Javadoc but still applies to the method. Without it, script
     * cannot call the method on API 17 and later.
     */
    @JavascriptInterface
    /**
     * 获得软件版本号
     */
    public String getSysVerSion() {
        PackageInfo pinfo;
        String version = "";
        try {
            // Looks up the app's own package. On NameNotFoundException, the trace is printed and
            // the initial "" is returned.
            pinfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            version = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    @JavascriptInterface
    /**
     * 获得设备编号
     */
    public String getDeviceID() {
        return "";
    }

    @JavascriptInterface
    /**
     * 显示消息
     */
    public void getToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    @JavascriptInterface
    /**
     * 获得屏幕高度
     */
    public String getScreenHeight() {
        // getMetrics fills dm with the display size in pixels. Concatenation with "" turns the int
        // into text, e.g. 1920 becomes "1920".
        DisplayMetrics dm = new DisplayMetrics();
        this.ac.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return "" + dm.heightPixels;
    }

    @JavascriptInterface
    /**
     * 获得屏幕宽度
     */
    public String getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        this.ac.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return "" + dm.widthPixels;
    }

    @JavascriptInterface
    /**
     * 警告框显示
     */
    public void showAlert(String title, String text) {
        // The builder takes the activity, not the plain context, because the dialog is attached to
        // that activity's window.
        AlertDialog.Builder alert = new AlertDialog.Builder(this.ac);
        alert.setTitle(title);
        alert.setMessage(text);
        alert.setCancelable(true);
        alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The dialog dismisses itself after a button click; this additionally closes the
                // activity's options menu.
                ac.closeOptionsMenu();
            }
        });
        // The last setCancelable call wins, so back presses and outside taps don't dismiss the
        // dialog and only its button closes it.
        alert.setCancelable(false);
        alert.show();
    }

    @JavascriptInterface
    /**
     * 弹出消息框
     *
     */
    public void showAlert(String Title, String Message, String OKString,
                          String CancelString, int SelectedPosition) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this.ac);
        alert.setTitle(Title);
        alert.setMessage(Message);
        alert.setCancelable(true);
        alert.setPositiveButton(OKString,
                new DialogInterface.OnClickListener() {
                    // Empty handler: the builder still dismisses the dialog after the click, so OK
                    // only closes it.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alert.setNegativeButton(CancelString,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel dismisses the dialog and also closes the activity's options menu.
                        ac.closeOptionsMenu();
                    }
                });
        // Overrides the earlier setCancelable(true), so only the two buttons close this dialog.
        alert.setCancelable(false);
        alert.show();
    }

}
