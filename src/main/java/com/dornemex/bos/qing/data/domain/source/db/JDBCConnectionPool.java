/*
 * Holds the one process-wide keyed pool of JDBC connections. The static initializer builds it once
 * from qing.jdbcpool.config.* system properties, using the defaults shown, with
 * ConnectionKeyedPoolableObjectFactory behind it. Callers borrow with getConnectionFromPool and
 * must return with returnConnection under the same JDBCModel, because the pool groups connections
 * by that key through its equals and hashCode. checkDriver lets a caller verify a driver before
 * borrowing.
 */
package com.dornemex.bos.qing.data.domain.source.db;

import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.data.exception.db.DBConnectionOpenException;
import com.dornemex.bos.qing.data.exception.db.DBDriverException;
import com.dornemex.bos.qing.data.exception.db.DBDriverUnsupportedJDKVersionException;
import com.dornemex.bos.qing.util.SystemPropertyUtil;

import org.apache.commons.pool2.impl.GenericKeyedObjectPool;
import org.apache.commons.pool2.impl.GenericKeyedObjectPoolConfig;

public class JDBCConnectionPool{
	private static GenericKeyedObjectPool<JDBCModel, JDBCPooledConnection> pool;

    /**
     * maxTotal caps connections across all keys and maxTotalPerKey caps them within one key. With
     * the defaults, at most 500 / 100 = 5 models can each hold their full 100 at once.
     */
    private static int maxTotal = SystemPropertyUtil.getInt("qing.jdbcpool.config.maxTotal", 500);

    private static int maxTotalPerKey = SystemPropertyUtil.getInt("qing.jdbcpool.config.maxTotalPerKey", 100);

    private static int minIdle = SystemPropertyUtil.getInt("qing.jdbcpool.config.minIdle", 0);

    private static int maxIdle = SystemPropertyUtil.getInt("qing.jdbcpool.config.maxIdle", 15);

    private static int maxWait = SystemPropertyUtil.getInt("qing.jdbcpool.config.maxWait", 1000);

    private static int minEvictableIdleTimeMillis = SystemPropertyUtil.getInt("qing.jdbcpool.config.minEvictableIdleTimeMillis", 30000);

    private static int timeBetweenEvictionRunsMillis = SystemPropertyUtil.getInt("qing.jdbcpool.config.timeBetweenEvictionRunsMillis", 10000);

    /**
     * Integer.MAX_VALUE makes each eviction run examine every idle connection. With the defaults
     * the evictor runs every 10 s and drops connections idle for at least 30 s, down to minIdle
     * per key.
     */
    private static int numTestsPerEvictionRun = SystemPropertyUtil.getInt("qing.jdbcpool.config.numTestsPerEvictionRun", Integer.MAX_VALUE);

    /**
     * This value goes to setBlockWhenExhausted. With the default false, a borrow on an exhausted
     * key fails at once instead of waiting up to maxWait milliseconds.
     */
    private static boolean whenExhaustedAction = SystemPropertyUtil.getBoolean("qing.jdbcpool.config.whenExhaustedAction", false);

    private static boolean testOnBorrow = SystemPropertyUtil.getBoolean("qing.jdbcpool.config.testOnBorrow", false);

    private static boolean testOnReturn = SystemPropertyUtil.getBoolean("qing.jdbcpool.config.testOnReturn", false);

    private static boolean testWhileIdle = SystemPropertyUtil.getBoolean("qing.jdbcpool.config.testWhileIdle", false);
    
    static {
    	GenericKeyedObjectPoolConfig config = new GenericKeyedObjectPoolConfig();
    	config.setMaxTotal(maxTotal);
    	config.setMaxTotalPerKey(maxTotalPerKey);
    	config.setMinIdlePerKey(minIdle);
    	config.setMaxIdlePerKey(maxIdle);
    	config.setMaxWaitMillis(maxWait);
    	config.setMinEvictableIdleTimeMillis(minEvictableIdleTimeMillis);
    	config.setTimeBetweenEvictionRunsMillis(timeBetweenEvictionRunsMillis);
    	config.setNumTestsPerEvictionRun(numTestsPerEvictionRun);
    	config.setBlockWhenExhausted(whenExhaustedAction);
    	config.setTestOnBorrow(testOnBorrow);
    	config.setTestOnReturn(testOnReturn);
    	config.setTestWhileIdle(testWhileIdle);
    	
    	pool = new GenericKeyedObjectPool<JDBCModel, JDBCPooledConnection>(
                new ConnectionKeyedPoolableObjectFactory(), config);
    }
    
    private JDBCConnectionPool() {
    	
    }
    
    public static void checkDriver(JDBCModel jdbcModel) throws DBDriverException,  DBDriverUnsupportedJDKVersionException {
    	String driverClassName = jdbcModel.getDriverClassName();
        String connectUrl = jdbcModel.getConnectUrl();
        JDBCDriverManage.checkDriver(jdbcModel.getJdbcDriverKey(), driverClassName, connectUrl);
    }

    public static JDBCPooledConnection getConnectionFromPool(JDBCModel jdbcModel) throws AbstractQingException {
    	JDBCPooledConnection connection = null;
    	try {
    		connection = pool.borrowObject(jdbcModel);
    	} catch (Exception e) {
    		// Any exception from the pool, such as exhaustion, is rethrown as
    		// DBConnectionOpenException with the cause kept.
    		throw new DBConnectionOpenException(e, e.getMessage());
    	}
    	return connection;
    }
    
    /**
     * The key must equal the one used to borrow, or the pool cannot match the connection to its
     * entry.
     */
    public static void returnConnection(JDBCModel jdbcModel, JDBCPooledConnection connection) {
    	pool.returnObject(jdbcModel, connection);
    }
}
