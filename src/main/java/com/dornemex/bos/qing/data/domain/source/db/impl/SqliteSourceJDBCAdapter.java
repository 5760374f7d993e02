/*
 * Adapts a SQLite file as a JDBC source: the URL is built from the local path of the file behind
 * the source, table and view names come from sqlite_master, and identifiers are written without
 * quote delimiters. Schema listing and stored procedures are not supported and throw
 * UnsupportedOperationException. Connections are explicitly set writable, while
 * canEntityChangeOnline reports false.
 */
package com.dornemex.bos.qing.data.domain.source.db.impl;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.data.domain.source.db.AbstractDBSourceJDBCAdapter;
import com.dornemex.bos.qing.data.exception.AbstractDBSourceException;
import com.dornemex.bos.qing.data.exception.db.AbstractDBConnectException;
import com.dornemex.bos.qing.data.exception.db.DBConnectionOpenException;
import com.dornemex.bos.qing.data.exception.db.DBFileNotFoundException;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.StoredProcedureParameter;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.data.model.vo.AbstractNode;
import com.dornemex.bos.qing.data.model.vo.FolderNode;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileVisitor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public class SqliteSourceJDBCAdapter extends AbstractDBSourceJDBCAdapter {

    public static final String URL_TEMPLATE = "jdbc:sqlite:%s";

    public static final String DRIVER = "org.sqlite.JDBC";

    /**
     * Instances are obtained through newInstance; the constructor is protected so subclasses can
     * still be created.
     */
    protected SqliteSourceJDBCAdapter() {
    }

    public static AbstractDBSourceJDBCAdapter newInstance() {
        return new SqliteSourceJDBCAdapter();
    }

    public boolean canEntityChangeOnline() {
        return false;
    }

    @Override
    public String getLeftDelimiter() {
        // Empty left and right delimiters mean table and column names go into SQL unquoted.
        return "";
    }

    @Override
    public String getRightDelimiter() {
        return "";
    }

    @Override
    protected void setConnectionAttribute(DBSource dataBase, Connection connection) throws SQLException {
        // Overrides the inherited connection setup so the connection stays writable.
        connection.setReadOnly(false);
    }

    @Override
    public AbstractNode getUsableEntities(QingContext qingContext, AbstractSource source) throws AbstractDBSourceException {
        FolderNode root = new FolderNode();
        DBSource dataBase = (DBSource) source;
        // Both tables and views are listed; the query binds no parameters, so null is passed.
        String sql = "SELECT name FROM sqlite_master WHERE type='table' or type ='view';";
        queryTableLeafNodes(root, dataBase, sql, null);
        return root;
    }

    @Override
    public String getJDBCUrl(DBSource dataBase) throws AbstractDBConnectException {
        // The backing file is resolved through getQingFileVistor; a null visitor is turned into a
        // FileNotFoundException carrying the db address, so both missing-file cases end up as
        // DBFileNotFoundException.
        IQingFileVisitor qingFile = getQingFileVistor(dataBase);
        String fullPath = null;
        try {
            if (qingFile == null) {
                throw new FileNotFoundException(dataBase.getDbAddress());
            }
            fullPath = qingFile.getLocalFullPath();
        } catch (FileNotFoundException e) {
            throw new DBFileNotFoundException(e);
        } catch (IOException e) {
            // Any other I/O failure while getting the local path becomes a
            // DBConnectionOpenException.
            throw new DBConnectionOpenException(e, "load Access File failed.");
        }
        // e.g. a local path /tmp/a.db gives jdbc:sqlite:/tmp/a.db.
        return String.format(URL_TEMPLATE, fullPath);
    }

    @Override
    public String getDriverClassName() {
        return DRIVER;
    }

    @Override
    public List<String> getDatabaseNameList(AbstractSource source) throws AbstractDBSourceException {
        throw new UnsupportedOperationException("getDatabaseList not support.");
    }

    @Override
    public List<StoredProcedureParameter> getStoredProcedureParameters(QingContext qingContext, AbstractSource source, String storedProcedureName)
            throws AbstractDBSourceException {
        throw new UnsupportedOperationException("This type of db does not support stored procedure");
    }

    @Override
    public AbstractNode getStoredProcedures(QingContext qingContext, AbstractSource source) throws AbstractDBSourceException {
        throw new UnsupportedOperationException("This type of db does not support stored procedure");
    }

    @Override
    public String getSelectVersionSql() {
        // Reads the SQLite library version as a column named VERSION.
        return "SELECT SQLITE_VERSION() AS VERSION";
    }
}
