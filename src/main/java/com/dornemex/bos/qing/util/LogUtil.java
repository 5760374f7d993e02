/*
 * Sends every message through one SLF4J logger with a fixed name, so each entry carries that name
 * whatever class logs it; only the error, warn and info levels exist.
 */
package com.dornemex.bos.qing.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger("com.dornemex.bos.qing");

    public static void error(String msg) {
        LOGGER.error(msg);
    }

    public static void error(String msg, Throwable t) {
        LOGGER.error(msg, t);
    }

    public static void warn(String msg) {
        LOGGER.warn(msg);
    }

    public static void info(String msg) {
        LOGGER.info(msg);
    }
}
