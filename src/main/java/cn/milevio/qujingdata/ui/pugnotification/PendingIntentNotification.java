/*
 * Single-method callback that returns a PendingIntent on request.
 */
package cn.milevio.qujingdata.ui.pugnotification;

import android.app.PendingIntent;

public interface PendingIntentNotification {
    public PendingIntent onSettingPendingIntent();
}
