/*
 * Callback that turns the result set of DBQueryRunner.query into its return value.
 */
package com.dornemex.bos.qing.data.domain.source.db.query;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface ResultSetHandler<T> {
    T handle(ResultSet rs) throws SQLException;
}
