/*
 * Shared base for MySQL-style sources. Identifiers are quoted with backticks and tables are listed
 * with "show tables". Database names come from information_schema.SCHEMATA, minus the system
 * schemas. Stored procedures and their parameters are read from INFORMATION_SCHEMA.ROUTINES and
 * PARAMETERS, filtered by the source's database name. Connections are made writable with
 * auto-commit turned off.
 */
package com.dornemex.bos.qing.data.domain.source.db.impl;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.data.domain.source.db.AbstractDBSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.util.ParameterDataTypeUtil;
import com.dornemex.bos.qing.data.exception.AbstractDBSourceException;
import com.dornemex.bos.qing.data.exception.db.DBExcuseException;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.StoredProcedureParameter;
import com.dornemex.bos.qing.data.model.designtime.StoredProcedureParameterIoType;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.data.model.vo.AbstractNode;
import com.dornemex.bos.qing.data.model.vo.FolderNode;
import com.dornemex.bos.qing.util.CloseUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class AbstractMySQLSourceJDBCAdapter extends AbstractDBSourceJDBCAdapter {

    /**
     * System schemas left out of the database list. Both cases are listed for the two schema names
     * that can come back in upper case, because set lookups are case-sensitive.
     */
    private static Set<String> ignoreDBs = new HashSet<>();
    static{
        ignoreDBs.add("information_schema");ignoreDBs.add("performance_schema");ignoreDBs.add("mysql");ignoreDBs.add("sys");
        ignoreDBs.add("INFORMATION_SCHEMA");ignoreDBs.add("PERFORMANCE_SCHEMA");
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
        DBSource dataBase = (DBSource)source;
        String sql = "show tables";
        queryTableLeafNodes(root, dataBase, sql, null);
        return root;
    }

    @Override
    public List<String> getDatabaseNameList(AbstractSource source) throws AbstractDBSourceException {
        String sql = "select SCHEMA_NAME from information_schema.SCHEMATA";
        return queryDBNames((DBSource)source, sql, null, ignoreDBs);
    }

    @Override
    public AbstractNode getStoredProcedures(QingContext qingContext, AbstractSource source)
            throws AbstractDBSourceException {
        FolderNode root = new FolderNode();
        DBSource dataBase = (DBSource)source;
        String sql = "SELECT DISTINCT SPECIFIC_NAME FROM INFORMATION_SCHEMA.ROUTINES WHERE ROUTINE_TYPE='PROCEDURE' AND ROUTINE_SCHEMA = ?";
        // The source's database name is bound to the ROUTINE_SCHEMA placeholder, and each name
        // found becomes a "storedProcedure" leaf under root.
        queryLeafNodes(root, dataBase, sql, new Object[]{dataBase.getDbName()}, "storedProcedure");
        return root;
    }

    @Override
    public List<StoredProcedureParameter> getStoredProcedureParameters(QingContext qingContext, AbstractSource source, String storedProcedureName)
            throws AbstractDBSourceException {
        DBSource dataBase = (DBSource)source;
        // This method owns the connection and closes it in finally, together with the statement
        // and result set.
        Connection conn = getConnection(dataBase);
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            String sql = "SELECT PARAMETER_NAME, PARAMETER_MODE, DATA_TYPE FROM INFORMATION_SCHEMA.PARAMETERS WHERE SPECIFIC_SCHEMA = ? AND SPECIFIC_NAME = ? AND ROUTINE_TYPE  = 'PROCEDURE'";
            // The SQL is passed through checkAndAddKSqlDialect before it is prepared.
            sql = checkAndAddKSqlDialect(sql);
            ps = conn.prepareStatement(sql);
            // Placeholder 1 is the schema (the source's database name) and placeholder 2 is the
            // procedure name.
            ps.setString(1, dataBase.getDbName());
            ps.setString(2, storedProcedureName);
            rs = ps.executeQuery();
            List<StoredProcedureParameter> parameters = new ArrayList<>(10);
            // The query has no ORDER BY, so parameters are added in whatever order the server
            // returns the rows.
            while(rs.next()){
                StoredProcedureParameter parameter = new StoredProcedureParameter();
                parameter.setName(rs.getString("PARAMETER_NAME"));
                String parameterMode = rs.getString("PARAMETER_MODE");
                // The mode text, such as IN or OUT, is mapped to an I/O type according to the
                // source's database type.
                parameter.setIoType(StoredProcedureParameterIoType.dbTypeToStoredProcedureParameterIoType(dataBase.getDbType(), parameterMode));
                String dataType = rs.getString("DATA_TYPE");
                parameter.setDataType(ParameterDataTypeUtil.dbDataTypeToParameterDataType(dataType));
                parameters.add(parameter);
            }
            return parameters;
        } catch (SQLException e) {
            // A SQLException is wrapped as a DBExcuseException, and the finally block still closes
            // all three resources.
            throw new DBExcuseException(e);
        }finally{
            CloseUtil.close(ps);
            CloseUtil.close(rs);
            CloseUtil.close(conn);
        }
    }

    @Override
    protected void setConnectionAttribute(DBSource dataBase, Connection connection) throws SQLException {
        // Sets each connection to writable with auto-commit off.
        connection.setReadOnly(false);
        connection.setAutoCommit(false);
    }

    @Override
    public String getSelectVersionSql() {
        // The result column is aliased to VERSION.
        return "SELECT VERSION() AS VERSION";
    }

}
