package com.dornemex.bos.qing.data.domain.source.db.handler;

import com.dornemex.bos.qing.data.domain.source.db.query.ResultSetHandler;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The VERSION column of the first row, "" when there is no row.
 */
public class VersionResultSetHandler implements ResultSetHandler<String> {
    @Override
    public String handle(ResultSet rs) throws SQLException {
        return rs.next() ? rs.getString("VERSION") : "";
    }
}
