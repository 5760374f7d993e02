/*
 * Connects to openLooKeng through its Presto-based JDBC driver. The URL and properties come from
 * the OpenLookengDBSource given at construction, and URL building ignores the DBSource passed to
 * each call. checkerDataBaseParams builds a JDBCModel from that URL and those properties, and
 * instantiates OpenLooKengDriver. getConnectionImpl takes the inherited connection, unwraps a
 * pooled one, and sets the Presto session time zone to GMT, yet still returns the pooled wrapper.
 * Database listing and getUsableEntities return null, stored procedures are unsupported,
 * isConnSupportKsql reports false, and identifiers are double-quoted.
 */
package com.dornemex.bos.qing.data.domain.source.db.impl;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.data.domain.source.db.AbstractDBSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.JDBCModel;
import com.dornemex.bos.qing.data.domain.source.db.JDBCPooledConnection;
import com.dornemex.bos.qing.data.exception.AbstractDBSourceException;
import com.dornemex.bos.qing.data.exception.AbstractSourceException;
import com.dornemex.bos.qing.data.exception.db.AbstractDBConnectException;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.StoredProcedureParameter;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.data.model.designtime.source.OpenLookengDBSource;
import com.dornemex.bos.qing.data.model.vo.AbstractNode;
import com.dornemex.bos.qing.util.StringUtils;

import io.hetu.core.jdbc.OpenLooKengDriver;
import io.prestosql.jdbc.PrestoConnection;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public class OpenLookengSourceJDBCAdapter extends AbstractDBSourceJDBCAdapter {

    // 当前的OpenLooKeng数据源
    private OpenLookengDBSource openLookengDBSource;

    /**
     * Unlike the no-argument factories, this one needs the source, because the adapter keeps it
     * for later URL and property lookups.
     */
    public static AbstractDBSourceJDBCAdapter newInstance(AbstractSource source) {
        return new OpenLookengSourceJDBCAdapter(source);
    }

    /**
     * 构造函数初始化一个 OpenLookengDBSource 接口
     *
     * @param source 需要是 OpenLookengDBSource
     */
    public OpenLookengSourceJDBCAdapter(AbstractSource source) {

        // The cast throws ClassCastException at construction if source is of another type. A null
        // source passes the cast, but later URL lookups then throw NullPointerException.
        openLookengDBSource = (OpenLookengDBSource) source;
    }

    @Override
    protected String getJDBCUrl(DBSource dataBase) throws AbstractDBConnectException {

        // 重写方法获取openLookengDBSource的URL地址
        if (StringUtils.isBlank(openLookengDBSource.getSchema())) {
            // With a blank schema the stored URL is used unchanged. Otherwise the schema is added
            // after a slash, so URL u with schema s gives u/s.
            return openLookengDBSource.getUrl();
        } else {
            return openLookengDBSource.getUrl() + "/" + openLookengDBSource.getSchema();
        }
    }

    @Override
    protected String getDriverClassName() {
        // No driver class name is given. checkerDataBaseParams instantiates OpenLooKengDriver
        // directly instead.
        return null;
    }

    /** 获取连接 */
    @Override
    public Connection getConnectionImpl(DBSource dataBase) throws AbstractDBConnectException {

        // The inherited method may return a JDBCPooledConnection wrapper. The raw connection
        // inside it is reached only to set the time zone.
        Connection pooledConnection = super.getConnectionImpl(dataBase);
        Connection connection = pooledConnection;

        if (connection instanceof JDBCPooledConnection) {

            JDBCPooledConnection jdbcPooledConnection = (JDBCPooledConnection) connection;
            connection = jdbcPooledConnection.getRawConnection();
        }

        if (connection instanceof PrestoConnection) {
            PrestoConnection prestoConnection = (PrestoConnection) connection;
            // Only a raw PrestoConnection gets the GMT session time zone. Any other connection
            // type passes through unchanged.
            prestoConnection.setTimeZoneId("GMT");
        }
        // The original wrapper is returned, not the raw connection, even when the time zone was
        // set on the connection inside it.
        return pooledConnection;
    }

    @Override
    public List<String> getDatabaseNameList(AbstractSource source) throws AbstractDBSourceException {
        // Returns null rather than an empty list, so callers must check for null.
        return null;
    }

    @Override
    public AbstractNode getStoredProcedures(QingContext context, AbstractSource source) throws AbstractSourceException {
        throw new UnsupportedOperationException("This type of db does not support stored procedure");
    }

    @Override
    public List<StoredProcedureParameter> getStoredProcedureParameters(QingContext context, AbstractSource source,
                                                                       String spName) throws AbstractSourceException {
        throw new UnsupportedOperationException("This type of db does not support stored procedure");
    }

    @Override
    protected JDBCModel checkerDataBaseParams(DBSource dataBase) throws AbstractDBConnectException {

        // 重写该方法，构造连接参数
        String connectUrl = getJDBCUrl(dataBase);
        // Only the URL is filled; the other three constructor arguments are null.
        JDBCModel jdbcModel = new JDBCModel(null, connectUrl, null, null);
        // 属性
        if (openLookengDBSource.getProperties() != null) {
            // Properties are attached only when the source has them. Otherwise the model keeps
            // what the constructor gave it.
            jdbcModel.setProperties(openLookengDBSource.getProperties());
        }
        // 加载驱动类
        new OpenLooKengDriver();
        return jdbcModel;
    }

    @Override
    protected void setConnectionAttribute(DBSource dataBase, Connection conn) throws SQLException {

    }

    @Override
    public AbstractNode getUsableEntities(QingContext qingContext, AbstractSource source)
            throws AbstractSourceException, AbstractQingIntegratedException {
        // Returns null instead of a node tree, so callers must check for null.
        return null;
    }

    @Override
    public boolean isConnSupportKsql() {
        return false;
    }

    @Override
    public String getLeftDelimiter() {
        return "\"";
    }

    @Override
    public String getRightDelimiter() {
        return "\"";
    }
}
