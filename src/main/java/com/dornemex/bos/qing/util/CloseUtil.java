package com.dornemex.bos.qing.util;

public class CloseUtil {

    /**
     * Closes each non-null resource in turn; a failure is logged and the rest are still closed.
     */
    public static void close(AutoCloseable... closeables) {
        if (closeables == null) {
            return;
        }
        for (AutoCloseable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (Exception e) {
                    LogUtil.warn("close failed: " + e.getMessage());
                }
            }
        }
    }
}
