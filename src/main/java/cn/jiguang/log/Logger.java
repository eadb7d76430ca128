/*
 * Static wrappers over android.util.Log that pass the tag, message and optional throwable straight
 * through. Each method makes one Log call at a fixed priority.
 */
package cn.jiguang.log;

import android.util.Log;

public final class Logger {

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable t) {
        Log.d(tag, msg, t);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void info(String tag, String msg, Throwable t) {
        Log.i(tag, msg, t);
    }

    /**
     * Logs at the info priority, so its lines cannot be told apart from info() by level.
     */
    public static void notice(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    // Full report bodies, logged at the lowest level
    public static void dump(String tag, String msg) {
        Log.v(tag, msg);
    }
}
