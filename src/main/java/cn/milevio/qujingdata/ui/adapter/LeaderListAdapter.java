/*
 * Declares an adapter class that has no fields or methods.
 */
package cn.milevio.qujingdata.ui.adapter;

public class LeaderListAdapter {
}
