/*
 * Runs KSQL statements through JDBC: each call translates the text to the SQL Server dialect,
 * binds the positional parameters and executes it. Each operation first asks the transaction
 * manager for the thread's transaction connection. When there is one, it is reused and left open
 * for the manager to commit or roll back; otherwise a connection is opened for that call alone and
 * closed in finally. Both batch methods go through one private executeBatch that flushes every
 * batchSize rows.
 */
package com.dornemex.bos.qing.common.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import com.dornemex.bos.qing.util.CloseUtil;

import kd.bos.ksql.TransUtil;
import kd.bos.ksql.exception.SqlTranslateException;

/**
 * JDBC IDBExcuter. KSQL is translated for SQL Server (H2 runs in that mode). Inside a transaction of the given
 * JdbcTransactionManagement the statements use its connection; outside, each runs auto-committed on its own.
 */
public class JdbcDBExcuter implements IDBExcuter {

    /** KSQL target type of SQL Server. */
    private static final int KSQL_SQLSERVER = 3;

    /**
     * Supplies both the thread's transaction connection and new standalone connections.
     */
    private final JdbcTransactionManagement tx;

    public JdbcDBExcuter(JdbcTransactionManagement tx) {
        this.tx = tx;
    }

    @Override
    public <T> T query(String sql, Object[] params, ResultHandler<T> handler) throws SQLException {
        Connection txConn = tx.getTransactionConnection();
        // Only a connection opened here is closed below; the transaction's connection outlives
        // this call.
        Connection conn = txConn != null ? txConn : tx.openConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = prepare(conn, sql);
            bind(ps, params);
            rs = ps.executeQuery();
            // The handler must finish reading here, because the result set and statement are
            // closed in finally before the caller sees the value.
            return handler.handle(rs);
        } finally {
            CloseUtil.close(rs, ps);
            if (txConn == null) {
                CloseUtil.close(conn);
            }
        }
    }

    @Override
    public void execute(String sql, Object[] params) throws SQLException {
        Connection txConn = tx.getTransactionConnection();
        Connection conn = txConn != null ? txConn : tx.openConnection();
        PreparedStatement ps = null;
        try {
            ps = prepare(conn, sql);
            bind(ps, params);
            ps.execute();
        } finally {
            CloseUtil.close(ps);
            if (txConn == null) {
                CloseUtil.close(conn);
            }
        }
    }

    @Override
    public void executeBatch(String sql, List<Object[]> paramsList) throws SQLException {
        // Using the list size as the batch size sends all rows as one batch.
        executeBatch(sql, paramsList.toArray(new Object[0][]), paramsList.size());
    }

    @Override
    public void executeBatchInsert(String sql, List<List<Object>> paramsList, int batchSize) throws SQLException {
        // Each row list becomes an Object[] in the same order, so its values line up with the '?'
        // positions.
        Object[][] rows = new Object[paramsList.size()][];
        int i = 0;
        for (List<Object> row : paramsList) {
            rows[i++] = row.toArray();
        }
        executeBatch(sql, rows, batchSize);
    }

    @Override
    public String genStringId(String tableName) {
        // The table name is not used; every id is a random UUID string of 36 characters with
        // hyphens.
        return UUID.randomUUID().toString();
    }

    @Override
    public Object createSqlParameterBytes(byte[] bytes, int offset, int length) {
        // Copies only the given slice, e.g. offset 2 and length 3 of a 10-byte array give bytes 2
        // to 4; a slice running past the end is padded with zeros by copyOfRange.
        return Arrays.copyOfRange(bytes, offset, offset + length);
    }

    private void executeBatch(String sql, Object[][] rows, int batchSize) throws SQLException {
        // Returning on no rows also keeps the zero batch size that an empty list passes from
        // reaching the modulo below.
        if (rows.length == 0) {
            return;
        }
        Connection txConn = tx.getTransactionConnection();
        Connection conn = txConn != null ? txConn : tx.openConnection();
        PreparedStatement ps = null;
        try {
            ps = prepare(conn, sql);
            for (int i = 0; i < rows.length; i++) {
                bind(ps, rows[i]);
                ps.addBatch();
                // Flushes after every full group and after the last row; with 5 rows and batchSize
                // 2 it sends batches of 2, 2 and 1.
                if ((i + 1) % batchSize == 0 || i == rows.length - 1) {
                    ps.executeBatch();
                }
            }
        } finally {
            CloseUtil.close(ps);
            if (txConn == null) {
                CloseUtil.close(conn);
            }
        }
    }

    private static PreparedStatement prepare(Connection conn, String sql) throws SQLException {
        try {
            // The KSQL is translated on every call, before the statement is prepared.
            return conn.prepareStatement(TransUtil.translate(sql, KSQL_SQLSERVER));
        } catch (SqlTranslateException e) {
            // Translation failures become SQLException with the untranslated KSQL appended, so
            // callers handle one exception type.
            throw new SQLException(e.getMessage() + ": " + sql, e);
        }
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        // A null array binds nothing, for statements without '?'.
        if (params == null) {
            return;
        }
        for (int i = 0; i < params.length; i++) {
            Object param = params[i];
            // Any java.util.Date that is not a Timestamp, java.sql.Date included, is sent as a
            // Timestamp that keeps the time of day.
            if (param instanceof java.util.Date && !(param instanceof Timestamp)) {
                param = new Timestamp(((java.util.Date) param).getTime());
            }
            // JDBC parameter indexes start at 1.
            ps.setObject(i + 1, param);
        }
    }
}
