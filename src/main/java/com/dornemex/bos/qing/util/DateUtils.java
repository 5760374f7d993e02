/*
 * Formats dates as text in the JVM's default time zone; each call builds its own SimpleDateFormat,
 * so no formatter is shared between threads.
 */
package com.dornemex.bos.qing.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static String DateToString(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    public static String DateTimeToString(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    public static String currentFormatDate(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
