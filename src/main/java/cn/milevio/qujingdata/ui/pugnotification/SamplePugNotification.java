/*
 * Declares a public class with no fields or methods.
 */
package cn.milevio.qujingdata.ui.pugnotification;

public class SamplePugNotification {
}
