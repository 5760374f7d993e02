/*
 * Keeps one JDBC transaction per thread. The first beginRequired on a thread opens a connection
 * with auto-commit off, and each later call only raises the nesting depth. The end call that
 * brings the depth to zero commits or, after any markRollback, rolls back, then closes the
 * connection. JdbcDBExcuter takes the open connection from getTransactionConnection and opens
 * standalone ones with openConnection.
 */
package com.dornemex.bos.qing.common.dao;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import com.dornemex.bos.qing.common.exception.IntegratedRuntimeException;
import com.dornemex.bos.qing.util.CloseUtil;

/**
 * JDBC transactions on one connection bound to the thread, with REQUIRED nesting.
 */
public class JdbcTransactionManagement implements ITransactionManagement {

    /**
     * State of one thread's transaction; once any nested level sets rollbackOnly, it stays set
     * until the outermost end.
     */
    private static class Tx {
        private Connection conn;
        private int depth;
        private boolean rollbackOnly;
    }

    private final String jdbcUrl;
    private final ThreadLocal<Tx> current = new ThreadLocal<Tx>();

    public JdbcTransactionManagement(String jdbcUrl) {
        this.jdbcUrl = jdbcUrl;
    }

    @Override
    public void beginRequired() {
        Tx tx = current.get();
        if (tx == null) {
            tx = new Tx();
            try {
                tx.conn = openConnection();
                tx.conn.setAutoCommit(false);
            } catch (SQLException e) {
                // Closes a connection that opened but failed on setAutoCommit before raising the
                // error; the thread stays without a transaction.
                CloseUtil.close(tx.conn);
                throw new IntegratedRuntimeException(e);
            }
            current.set(tx);
        }
        // Counts every begin, the first included, so begins and ends must pair up.
        tx.depth++;
    }

    @Override
    public void markRollback() {
        Tx tx = current.get();
        if (tx != null) {
            tx.rollbackOnly = true;
        }
    }

    @Override
    public void end() {
        Tx tx = current.get();
        // Inner ends only decrement, e.g. two beginRequired calls need two end calls before the
        // commit.
        if (tx == null || --tx.depth > 0) {
            return;
        }
        // Unbinding before the commit means the thread can start a new transaction even if the
        // commit throws.
        current.remove();
        try {
            if (tx.rollbackOnly) {
                tx.conn.rollback();
            } else {
                tx.conn.commit();
            }
        } catch (SQLException e) {
            throw new IntegratedRuntimeException(e);
        } finally {
            CloseUtil.close(tx.conn);
        }
    }

    /**
     * The connection of the thread's open transaction, or null.
     */
    Connection getTransactionConnection() {
        Tx tx = current.get();
        return tx == null ? null : tx.conn;
    }

    Connection openConnection() throws SQLException {
        return DriverManager.getConnection(jdbcUrl);
    }
}
