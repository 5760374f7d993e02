/*
 * Connects to MaxCompute through the ODPS JDBC driver and overrides the shared adapter wherever
 * the platform differs. Tables come from "show tables" and identifiers are quoted with backquotes.
 * The database list, stored procedures, query timeout and connection setup are all switched off.
 * The unsupported lookups throw UnsupportedOperationException, which is unchecked, so callers
 * receive it outside the declared AbstractDBSourceException.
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
import java.util.List;

/**
 * Aliyun MaxCompute (ODPS): the address is the endpoint URL, the database the project.
 */
public class AliyunOdpsSourceJDBCAdapter extends AbstractDBSourceJDBCAdapter {

    public static final String URL_TEMPLATE = "jdbc:odps:%s?project=%s";
    public static final String DRIVER = "com.aliyun.odps.jdbc.OdpsDriver";

    /**
     * Instances come only from newInstance, a new object per call.
     */
    private AliyunOdpsSourceJDBCAdapter() {
    }

    public static AbstractDBSourceJDBCAdapter newInstance() {
        return new AliyunOdpsSourceJDBCAdapter();
    }

    @Override
    protected String getJDBCUrl(DBSource dataBase) {
        // With endpoint E and project P, the URL is "jdbc:odps:E?project=P"; the port is not used.
        return String.format(URL_TEMPLATE, dataBase.getDbAddress(), dataBase.getDbName());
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
        // "show tables" lists the tables of the project fixed in the URL, so no parameters are
        // bound.
        queryTableLeafNodes(root, (DBSource) source, "show tables", null);
        return root;
    }

    @Override
    public List<String> getDatabaseNameList(AbstractSource source) throws AbstractDBSourceException {
        // Every database-list request fails here without querying the server.
        throw new UnsupportedOperationException("getDatabaseList not support.");
    }

    /**
     * The driver takes no query timeout.
     */
    @Override
    public void setQueryTimeout(QingContext qingContext, PreparedStatement ps) {
    }

    @Override
    public AbstractNode getStoredProcedures(QingContext qingContext, AbstractSource source)
            throws AbstractDBSourceException {
        // Stored procedures cannot be browsed for this type; the request fails before any query
        // runs.
        throw new UnsupportedOperationException("This type of db does not support stored procedure");
    }

    @Override
    public List<StoredProcedureParameter> getStoredProcedureParameters(QingContext qingContext, AbstractSource source,
            String storedProcedureName) throws AbstractDBSourceException {
        // The parameter lookup fails the same way, whatever procedure name is passed.
        throw new UnsupportedOperationException("This type of db does not support stored procedure");
    }

    /**
     * No transactions and no read-only mode: the connection is used as it comes.
     */
    @Override
    protected void setConnectionAttribute(DBSource dataBase, Connection connection) {
    }
}
