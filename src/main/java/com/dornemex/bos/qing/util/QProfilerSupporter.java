package com.dornemex.bos.qing.util;

import com.dornemex.bos.qing.common.spi.IQProfilerSupporter;

public class QProfilerSupporter {

    /**
     * The profiler is supplied by the host; none is installed here.
     */
    public static IQProfilerSupporter getProfilerSupporter() {
        return null;
    }
}
