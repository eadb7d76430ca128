/*
 * Intent action strings naming a notification's dismiss and click broadcasts.
 */
package cn.milevio.qujingdata.ui.pugnotification;

public class BroadcastActions {
    public static final String ACTION_PUGNOTIFICATION_DIMISS_INTENT = "br.com.goncalves.pugnotification.action.dismiss.intent";
    public static final String ACTION_PUGNOTIFICATION_CLICK_INTENT = "br.com.goncalves.pugnotification.action.click.intent";
}
