/*
 * Treats null and a zero-length string as empty; a string of only whitespace counts as content.
 */
package cn.jiguang.util;

public final class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
