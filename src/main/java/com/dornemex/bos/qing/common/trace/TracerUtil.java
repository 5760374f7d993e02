package com.dornemex.bos.qing.common.trace;

/**
 * Request tracing. This server records no traces, so there are no spans to hand on.
 */
public class TracerUtil {

    public static Object getTraceSpans() {
        return null;
    }

    public static Object getCurrentTraceSpan() {
        return null;
    }
}
