/*
 * Adapts the generic JDBC source handling to Apache Kylin. Tables and databases are read through
 * DatabaseMetaData rather than through SQL. queryLeafNodes lists tables of the source's schema via
 * getTables, and getDatabaseNameList returns the schema names from getSchemas. Each of these
 * metadata methods opens a connection and closes it, together with its result set, in finally.
 * Identifiers get no delimiters, stored procedures are unsupported, and the connection-attribute
 * and query-timeout hooks are empty.
 */
package com.dornemex.bos.qing.data.domain.source.db.impl;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.data.domain.source.db.AbstractDBSourceJDBCAdapter;
import com.dornemex.bos.qing.data.exception.AbstractDBSourceException;
import com.dornemex.bos.qing.data.exception.db.DBExcuseException;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.StoredProcedureParameter;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.data.model.vo.AbstractNode;
import com.dornemex.bos.qing.data.model.vo.FolderNode;
import com.dornemex.bos.qing.data.model.vo.LeafNode;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class KylinSourceJDBCAdapter extends AbstractDBSourceJDBCAdapter {

    private static final String URL_TEMPLATE = "jdbc:kylin://%s:%s/%s";
    private static final String DRIVER = "org.apache.kylin.jdbc.Driver";

    private KylinSourceJDBCAdapter() {

    }

    public static AbstractDBSourceJDBCAdapter newInstance() {
        return new KylinSourceJDBCAdapter();
    }

    @Override
    public AbstractNode getUsableEntities(QingContext qingContext, AbstractSource source) throws AbstractDBSourceException {
        FolderNode root = new FolderNode();
        DBSource dataBase = (DBSource) source;
        queryTableLeafNodes(root, dataBase, "show tables", null);
        return root;
    }

    @Override
    protected void queryLeafNodes(FolderNode root, DBSource dataBase, String tableQuerySql, Object[] params,
                                  String leafNodeType) throws AbstractDBSourceException {
        Connection conn = getConnection(dataBase);
        ResultSet resultSet = null;
        try {
            // tableQuerySql and params are ignored. Tables are listed for any catalog, with the
            // source's schema as the pattern, any table name, and type "TABLE" only, so other
            // types such as VIEW are left out.
            resultSet = conn.getMetaData()
                    .getTables(null, dataBase.getSchema(), null, new String[]{"TABLE"});

            // Rows are collected first and added to root only after the whole result set has been
            // read. An SQLException in the middle of reading therefore leaves root unchanged.
            ArrayList<LeafNode> rows = new ArrayList<>();
            while (resultSet.next()) {
                // Each leaf uses TABLE_NAME as both its name and its display name, and takes the
                // caller's leafNodeType.
                String name = resultSet.getString("TABLE_NAME");
                LeafNode leafNode = new LeafNode();
                leafNode.setName(name);
                leafNode.setDisplayName(name);
                leafNode.setType(leafNodeType);
                rows.add(leafNode);
            }
            for (LeafNode leafNode : rows) {
                root.addChild(leafNode);
            }
        } catch (SQLException e) {
            // SQL failures are converted into the source exception type by parseSQLException.
            throw AbstractDBSourceException.parseSQLException(e);
        } finally {
            // Both the connection and the result set are closed on every path, whether the call
            // succeeds or fails.
            CloseUtil.close(conn, resultSet);
        }
    }

    @Override
    public List<String> getDatabaseNameList(AbstractSource source) throws AbstractDBSourceException {
        DBSource dataBase = (DBSource) source;
        List<String> list = new ArrayList<String>();
        Connection conn = getConnection(dataBase);
        ResultSet schemas = null;
        try {
            // Databases are listed by schema: each schema name, taken from column 1, becomes one
            // entry of the returned list.
            schemas = conn.getMetaData().getSchemas();
            while (schemas.next()) {
                list.add(schemas.getString(1));
            }
        } catch (SQLException e) {
            // Unlike queryLeafNodes, failures here are wrapped in DBExcuseException instead of
            // being parsed.
            throw new DBExcuseException(e);
        } finally {
            CloseUtil.close(conn, schemas);
        }

        return list;
    }

    @Override
    protected void setConnectionAttribute(DBSource dataBase, Connection conn) throws SQLException {

    }

    @Override
    public List<StoredProcedureParameter> getStoredProcedureParameters(QingContext qingContext, AbstractSource source,
                                                                       String storedProcedureName) throws AbstractDBSourceException {
        // Always throws, so callers must check the source type before asking for procedure
        // parameters.
        throw new UnsupportedOperationException("This type of db does not support stored procedure");
    }

    @Override
    public AbstractNode getStoredProcedures(QingContext qingContext, AbstractSource source) throws AbstractDBSourceException {
        throw new UnsupportedOperationException("This type of db does not support stored procedure");
    }

    @Override
    public String getLeftDelimiter() {
        return "";
    }

    @Override
    public String getRightDelimiter() {
        return "";
    }

    @Override
    public String getJDBCUrl(DBSource dataBase) {
        String dbAddress = dataBase.getDbAddress();
        String port = dataBase.getDbPort();
        String dbName = dataBase.getDbName();
        String other = dataBase.getAdvanceSetting().getOtherSetting();
        String url = String.format(URL_TEMPLATE, dbAddress, port, dbName);
        if (!StringUtils.isBlank(other)) {
            url += other;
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
