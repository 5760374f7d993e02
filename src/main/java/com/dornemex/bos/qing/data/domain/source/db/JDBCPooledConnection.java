/*
 * A failed open still yields a Connection object, and the failure shows only when that object is
 * used. Nearly every interface method goes through raw(), which returns the driver connection or
 * rethrows the stored error. commit and the two setClientInfo methods add their own checks. close
 * is the one path back to JDBCConnectionPool: it settles any open transaction first, then returns
 * the wrapper under its JDBCModel. All three fields are final, so a wrapper never switches between
 * the working and failed states.
 */
package com.dornemex.bos.qing.data.domain.source.db;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * The pool's connection. It delegates to the driver's connection; one that failed to open keeps
 * the error and throws it from every call. close() hands it back to the pool instead of closing
 * it, after rolling back a transaction the borrower left open.
 */
public class JDBCPooledConnection implements Connection {
    /**
     * The model the wrapper was opened for; close passes it to the pool together with the wrapper.
     */
    private final JDBCModel jdbcModel;
    /**
     * The driver connection; null when the wrapper was built from an open failure.
     */
    private final Connection rawConnection;
    /**
     * Set only by the second constructor; raw() rethrows this same exception object on every call,
     * so each caller sees the stack trace of the original open failure.
     */
    private final SQLException error;

    /**
     * Wraps a working connection; error stays null.
     */
    public JDBCPooledConnection(JDBCModel jdbcModel, Connection rawConnection) {
        this.jdbcModel = jdbcModel;
        this.rawConnection = rawConnection;
        this.error = null;
    }

    /**
     * Records an open failure; rawConnection stays null, so every call routed through raw() throws
     * this error.
     */
    public JDBCPooledConnection(JDBCModel jdbcModel, SQLException error) {
        this.jdbcModel = jdbcModel;
        this.rawConnection = null;
        this.error = error;
    }

    /**
     * Calls on the returned object skip the wrapper, so closing it closes the driver connection
     * rather than returning anything to the pool; it is null for a failed open.
     */
    public Connection getRawConnection() {
        return rawConnection;
    }

    /**
     * The state is decided by the null check on rawConnection, not by error.
     */
    private Connection raw() throws SQLException {
        if (rawConnection == null) {
            throw error;
        }
        return rawConnection;
    }

    @Override
    public void close() throws SQLException {
        try {
            // The rollback runs only on an open driver connection with autocommit off, so
            // uncommitted work left by one borrower is discarded before the connection goes back;
            // a failed wrapper skips it because rawConnection is null.
            if (rawConnection != null && !rawConnection.isClosed() && !rawConnection.getAutoCommit()) {
                rawConnection.rollback();
            }
        } finally {
            // The return sits in finally, so the wrapper goes back to the pool even when isClosed,
            // getAutoCommit or rollback throws; that SQLException still propagates after the
            // return.
            try {
                // Only IllegalStateException is swallowed; any other runtime exception from the
                // pool still escapes close.
                JDBCConnectionPool.returnConnection(jdbcModel, this);
            } catch (IllegalStateException e) {
                // already handed back
            }
        }
    }

    /**
     * Nothing to commit in autocommit mode, where drivers refuse the call.
     */
    @Override
    public void commit() throws SQLException {
        // raw() throws for a failed wrapper before rawConnection is used directly on the next
        // line; with autocommit on, the call returns without doing anything.
        if (!raw().getAutoCommit()) {
            rawConnection.commit();
        }
    }

    @Override
    public boolean isClosed() throws SQLException {
        // A failed wrapper throws its stored error here rather than answering true or false.
        return raw().isClosed();
    }

    @Override
    public Statement createStatement() throws SQLException {
        // Like the plain delegations below, this adds nothing beyond raw(): the statement comes
        // straight from the driver and is not wrapped.
        return raw().createStatement();
    }

    @Override
    public PreparedStatement prepareStatement(String p0) throws SQLException {
        return raw().prepareStatement(p0);
    }

    @Override
    public CallableStatement prepareCall(String p0) throws SQLException {
        return raw().prepareCall(p0);
    }

    @Override
    public String nativeSQL(String p0) throws SQLException {
        return raw().nativeSQL(p0);
    }

    @Override
    public void setAutoCommit(boolean p0) throws SQLException {
        // Passed straight through; close later reads this setting to decide whether to roll back.
        raw().setAutoCommit(p0);
    }

    @Override
    public boolean getAutoCommit() throws SQLException {
        return raw().getAutoCommit();
    }

    @Override
    public void rollback() throws SQLException {
        // Unlike commit, there is no autocommit check here, so the driver decides how to treat a
        // rollback in autocommit mode.
        raw().rollback();
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        return raw().getMetaData();
    }

    @Override
    public void setReadOnly(boolean p0) throws SQLException {
        raw().setReadOnly(p0);
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        return raw().isReadOnly();
    }

    @Override
    public void setCatalog(String p0) throws SQLException {
        raw().setCatalog(p0);
    }

    @Override
    public String getCatalog() throws SQLException {
        return raw().getCatalog();
    }

    @Override
    public void setTransactionIsolation(int p0) throws SQLException {
        raw().setTransactionIsolation(p0);
    }

    @Override
    public int getTransactionIsolation() throws SQLException {
        return raw().getTransactionIsolation();
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        return raw().getWarnings();
    }

    @Override
    public void clearWarnings() throws SQLException {
        raw().clearWarnings();
    }

    @Override
    public Statement createStatement(int p0, int p1) throws SQLException {
        return raw().createStatement(p0, p1);
    }

    @Override
    public PreparedStatement prepareStatement(String p0, int p1, int p2) throws SQLException {
        return raw().prepareStatement(p0, p1, p2);
    }

    @Override
    public CallableStatement prepareCall(String p0, int p1, int p2) throws SQLException {
        return raw().prepareCall(p0, p1, p2);
    }

    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        return raw().getTypeMap();
    }

    @Override
    public void setTypeMap(Map<String, Class<?>> p0) throws SQLException {
        raw().setTypeMap(p0);
    }

    @Override
    public void setHoldability(int p0) throws SQLException {
        raw().setHoldability(p0);
    }

    @Override
    public int getHoldability() throws SQLException {
        return raw().getHoldability();
    }

    @Override
    public Savepoint setSavepoint() throws SQLException {
        return raw().setSavepoint();
    }

    @Override
    public Savepoint setSavepoint(String p0) throws SQLException {
        return raw().setSavepoint(p0);
    }

    @Override
    public void rollback(Savepoint p0) throws SQLException {
        raw().rollback(p0);
    }

    @Override
    public void releaseSavepoint(Savepoint p0) throws SQLException {
        raw().releaseSavepoint(p0);
    }

    @Override
    public Statement createStatement(int p0, int p1, int p2) throws SQLException {
        return raw().createStatement(p0, p1, p2);
    }

    @Override
    public PreparedStatement prepareStatement(String p0, int p1, int p2, int p3) throws SQLException {
        return raw().prepareStatement(p0, p1, p2, p3);
    }

    @Override
    public CallableStatement prepareCall(String p0, int p1, int p2, int p3) throws SQLException {
        return raw().prepareCall(p0, p1, p2, p3);
    }

    @Override
    public PreparedStatement prepareStatement(String p0, int p1) throws SQLException {
        return raw().prepareStatement(p0, p1);
    }

    @Override
    public PreparedStatement prepareStatement(String p0, int[] p1) throws SQLException {
        return raw().prepareStatement(p0, p1);
    }

    @Override
    public PreparedStatement prepareStatement(String p0, String[] p1) throws SQLException {
        return raw().prepareStatement(p0, p1);
    }

    @Override
    public Clob createClob() throws SQLException {
        return raw().createClob();
    }

    @Override
    public Blob createBlob() throws SQLException {
        return raw().createBlob();
    }

    @Override
    public NClob createNClob() throws SQLException {
        return raw().createNClob();
    }

    @Override
    public SQLXML createSQLXML() throws SQLException {
        return raw().createSQLXML();
    }

    @Override
    public boolean isValid(int p0) throws SQLException {
        return raw().isValid(p0);
    }

    @Override
    public void setClientInfo(String p0, String p1) throws SQLClientInfoException {
        // setClientInfo may only throw SQLClientInfoException, so the stored error is wrapped: its
        // message becomes the reason, the error itself becomes the cause, and the
        // failed-properties map is null.
        if (rawConnection == null) {
            throw new SQLClientInfoException(error.getMessage(), null, error);
        }
        rawConnection.setClientInfo(p0, p1);
    }

    @Override
    public void setClientInfo(Properties p0) throws SQLClientInfoException {
        if (rawConnection == null) {
            // Same wrapping as the single-property form.
            throw new SQLClientInfoException(error.getMessage(), null, error);
        }
        rawConnection.setClientInfo(p0);
    }

    @Override
    public String getClientInfo(String p0) throws SQLException {
        return raw().getClientInfo(p0);
    }

    @Override
    public Properties getClientInfo() throws SQLException {
        return raw().getClientInfo();
    }

    @Override
    public Array createArrayOf(String p0, Object[] p1) throws SQLException {
        return raw().createArrayOf(p0, p1);
    }

    @Override
    public Struct createStruct(String p0, Object[] p1) throws SQLException {
        return raw().createStruct(p0, p1);
    }

    @Override
    public void setSchema(String p0) throws SQLException {
        raw().setSchema(p0);
    }

    @Override
    public String getSchema() throws SQLException {
        return raw().getSchema();
    }

    @Override
    public void abort(Executor p0) throws SQLException {
        // abort reaches only the driver connection; unlike close, it does not return this wrapper
        // to the pool.
        raw().abort(p0);
    }

    @Override
    public void setNetworkTimeout(Executor p0, int p1) throws SQLException {
        raw().setNetworkTimeout(p0, p1);
    }

    @Override
    public int getNetworkTimeout() throws SQLException {
        return raw().getNetworkTimeout();
    }

    @Override
    public <T> T unwrap(Class<T> p0) throws SQLException {
        // Unwrapping is answered by the driver connection alone, so a request for
        // JDBCPooledConnection itself is also left to the driver.
        return raw().unwrap(p0);
    }

    @Override
    public boolean isWrapperFor(Class<?> p0) throws SQLException {
        return raw().isWrapperFor(p0);
    }
}
