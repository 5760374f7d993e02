package com.dornemex.bos.qing.common;

/**
 * Localized texts. No language bundles ship, so the default text is returned.
 */
public class Messages {

    public static String getMLS(String key, String defaultText) {
        return defaultText;
    }
}
