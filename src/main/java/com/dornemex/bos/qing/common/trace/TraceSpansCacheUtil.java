package com.dornemex.bos.qing.common.trace;

/**
 * The trace tag of the current request. This server records no traces, so there is none.
 */
public class TraceSpansCacheUtil {

    public static String getTag() {
        return null;
    }
}
