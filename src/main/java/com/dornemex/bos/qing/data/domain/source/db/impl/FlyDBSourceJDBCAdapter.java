/*
 * Connects to a database through a jdbc:flydb URL whose database parameter is always
 * DEFAULT_DB_NAME, lists its schemas, tables and columns with "show" statements, and runs
 * parameterized queries. Schema and table listings go through DBQueryRunner with anonymous
 * ResultSetHandlers, while getTable reads columns straight from a connection the caller passes in.
 * doGetTable and addEntryEntity go one level deep: columns typed ENTRIES or SUB_ENTRIES are
 * recorded as entry names, and when the source asks for entries each is loaded as its own table
 * without going further. Connections come from JDBCConnectionPool and are set read-write with
 * auto-commit off before they are returned.
 */
package com.dornemex.bos.qing.data.domain.source.db.impl;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.data.domain.source.db.AbstractDBSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.JDBCConnectionPool;
import com.dornemex.bos.qing.data.domain.source.db.JDBCModel;
import com.dornemex.bos.qing.data.domain.source.db.query.DBQueryRunner;
import com.dornemex.bos.qing.data.domain.source.db.query.ResultSetHandler;
import com.dornemex.bos.qing.data.domain.source.db.resultset.ResultSetStub;
import com.dornemex.bos.qing.data.domain.source.db.util.DataTypeUtil;
import com.dornemex.bos.qing.data.domain.source.db.util.SQLHelper;
import com.dornemex.bos.qing.data.exception.AbstractDBSourceException;
import com.dornemex.bos.qing.data.exception.AbstractSourceException;
import com.dornemex.bos.qing.data.exception.db.AbstractDBConnectException;
import com.dornemex.bos.qing.data.exception.db.DBConnectionOpenException;
import com.dornemex.bos.qing.data.exception.superquery.SuperQueryExecuteException;
import com.dornemex.bos.qing.data.exception.superquery.SuperQueryNoDbPermException;
import com.dornemex.bos.qing.data.exception.superquery.SuperQueryNotDeployException;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.StoredProcedureParameter;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.data.model.runtime.Field;
import com.dornemex.bos.qing.data.model.runtime.FlyDBTable;
import com.dornemex.bos.qing.data.model.runtime.Table;
import com.dornemex.bos.qing.data.model.vo.AbstractNode;
import com.dornemex.bos.qing.data.model.vo.FolderNode;
import com.dornemex.bos.qing.data.model.vo.LeafNode;
import com.dornemex.bos.qing.datasource.meta.DataType;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.bos.qing.util.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * FlyDB数据源JDBCAdapter实现类
 */
public class FlyDBSourceJDBCAdapter extends AbstractDBSourceJDBCAdapter {
    /**
     * Filled in order with the address, DEFAULT_DB_NAME and, in URL_CUSTOM only, the schema.
     */
    private static final String URL_SIMPLE = "jdbc:flydb://%s?database=%s";
    private static final String URL_CUSTOM = "jdbc:flydb://%s?database=%s&schema=%s";
    private static final String DRIVER = "kd.bos.flydb.jdbc.Driver";
    private static final String DEFAULT_DB_NAME = "cosmic_db";
    /**
     * Values of the column_type_desc column that mark a column as a reference to an entry table;
     * such columns become entry names, never fields.
     */
    private static final String ENTRIES = "3";
    private static final String SUB_ENTRIES = "4";

    public static AbstractDBSourceJDBCAdapter newInstance() {
        return new FlyDBSourceJDBCAdapter();
    }

    @Override
    public String getLeftDelimiter() {
        return "`";
    }

    @Override
    public String getRightDelimiter() {
        return "`";
    }

    /**
     * 若SQL中已有where子句则原样返回，否则拼接“where 1 = 1”
     */
    @Override
    public String appendWhereClause(String sql) {
        // Lower-casing lets WHERE in any case match: "SELECT a FROM t" becomes "SELECT a FROM t
        // where 1 = 1", while "select a from t WHERE x = 1" is returned unchanged. Only a where
        // with a space on each side counts, and one inside a subquery counts too.
        String lowerSql = sql.toLowerCase();
        if (lowerSql.contains(" where ")) {
            return sql;
        }
        return sql + " where 1 = 1";
    }

    @Override
    public String getDriverClassName() {
        return DRIVER;
    }

    @Override
    public String getJDBCUrl(DBSource dataBase) {
        String schema = dataBase.getSchema();
        String address = dataBase.getDbAddress();
        // The source's own database name is not used here. Any non-null schema, even an empty
        // string, takes the URL_CUSTOM branch.
        if (schema != null) {
            return String.format(URL_CUSTOM, address, DEFAULT_DB_NAME, schema);
        }
        return String.format(URL_SIMPLE, address, DEFAULT_DB_NAME);
    }

    @Override
    public Connection getConnectionImpl(DBSource dataBase) throws AbstractDBConnectException {
        // The parameters are turned into a JDBCModel and the driver is checked before the pool is
        // asked for a connection.
        JDBCModel jdbcModel = checkerDataBaseParams(dataBase);
        JDBCConnectionPool.checkDriver(jdbcModel);
        Connection connection;
        try {
            // Any failure from the pool, checked or unchecked, is reported as
            // DBConnectionOpenException.
            connection = JDBCConnectionPool.getConnectionFromPool(jdbcModel);
        } catch (Exception e) {
            throw new DBConnectionOpenException(e);
        }
        try {
            this.setConnectionAttribute(dataBase, connection);
        } catch (SQLException e) {
            // A connection whose attributes could not be set is closed here, so the caller never
            // receives it.
            CloseUtil.close(connection);
            throw new RuntimeException(e);
        }
        return connection;
    }

    @Override
    public Map<String, String> getUsableSchemas(QingContext qingContext, DBSource source)
            throws AbstractSourceException, AbstractQingIntegratedException {
        try {
            DBQueryRunner queryRunner = new DBQueryRunner(getConnectionProvider(source));
            // Each row of "show schemas" maps schema_name to schema_alias, or to the name itself
            // when the alias is null or empty. A repeated schema name keeps the alias of its last
            // row.
            return queryRunner.query("show schemas", new ResultSetHandler<Map<String, String>>() {
                @Override
                public Map<String, String> handle(ResultSet resultSet) throws SQLException {
                    Map<String, String> result = new HashMap<>(8);
                    while (resultSet.next()) {
                        String schemaName = resultSet.getString("schema_name");
                        String schemaAlias = resultSet.getString("schema_alias");
                        schemaAlias = StringUtils.isEmpty(schemaAlias) ? schemaName : schemaAlias;
                        result.put(schemaName, schemaAlias);
                    }
                    return result;
                }
            }, new Object[0]);
        } catch (RuntimeException e) {
            // Only a RuntimeException that carries an SQLException is inspected. The listed error
            // codes map to SuperQueryExecuteException or SuperQueryNotDeployException. Every other
            // failure, including a plain SQLException, becomes DBConnectionOpenException.
            Throwable throwable = e.getCause();
            if (throwable instanceof SQLException) {
                int errorCode = ((SQLException) throwable).getErrorCode();
                if (errorCode == 1089 || errorCode == 1067) {
                    throw new SuperQueryExecuteException(e);
                }
                if (errorCode == 20002) {
                    throw new SuperQueryNotDeployException(e);
                }
            }
            throw new DBConnectionOpenException(e);
        } catch (SQLException e) {
            throw new DBConnectionOpenException(e);
        }
    }

    @Override
    public AbstractNode getUsableEntities(QingContext qingContext, AbstractSource source)
            throws AbstractDBSourceException {
        FolderNode root = new FolderNode();
        // The base-class helper is given "show tables" with null parameters, so every table the
        // connection can see is listed under the new root.
        queryTableLeafNodes(root, (DBSource) source, "show tables", null);
        return root;
    }

    @Override
    protected void queryLeafNodes(FolderNode root, DBSource dataBase, String tableQuerySql, Object[] params,
                                  String leafNodeType) throws AbstractDBSourceException {
        try {
            DBQueryRunner queryRunner = new DBQueryRunner(getConnectionProvider(dataBase));
            // Rows must provide table_name and table_alias. The table name also becomes the node's
            // comment info, and every node gets the leafNodeType the caller passed.
            List<LeafNode> nodes = queryRunner.query(tableQuerySql, new ResultSetHandler<List<LeafNode>>() {

                @Override
                public List<LeafNode> handle(ResultSet resultSet) throws SQLException {
                    List<LeafNode> nodes = new ArrayList<LeafNode>(10);
                    while (resultSet.next()) {
                        String tableName = resultSet.getString("table_name");
                        String tableAlias = resultSet.getString("table_alias");
                        LeafNode leafNode = new LeafNode();
                        leafNode.setName(tableName);
                        // A null or empty alias falls back to the table name here. Columns and
                        // schemas also treat empty aliases as missing.
                        leafNode.setDisplayName(StringUtils.isEmpty(tableAlias) ? tableName : tableAlias);
                        leafNode.setCommentInfo(tableName);
                        leafNode.setType(leafNodeType);
                        nodes.add(leafNode);
                    }
                    return nodes;
                }
            }, params);
            // Nodes are added only after the query has fully finished, so a failed query leaves
            // root without any of them.
            for (LeafNode leafNode : nodes) {
                root.addChild(leafNode);
            }
        } catch (SQLException e) {
            throw AbstractDBSourceException.parseSQLException(e);
        }
    }

    @Override
    protected Table getTable(Connection conn, DBSource dbSource, String tableAssociateName) throws SQLException {
        // The source's isQueryEntries flag decides whether entry tables are loaded along with the
        // columns.
        return doGetTable(conn, dbSource, tableAssociateName, dbSource.isQueryEntries());
    }

    private Table doGetTable(Connection conn, DBSource dbSource, String tableAssociateName, boolean deepSearch) throws SQLException {
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            // The name is first passed through wrapTableAssociateName and then wrapped in
            // backticks.
            String sql = String.format(
                    "show columns from %s",
                    getLeftDelimiter() + wrapTableAssociateName(dbSource, tableAssociateName) + getRightDelimiter());
            ps = conn.prepareStatement(sql);
            rs = ps.executeQuery();
            FlyDBTable table = new FlyDBTable();
            table.setSource(dbSource.getName());
            table.setName(tableAssociateName);
            while (rs.next()) {
                Field field = new Field();
                String name = rs.getString("column_name");
                field.setName(name);
                String alias = rs.getString("column_alias");
                field.setDisplayName(StringUtils.isEmpty(alias) ? name : alias);
                String cosmicType = rs.getString("column_type_desc");
                // An entry column is stored under its column_reference with the field's display
                // name, and the loop moves on before any data type is read.
                if (ENTRIES.equals(cosmicType) || SUB_ENTRIES.equals(cosmicType)) {
                    table.addEntryName(rs.getString("column_reference"), field.getDisplayName());
                    continue;
                }
                String baseType = rs.getString("column_type");
                // A column whose column_type parseSuperQueryDataType cannot map (null) is dropped
                // without notice.
                DataType dataType = DataTypeUtil.parseSuperQueryDataType(baseType);
                if (dataType != null) {
                    field.setDataType(dataType);
                    table.addField(field);
                }
            }
            // This runs after the column loop on the same connection, and ps and rs stay open
            // until the nested loads return.
            if (deepSearch) {
                addEntryEntity(conn, dbSource, table.getEntryNames(), table);
            }
            return table;
        } finally {
            CloseUtil.close(ps, rs);
        }
    }

    /**
     * Each entry name is loaded with deepSearch false, so entries of entries are never followed.
     * An entry that fails is logged and skipped, and the remaining entries are still loaded.
     */
    private void addEntryEntity(Connection conn, DBSource dbSource, Set<String> entryNames, FlyDBTable table) {
        if (entryNames == null) {
            return;
        }
        for (String name : entryNames) {
            FlyDBTable flyDBTable;
            try {
                flyDBTable = (FlyDBTable) doGetTable(conn, dbSource, name, false);
            } catch (SQLException e) {
                LogUtil.error("Failed to obtain super query entity entry metadata: " + e);
                continue;
            }
            // The display name comes from the map that doGetTable filled from the entry column,
            // not from the entry table itself.
            String displayName = table.getEntryNameMaps().get(name);
            flyDBTable.setDisplayName(displayName);
            table.addEntry(name, flyDBTable);
        }
    }

    @Override
    protected void setConnectionAttribute(DBSource dataBase, Connection connection) throws SQLException {
        // Every pooled connection is made writable and switched to manual commit before the caller
        // sees it.
        connection.setReadOnly(false);
        connection.setAutoCommit(false);
    }

    /**
     * Returns null, not an empty list.
     */
    @Override
    public List<String> getDatabaseNameList(AbstractSource source) throws AbstractDBSourceException {
        // 无需实现
        return null;
    }

    @Override
    public AbstractNode getStoredProcedures(QingContext qingContext, AbstractSource source) throws AbstractDBSourceException {
        //无需实现存储过程
        return null;
    }

    @Override
    public List<StoredProcedureParameter> getStoredProcedureParameters(QingContext qingContext, AbstractSource source, String storedProcedureName) throws AbstractDBSourceException {
        //无需实现存储过程参数
        return null;
    }

    /**
     * On success the connection, statement and result set are left open and handed to
     * ResultSetStub together. On any failure all three are closed before the exception leaves the
     * method.
     */
    @Override
    public ResultSet executeQuery(QingContext qingContext, DBSource dataBase, String sql, List<Object> params) throws SQLException, AbstractDBSourceException {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = getConnection(dataBase);
        } catch (RuntimeException runtimeException) {
            // A RuntimeException from getConnection that carries one of the listed SQL error codes
            // becomes SuperQueryNoDbPermException. Any other RuntimeException is rethrown
            // unchanged, while checked failures are wrapped in SQLException.
            Throwable cause = runtimeException.getCause();
            if (cause instanceof SQLException) {
                int errorCode = ((SQLException) cause).getErrorCode();
                if (errorCode == 1089 || errorCode == 1067) {
                    throw new SuperQueryNoDbPermException(cause);
                }
            }
            throw runtimeException;
        } catch (Exception e) {
            CloseUtil.close(conn, ps, rs);
            throw new SQLException(e.getMessage(), e);
        }

        try {
            // The dialect check may rewrite the SQL, so the statement is prepared from the
            // returned text.
            sql = checkAndAddKSqlDialect(sql);
            ps = conn.prepareStatement(sql);
            setQueryTimeout(qingContext, ps);
            // Rows are fetched 100 at a time. Parameters are bound in list order with 1-based
            // indexes, so params.get(0) fills the first "?".
            ps.setFetchSize(100);
            if (null != params && !params.isEmpty()) {
                int size = params.size();
                for (int idx = 0; idx < size; idx++) {
                    Object param = params.get(idx);
                    SQLHelper.setParams(ps, idx + 1, param);
                }
            }
            // The wrapped statement runs the query, but ResultSetStub receives the unwrapped ps.
            PreparedStatement wrapped = wrapPrepareStatement(sql, ps);
            rs = wrapped.executeQuery();

            return ResultSetStub.createStub(conn, ps, rs);
        } catch (SQLException e) {
            CloseUtil.close(conn, ps, rs);
            throw e;
        } catch (Exception e) {
            CloseUtil.close(conn, ps, rs);
            throw new SQLException(e.getMessage(), e);
        }
    }
}
