/*
 * Adapts the generic JDBC source handling to Impala. It supplies the driver class and a
 * host:port/database URL, lists tables with "show tables" and databases with "show databases", and
 * quotes identifiers with backticks. Both stored-procedure lookups throw
 * UnsupportedOperationException, and the connection-attribute and query-timeout hooks do nothing.
 * The constructor is private, so instances come only from newInstance.
 */
package com.dornemex.bos.qing.data.domain.source.db.impl;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.data.domain.source.db.AbstractDBSourceJDBCAdapter;
import com.dornemex.bos.qing.data.exception.AbstractDBSourceException;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.StoredProcedureParameter;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.data.model.vo.AbstractNode;
import com.dornemex.bos.qing.data.model.vo.FolderNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

public class ImpalaSourceJDBCAdapter extends AbstractDBSourceJDBCAdapter {

    private static final String URL_TEMPLATE="jdbc:impala://%s:%s/%s";
    private static final String DRIVER = "com.cloudera.impala.jdbc.Driver";

    private ImpalaSourceJDBCAdapter() {

    }

    public static AbstractDBSourceJDBCAdapter newInstance() {
        return new ImpalaSourceJDBCAdapter();
    }

    @Override
    public AbstractNode getUsableEntities(QingContext qingContext, AbstractSource source)
            throws AbstractDBSourceException {
        FolderNode root = new FolderNode();
        DBSource dataBase = (DBSource)source;
        // The root starts empty and is returned once the table query has run against it.
        queryTableLeafNodes(root, dataBase, "show tables", null);
        return root;
    }

    @Override
    public List<String> getDatabaseNameList(AbstractSource source) throws AbstractDBSourceException {
        // The list from the fixed "show databases" statement is returned as is, with no filtering
        // here.
        List<String> list = queryDBNames((DBSource) source, "show databases", null, null);
        return list;
    }

    /**
     * No attributes are set on the connection.
     */
    @Override
    protected void setConnectionAttribute(DBSource dataBase, Connection conn) throws SQLException {

    }

    @Override
    public List<StoredProcedureParameter> getStoredProcedureParameters(QingContext qingContext, AbstractSource source,
            String storedProcedureName) throws AbstractDBSourceException {
        // UnsupportedOperationException is unchecked, so callers get no compile-time warning and
        // must be ready for it at run time.
        throw new UnsupportedOperationException("This type of db does not support stored procedure");
    }

    @Override
    public AbstractNode getStoredProcedures(QingContext qingContext, AbstractSource source) throws AbstractDBSourceException {
        throw new UnsupportedOperationException("This type of db does not support stored procedure");
    }

    @Override
    public String getLeftDelimiter() {
        // A backtick on both sides, so an identifier x is quoted as `x`.
        return "`";
    }

    @Override
    public String getRightDelimiter() {
        return "`";
    }

    @Override
    public String getJDBCUrl(DBSource dataBase) {
        String url = String.format(URL_TEMPLATE, dataBase.getDbAddress(), dataBase.getDbPort(), dataBase.getDbName());
        // getAdvanceSetting() must not be null here, or this line throws NullPointerException.
        String otherSetting = dataBase.getAdvanceSetting().getOtherSetting();
        if (otherSetting != null) {
            url += otherSetting;
        }
        return url;
    }

    @Override
    public String getDriverClassName() {
        return DRIVER;
    }

    @Override
    public void setQueryTimeout(QingContext qingContext, PreparedStatement ps) throws SQLException {

    }
}
