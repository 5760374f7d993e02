/*
 * Connects to Hive and Spark SQL through the hive2 JDBC driver, taking a pooled connection. The
 * URL is built from the source's address, port, database and optional extra settings. Tables come
 * from "show tables" and databases from "show databases". A table's fields come from running
 * describe and mapping each type string with DataTypeUtil. Numeric values are read through
 * HiveResultSetDataConvertor, identifiers are quoted with backticks, stored procedures are not
 * supported, and the connection-attribute and query-timeout hooks do nothing.
 */
package com.dornemex.bos.qing.data.domain.source.db.impl;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.data.domain.source.db.AbstractDBSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.JDBCConnectionPool;
import com.dornemex.bos.qing.data.domain.source.db.JDBCModel;
import com.dornemex.bos.qing.data.domain.source.db.dataconvert.IResultSetDataConvertor;
import com.dornemex.bos.qing.data.domain.source.db.dataconvert.impl.HiveResultSetDataConvertor;
import com.dornemex.bos.qing.data.domain.source.db.util.DataTypeUtil;
import com.dornemex.bos.qing.data.exception.AbstractDBSourceException;
import com.dornemex.bos.qing.data.exception.db.AbstractDBConnectException;
import com.dornemex.bos.qing.data.exception.db.DBConnectionOpenException;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.StoredProcedureParameter;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.data.model.runtime.Field;
import com.dornemex.bos.qing.data.model.runtime.Table;
import com.dornemex.bos.qing.data.model.vo.AbstractNode;
import com.dornemex.bos.qing.data.model.vo.FolderNode;
import com.dornemex.bos.qing.datasource.meta.DataType;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AbstractHiveAndSparkSQLSourceJDBCAdapter extends AbstractDBSourceJDBCAdapter {
    private static final String URL_TEMPLATE = "jdbc:hive2://%s:%s/%s";

    private static final String URL_CUSTOM_TEMPLATE = "jdbc:hive2://%s:%s/%s;%s";

    private static final String DRIVER = "org.apache.hive.jdbc.HiveDriver";

    @Override
    public AbstractNode getUsableEntities(QingContext qingContext, AbstractSource source) throws AbstractDBSourceException {
        FolderNode root = new FolderNode();
        DBSource dataBase = (DBSource)source;
        String tableSql = "show tables";
        // No bind parameters are passed, because "show tables" lists the connected database.
        queryTableLeafNodes(root, dataBase, tableSql, null);
        return root;
    }

    @Override
    public List<String> getDatabaseNameList(AbstractSource source) throws AbstractDBSourceException {
        // Passes no parameters and no ignore set, so no database names are filtered out here.
        return queryDBNames((DBSource)source, "show databases", null, null);
    }

    @Override
    protected Table getTable(Connection conn, DBSource dbSource, String tableAssociateName) throws SQLException {
        ResultSet crs = null;
        PreparedStatement ps = null;
        Table table = null;
        try {
            table = new Table();
            table.setName(tableAssociateName);
            table.setSource(dbSource.getName());
            // The name is quoted with quoteIdentifier, so a backtick inside the name cannot end
            // the identifier early.
            String sql = String.format("describe %s", quoteIdentifier(tableAssociateName));
            ps = conn.prepareStatement(sql);
            crs = ps.executeQuery();
            // Records the column names already seen, so a name that comes back a second time stops
            // the loop in the check below.
            Set<String> fieldList = new HashSet<>();
            while (crs.next()) {
                String columnName = crs.getString(1);
                // 遇到空列名、含#的行或重复列名时结束字段读取
                if("".equals(columnName)||columnName.contains("#")||!fieldList.add(columnName)){
                    return table;
                }
                String columnType = crs.getString(2);
                // A row with no type string also ends reading, and the fields gathered so far are
                // returned.
                if(columnType==null){
                    return table;
                }
                Field field = new Field();
                field.setName(columnName);
                DataType dataType = DataTypeUtil.parseHiveDataType(columnType);
                // Columns whose type string parseHiveDataType does not map (it returns null) are
                // skipped, but reading goes on with the next row.
                if(dataType!=null){
                    field.setDataType(dataType);
                    table.addField(field);
                }
            }
            return table;
        }finally {
            // The finally block closes the statement and result set on every exit, including the
            // early returns inside the loop.
            CloseUtil.close(ps);
            CloseUtil.close(crs);
        }
    }

    private String quoteIdentifier(String name) {
        // Backticks in the name are doubled, so a`b becomes `a``b`.
        return getLeftDelimiter() + name.replace("`", "``") + getRightDelimiter();
    }

    @Override
    public Connection getConnectionImpl(DBSource dataBase) throws AbstractDBConnectException {
        // The source settings are checked and turned into a JDBCModel, the driver is checked, and
        // only then is a pooled connection taken.
        JDBCModel jdbcModel = checkerDataBaseParams(dataBase);
        JDBCConnectionPool.checkDriver(jdbcModel);
        Connection connection;
        try {
            connection = JDBCConnectionPool.getConnectionFromPool(jdbcModel);
        } catch (Exception e) {
            // Any failure while getting a connection from the pool is wrapped as a connection-open
            // error.
            throw new DBConnectionOpenException(e);
        }
        try {
            // getWarnings serves as a cheap probe of the connection. If it throws, the connection
            // is closed before the error is raised, so it is not leaked.
            connection.getWarnings();
        } catch (SQLException ignored) {
            CloseUtil.close(connection);
            throw new DBConnectionOpenException(ignored);
        }
        return connection;
    }

    @Override
    protected void setConnectionAttribute(DBSource dataBase, Connection connection) throws SQLException {

    }

    @Override
    public List<StoredProcedureParameter> getStoredProcedureParameters(QingContext qingContext, AbstractSource source, String storedProcedureName) throws AbstractDBSourceException {
        throw new UnsupportedOperationException("This type of db does not support stored procedure");
    }

    @Override
    public AbstractNode getStoredProcedures(QingContext qingContext, AbstractSource source) throws AbstractDBSourceException {
        throw new UnsupportedOperationException("This type of db does not support stored procedure");
    }

    @Override
    protected IResultSetDataConvertor getDataConvertor() {
        // A new converter is built on each call, so numeric reads use the Hive type-based
        // conversion.
        return new HiveResultSetDataConvertor();
    }

    @Override
    public String getLeftDelimiter() {
        return "`" ;
    }

    @Override
    public String getRightDelimiter() {
        return "`" ;
    }

    @Override
    public String getJDBCUrl(DBSource dataBase) {
        String otherSetting = dataBase.getAdvanceSetting().getOtherSetting();
        // A blank other setting picks the plain template, so the URL never ends with a trailing
        // ';'.
        if(StringUtils.isBlank(otherSetting)){
            return String.format(URL_TEMPLATE, dataBase.getDbAddress(), dataBase.getDbPort(), dataBase.getDbName());
        }else{
            return String.format(URL_CUSTOM_TEMPLATE, dataBase.getDbAddress(), dataBase.getDbPort(), dataBase.getDbName(), otherSetting);
        }
    }

    @Override
    public String getDriverClassName() {
        return DRIVER;
    }

    @Override
    public void setQueryTimeout(QingContext qingContext, PreparedStatement ps) throws SQLException {

    }

}
