// Stand-in for the data-preparation module's string helper, of which the Oracle adapter calls isNotBlank.
package com.dornemex.bos.qing.dpp.utils;

public class StringUtils {
    private StringUtils() {
    }

    public static boolean isNotBlank(String text) {
        return text != null && !text.trim().isEmpty();
    }
}
