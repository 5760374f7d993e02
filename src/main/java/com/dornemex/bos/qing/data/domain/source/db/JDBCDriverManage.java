/*
 * Loads JDBC drivers from the jar files JDBCDriverConfig lists, giving each driver key its own
 * URLClassLoader, and opens connections through them. A static registry maps each key to one
 * manager, which getOrCreateJDBCDriverManage creates lazily. createConnection raises a
 * live-connection count; the static releaseConnection lowers it, closes the connection, and
 * unloads the manager and its loader once the count reaches zero. checkDriver falls back to
 * drivers visible to DriverManager when no isolated driver can be loaded.
 */
package com.dornemex.bos.qing.data.domain.source.db;

import com.dornemex.bos.qing.data.exception.db.DBDriverException;
import com.dornemex.bos.qing.data.exception.db.DBDriverUnsupportedJDKVersionException;
import com.dornemex.bos.qing.util.CloseUtil;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

public class JDBCDriverManage implements Closeable {
	/**
	 * Plain HashMap. It is changed only under the JDBCDriverManage class lock, in the constructor
	 * and in releaseConnection.
	 */
	private static final Map<String, JDBCDriverManage> JDBC_DRIVER_MANAGE = new HashMap<String, JDBCDriverManage>();
	
	private String jdbcDriverKey;
	private URLClassLoader urlClassLoader;
	private Map<String, Object> driverInstanceMap = new HashMap<String, Object>();
	private Map<String, Method> connectMethodMap = new HashMap<String, Method>();
	/**
	 * Counts connections opened through this loader and not yet released. When a release brings it
	 * to zero or below, the loader is unloaded.
	 */
	private AtomicInteger connectionCount = new AtomicInteger(0);
	
	private JDBCDriverManage(String jdbcDriverKey, URL[] urls) {
		this.jdbcDriverKey = jdbcDriverKey;
		this.urlClassLoader = new URLClassLoader(urls);
		// The constructor registers itself, so building a manager is how a key enters the
		// registry. It is only called from getOrCreateJDBCDriverManage under the class lock.
		JDBC_DRIVER_MANAGE.put(jdbcDriverKey, this);
	}
	
	private void init(String driverClassName) throws Exception {
		// Both caches are keyed by this manager's jdbcDriverKey, so each manager holds at most one
		// driver instance and one connect method. The driver is created with its no-arg
		// constructor and called through reflection on connect(String, Properties).
		Object driverInstance = driverInstanceMap.get(jdbcDriverKey);
		Method connectMethod = connectMethodMap.get(jdbcDriverKey);
		if (driverInstance == null || connectMethod == null) {
			Class driverClass = urlClassLoader.loadClass(driverClassName);
			Constructor driverConstructor = driverClass.getConstructor(new Class[]{});
			driverInstance = driverConstructor.newInstance();
			driverInstanceMap.put(jdbcDriverKey, driverInstance);
        	
			connectMethod = driverClass.getMethod("connect", String.class, Properties.class);
			connectMethodMap.put(jdbcDriverKey, connectMethod);
        } 
	}
	
	public boolean checkDriver(String driverClassName) {
		try {
			// The class lock guards the plain HashMaps that createConnection also reads and fills.
			synchronized (JDBCDriverManage.class) {
				init(driverClassName);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	public Connection createConnection(String driverClassName, String connectUrl, Properties info) throws Exception {
		Object driverInstance = null;
		Method connectMethod = null;
		JDBCDriverManage current;
		synchronized (JDBCDriverManage.class) {
			// An instance unloaded after lookup hands the request to the one now registered for the key.
			current = getOrCreateJDBCDriverManage(jdbcDriverKey);
			if (current == null || current == this) {
				init(driverClassName);
				driverInstance = driverInstanceMap.get(jdbcDriverKey);
				connectMethod = connectMethodMap.get(jdbcDriverKey);
				// Counted before connecting so a concurrent release does not close the loader in use.
				connectionCount.incrementAndGet();
			}
		}
		if (current != null && current != this) {
			// Forwarding happens outside the lock, because the recursive call takes it again.
			return current.createConnection(driverClassName, connectUrl, info);
		}
		Connection connection = null;
		try {
			// A JDBC driver's connect returns null when it does not accept the URL, and the
			// finally block then gives the count back.
			connection = (Connection) connectMethod.invoke(driverInstance,connectUrl, info);
		} finally {
			// An exception or a null connection gives the count back.
			if (connection == null) {
				connectionCount.decrementAndGet();
			}
		}
		return connection;
	}
	
	/**
	 * Example: with a count of 2, releasing one connection leaves 1 and keeps the loader.
	 * Releasing the next brings it to 0, which removes and closes the manager. A null connection
	 * only reads the count, so an idle manager is unloaded at once.
	 */
	private void releaseConnection(Connection connection) {
		int count = 0;
		if (connection != null) {
			count = connectionCount.decrementAndGet();
		} else {
			count = connectionCount.get();
		}
		// 没有存活连接时卸载该驱动的类加载器
		if (count <= 0) {
			JDBC_DRIVER_MANAGE.remove(jdbcDriverKey);
			CloseUtil.close(this);
		}
	}
	
	@Override
	public void close() throws IOException {
		// After this, the loader can no longer load classes, so the manager must not be used for
		// new connections.
		driverInstanceMap.clear();
		connectMethodMap.clear();
		urlClassLoader.close();
	}

	/**
	 * 连接内置驱动
	 */
	public static Connection createConnectionByDefaultClassLoader(String driverClassName, String connectUrl, Properties info) throws SQLException {
		// Class.forName runs the driver's static initializer, which by the JDBC convention
		// registers it with DriverManager. getDriver then throws SQLException if no registered
		// driver accepts the URL.
		if (driverClassName != null) {
            try {
                Class.forName(driverClassName);
            } catch (Exception e) {
                throw new SQLException(e.getMessage(), e);
            }
        }
        Driver driver = DriverManager.getDriver(connectUrl);
        return driver.connect(connectUrl, info);
	}
	
	/**
	 * Returns null for a null key or for a key that no config lists jars for.
	 */
	public static synchronized JDBCDriverManage getOrCreateJDBCDriverManage(String jdbcDriverKey) {
		JDBCDriverManage jdbcDriverManage = null;
		if (jdbcDriverKey != null) {
			jdbcDriverManage = JDBC_DRIVER_MANAGE.get(jdbcDriverKey);
			if (jdbcDriverManage == null) {
				synchronized (JDBCDriverManage.class) {
					jdbcDriverManage = JDBC_DRIVER_MANAGE.get(jdbcDriverKey);
					if (jdbcDriverManage == null) {
						URL[] urls = JDBCDriverConfig.getJDBCDriverJarFiles(jdbcDriverKey);
						if (urls != null) {
							jdbcDriverManage = new JDBCDriverManage(jdbcDriverKey, urls);
						}
					}
				}
			}
		}
		return jdbcDriverManage;
	}
	
	/**
	 * The connection is closed whether or not a manager exists for the key.
	 */
	public static void releaseConnection(Connection connection, String jdbcDriverKey) {
		if (jdbcDriverKey != null) {
			synchronized (JDBCDriverManage.class) {
				JDBCDriverManage jdbcDriverManage = JDBC_DRIVER_MANAGE.get(jdbcDriverKey);
				if (jdbcDriverManage != null) {
					jdbcDriverManage.releaseConnection(connection);
				}
			}
		}
		CloseUtil.close(connection);
	}
	
	public static void checkDriver(String jdbcDriverKey, String driverClassName,
			String connectUrl) throws DBDriverException, DBDriverUnsupportedJDKVersionException {
		boolean isCheckDriver = false;
		if (jdbcDriverKey != null) {
			JDBCDriverManage jdbcDriverManage = getOrCreateJDBCDriverManage(jdbcDriverKey);
			if (jdbcDriverManage != null) {
				isCheckDriver = jdbcDriverManage.checkDriver(driverClassName);
				// The check counts no connection, so releasing with null unloads the loader again
				// unless live connections hold it.
				releaseConnection(null, jdbcDriverKey);
			}
		}
		// This runs when there is no key, no configured jars, or the isolated load failed. An
		// UnsupportedClassVersionError means the driver was built for a newer JDK, and it is
		// reported separately.
		if (!isCheckDriver) {
			try {
				if (driverClassName != null) {
					Class.forName(driverClassName);
				}
				Driver driver = DriverManager.getDriver(connectUrl);
				if(null == driver) {
					throw new DBDriverException(driverClassName);
				}
			} catch (ClassNotFoundException e) {
				throw new DBDriverException(e, driverClassName);			
			} catch (UnsupportedClassVersionError e) {
				throw new DBDriverUnsupportedJDKVersionException(e, driverClassName);			
			} catch (SQLException e) {
				throw new DBDriverException(e, driverClassName);			
			}
		}
	}
}
