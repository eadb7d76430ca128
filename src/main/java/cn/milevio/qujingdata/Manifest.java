/*
 * Declares a custom permission name as a string constant.
 */
package cn.milevio.qujingdata;

public final class Manifest  {
  public static final class permission  {
    
    public static final String JPUSH_MESSAGE = "cn.qj.stats.app.ui.permission.JPUSH_MESSAGE";
  }
}
