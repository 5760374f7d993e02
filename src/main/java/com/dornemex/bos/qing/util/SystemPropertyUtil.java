/*
 * Reads JVM System properties on every call with no caching, so a property set at runtime takes
 * effect on the next read.
 */
package com.dornemex.bos.qing.util;

/**
 * Settings are System properties. Tenant properties come from the host; here they read the same
 * System properties.
 */
public class SystemPropertyUtil {

    public static String getString(String key) {
        return System.getProperty(key);
    }

    public static String getString(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        String value = System.getProperty(key);
        if (StringUtils.isBlank(value)) {
            return defaultValue;
        }
        try {
            // The value is trimmed first, so " 42 " gives 42, while "4x" or a value outside int
            // range gives the default.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        String value = System.getProperty(key);
        // Only a blank value falls back to the default; parseBoolean is true just for "true" in
        // any letter case, so "yes" gives false.
        return StringUtils.isBlank(value) ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    public static String getTenantProperty(String key) {
        return getString(key);
    }

    public static boolean getTenantBoolean(String key, boolean defaultValue) {
        return getBoolean(key, defaultValue);
    }
}
