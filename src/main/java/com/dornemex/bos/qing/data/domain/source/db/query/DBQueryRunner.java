/*
 * Executes one parameterized query through a connection from IConnectionProvider and gives the
 * open ResultSet to a ResultSetHandler, whose result is returned. Connection, statement and result
 * set go to CloseUtil in the finally block on every path.
 */
package com.dornemex.bos.qing.data.domain.source.db.query;

import com.dornemex.bos.qing.data.domain.source.db.IConnectionProvider;
import com.dornemex.bos.qing.data.domain.source.db.util.SQLHelper;
import com.dornemex.bos.qing.data.exception.db.AbstractDBConnectException;
import com.dornemex.bos.qing.util.CloseUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Runs one query on a connection of the provider and closes everything afterwards. A connection
 * failure comes out as a SQLException whose cause is the AbstractDBConnectException
 * (AbstractDBSourceException.parseSQLException unwraps it).
 */
public class DBQueryRunner {
    private final IConnectionProvider connectionProvider;

    public DBQueryRunner(IConnectionProvider connectionProvider) {
        this.connectionProvider = connectionProvider;
    }

    public <T> T query(String sql, ResultSetHandler<T> handler, Object... params) throws SQLException {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = connectionProvider.prepareConn();
            ps = conn.prepareStatement(sql);
            // A null array, as in query(sql, h, (Object[]) null), binds nothing; params[0] goes to
            // placeholder 1, so two values fill the first and second ?.
            if (params != null) {
                for (int i = 0; i < params.length; i++) {
                    SQLHelper.setParams(ps, i + 1, params[i]);
                }
            }
            rs = ps.executeQuery();
            // The handler must read everything it needs here, since the finally block closes the
            // result set right after.
            return handler.handle(rs);
        } catch (AbstractDBConnectException e) {
            // Only connection failures are wrapped; SQLExceptions from preparing, running or
            // handling pass through unchanged.
            throw new SQLException(e.getMessage(), e);
        } finally {
            CloseUtil.close(conn, ps, rs);
        }
    }
}
