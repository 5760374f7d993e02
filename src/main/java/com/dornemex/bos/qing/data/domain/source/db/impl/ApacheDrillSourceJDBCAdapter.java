/*
 * Connects straight to a drillbit and reads tables, schemas and the version from Drill's
 * INFORMATION_SCHEMA and sys tables. The optional database name serves as the schema, both in the
 * URL and in the table query. Stored procedures are not supported, and connection attributes are
 * left untouched.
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
import java.util.List;

public class ApacheDrillSourceJDBCAdapter extends AbstractDBSourceJDBCAdapter {

    public static final String URL_TEMPLATE = "jdbc:drill:drillbit=%s:%s";
    public static final String DRIVER = "org.apache.drill.jdbc.Driver";

    private ApacheDrillSourceJDBCAdapter() {
    }

    public static AbstractDBSourceJDBCAdapter newInstance() {
        return new ApacheDrillSourceJDBCAdapter();
    }

    @Override
    protected String getJDBCUrl(DBSource dataBase) {
        // Example: address "node1", port 31010 and database "dfs.tmp" give
        // "jdbc:drill:drillbit=node1:31010;schema=dfs.tmp".
        String url = String.format(URL_TEMPLATE, dataBase.getDbAddress(), dataBase.getDbPort());
        // A null or empty database name leaves the schema suffix off.
        if (dataBase.getDbName() != null && !dataBase.getDbName().isEmpty()) {
            url += ";schema=" + dataBase.getDbName();
        }
        return url;
    }

    @Override
    protected String getDriverClassName() {
        return DRIVER;
    }

    @Override
    public String getLeftDelimiter() {
        return "`";
    }

    @Override
    public String getRightDelimiter() {
        return "`";
    }

    @Override
    public AbstractNode getUsableEntities(QingContext qingContext, AbstractSource source) throws AbstractDBSourceException {
        FolderNode root = new FolderNode();
        DBSource dataBase = (DBSource) source;
        // TABLES is backquoted so it reads as an identifier rather than a keyword, and the schema
        // is bound as a parameter rather than pasted into the SQL.
        String sql = "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.`TABLES` WHERE TABLE_SCHEMA = ?";
        // The same database name that went into the URL selects the schema here.
        queryTableLeafNodes(root, dataBase, sql, new Object[]{dataBase.getDbName()});
        return root;
    }

    @Override
    public List<String> getDatabaseNameList(AbstractSource source) throws AbstractDBSourceException {
        // Every schema Drill reports is returned, system schemas included.
        return queryDBNames((DBSource) source, "SELECT SCHEMA_NAME FROM INFORMATION_SCHEMA.SCHEMATA", null, null);
    }

    @Override
    public String getSelectVersionSql() {
        // The column is aliased VERSION, the label VersionResultSetHandler reads.
        return "SELECT VERSION AS VERSION FROM sys.version";
    }

    @Override
    public AbstractNode getStoredProcedures(QingContext qingContext, AbstractSource source)
            throws AbstractDBSourceException {
        // Both stored-procedure lookups throw the unchecked UnsupportedOperationException.
        throw new UnsupportedOperationException("This type of db does not support stored procedure");
    }

    @Override
    public List<StoredProcedureParameter> getStoredProcedureParameters(QingContext qingContext, AbstractSource source,
            String storedProcedureName) throws AbstractDBSourceException {
        throw new UnsupportedOperationException("This type of db does not support stored procedure");
    }

    /**
     * No transactions and no read-only mode: the connection is used as it comes.
     */
    @Override
    protected void setConnectionAttribute(DBSource dataBase, Connection connection) {
    }
}
