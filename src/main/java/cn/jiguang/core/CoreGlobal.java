/*
 * Holds one public, mutable static string, buildTag, which starts as null.
 */
package cn.jiguang.core;

public final class CoreGlobal {
    public static String buildTag;
}
