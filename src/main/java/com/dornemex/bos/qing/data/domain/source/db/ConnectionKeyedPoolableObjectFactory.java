/*
 * Commons Pool factory that creates, activates, validates and destroys JDBC connections keyed by
 * JDBCModel for JDBCConnectionPool. Creation first tries the isolated driver loader from
 * JDBCDriverManage for the model's driver key, then falls back to drivers on the default class
 * loader. Destruction hands the raw connection back to JDBCDriverManage, so the per-key live count
 * follows what the pool holds. A failed connect is not thrown from create; it is stored in the
 * pooled object, which then has no raw connection and is skipped by activation and passed by
 * validation.
 */
package com.dornemex.bos.qing.data.domain.source.db;

import com.dornemex.bos.qing.util.LogUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.commons.pool2.BaseKeyedPooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;

class ConnectionKeyedPoolableObjectFactory extends
        BaseKeyedPooledObjectFactory<JDBCModel, JDBCPooledConnection> {

    @Override
    public JDBCPooledConnection create(final JDBCModel jdbcModel) throws Exception {
        JDBCPooledConnection jdbcConn;
        try {
            jdbcConn = createConnection(jdbcModel);
        } catch (SQLException e) {
            jdbcConn = new JDBCPooledConnection(jdbcModel, e);
        }
        return jdbcConn;
    }

    private JDBCPooledConnection createConnection(final JDBCModel jdbcModel)
            throws SQLException {
        String userName = jdbcModel.getUserName();
        Properties info = new Properties();
        // Null credentials are simply left out. The model's own properties are added afterwards,
        // so they override a user or password of the same name.
        if (userName != null) {
            info.put("user", userName);
        }
        String password = jdbcModel.getPassword();
        if (password != null) {
            info.put("password", password);
        }

        if (jdbcModel.getProperties() != null) {
            info.putAll(jdbcModel.getProperties());
        }

        String connectUrl = jdbcModel.getConnectUrl();
        
        String driverClassName = jdbcModel.getDriverClassName();
        String jdbcDriverKey = jdbcModel.getJdbcDriverKey();
        // Without a driver class name the isolated loader is skipped, and the URL alone picks a
        // driver from DriverManager.
        if (driverClassName != null) {
            JDBCDriverManage jdbcDriverManage = JDBCDriverManage.getOrCreateJDBCDriverManage(jdbcDriverKey);
            if (jdbcDriverManage != null) {
                try {
                    Connection connection = jdbcDriverManage.createConnection(driverClassName, connectUrl, info);
                    return new JDBCPooledConnection(jdbcModel, connection);
                } catch (Exception e) {
                    // Any failure with the isolated loader is only logged, and the code below
                    // retries the same URL through the default class loader.
                    LogUtil.warn(e.getMessage());
                }
            }
        }
        Connection connection = JDBCDriverManage.createConnectionByDefaultClassLoader(driverClassName, connectUrl, info);
        return new JDBCPooledConnection(jdbcModel, connection);
    }

    /**
     * Use the default PooledObject implementation.
     */
    @Override
    public PooledObject<JDBCPooledConnection> wrap(final JDBCPooledConnection jdbcPooledConnection) {
        return new DefaultPooledObject<JDBCPooledConnection> (jdbcPooledConnection);
    }

    /**
     * Releases the connection through {@link JDBCDriverManage}.
     */
    @Override
    public void destroyObject(final JDBCModel jdbcModel, 
    		final PooledObject<JDBCPooledConnection> connection) throws SQLException {
        // A null raw connection from a failed create still reaches releaseConnection, which then
        // only checks whether the key's loader can be unloaded.
        JDBCPooledConnection jdbcPooledConnection = (JDBCPooledConnection) connection.getObject();
        Connection rawConnection = jdbcPooledConnection.getRawConnection();
        String jdbcDriverKey = jdbcModel.getJdbcDriverKey();
        JDBCDriverManage.releaseConnection(rawConnection, jdbcDriverKey);
    }

    /**
     * Activates the connection.
     */
    @Override
    public void activateObject(
            final JDBCModel jdbcModel, final PooledObject<JDBCPooledConnection> connection) throws SQLException {
        JDBCPooledConnection jdbcPooledConnection = (JDBCPooledConnection) connection.getObject();
        if (jdbcPooledConnection.getRawConnection() == null) {
            return;
        }
        jdbcPooledConnection.clearWarnings();
    }


    /**
     * Validates the connection by checking whether it is closed and using {@link Connection#isValid(int)}.
     */
    @Override
    public boolean validateObject(final JDBCModel key, final PooledObject<JDBCPooledConnection> connection) {
    	JDBCPooledConnection jdbcPooledConnection = connection.getObject();
        if (jdbcPooledConnection.getRawConnection() == null) {
            return true;
        }
        try {
            if (jdbcPooledConnection.isClosed()) {
                return false;
            }

            // isValid waits up to 3 seconds. A SQLException from either check counts as invalid.
            if (!jdbcPooledConnection.isValid(3)/*timeout in seconds*/) {
                return false;
            }
            return true;
        } catch (SQLException e) {
        	LogUtil.error(e.getMessage(), e);
            return false;
        }
    }
}
