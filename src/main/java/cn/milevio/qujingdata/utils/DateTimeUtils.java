/*
 * Formats the current moment with a caller-supplied SimpleDateFormat pattern, using the default
 * locale and time zone.
 */
package cn.milevio.qujingdata.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期操作类
 *
 */

public abstract class DateTimeUtils {

    /**
     * 取得按格式化类型返回的日期时间
     *
     * @param format
     * @return
     */
    public static String getDateTime(String format) {
        SimpleDateFormat df = new SimpleDateFormat(format);
        return df.format(new Date());
    }

}
