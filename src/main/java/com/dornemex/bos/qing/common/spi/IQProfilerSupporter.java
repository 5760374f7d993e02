package com.dornemex.bos.qing.common.spi;

import java.sql.PreparedStatement;

/**
 * A profiler that watches the statements run on data sources.
 */
public interface IQProfilerSupporter {

    /** A statement that runs through the given one and reports to the profiler. */
    PreparedStatement makeProxy(String sql, PreparedStatement preparedStatement);
}
