/*
 * Shared base for PostgreSQL-style sources, built around a schema: a blank schema is read as
 * public throughout. When a schema is set, each connection runs SET search_path to it. The schema
 * list comes from INFORMATION_SCHEMA.SCHEMATA with public put first, and tables and views come
 * from pg_tables and pg_views. Procedures and parameters are read from information_schema, and
 * paging is done by adding limit and offset to the SQL.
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
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class AbstractPGSourceDomain extends AbstractDBSourceJDBCAdapter {
    
    /**
     * System and internal schemas left out of the schema list. Only the temp schemas numbered 1
     * are listed.
     */
    private static Set<String> ignoreSchemas = new HashSet<>();
    static{
        ignoreSchemas.add("gp_toolkit");ignoreSchemas.add("pg_toast");ignoreSchemas.add("pg_bitmapindex");ignoreSchemas.add("pg_aoseg");
        ignoreSchemas.add("pg_catalog");ignoreSchemas.add("information_schema");ignoreSchemas.add("pg_temp_1");ignoreSchemas.add("pg_toast_temp_1");
    }
    
    /** A blank schema is the public schema. */
    private static String schemaOrPublic(DBSource dataBase) {
        return StringUtils.isBlank(dataBase.getSchema()) ? "public" : dataBase.getSchema();
    }

    @Override
    public String getSPCmdFormate(DBSource dbSource){
        String schemaName = schemaOrPublic(dbSource);
        // Example: schema sales gives {call "sales"."%s"( %s )}. The two %s are filled in later
        // with the procedure name and its arguments.
        return "{call \"" + schemaName + "\".\"%s\"( %s )}";
    }
    
    @Override
    protected void setConnectionAttribute(DBSource dataBase, Connection connection) throws SQLException {
        // Without a schema, the parent's connection setup is used and no search_path is set.
        if(StringUtils.isBlank(dataBase.getSchema())){
            super.setConnectionAttribute(dataBase, connection);
            return;
        }
        // Auto-commit is turned on so the SET commits on its own. Otherwise it would sit in the
        // first transaction, where a rollback would undo it. Auto-commit is turned off again
        // afterwards.
        connection.setAutoCommit(true);
        String schemaName = schemaOrPublic(dataBase);
        // Double quotes inside the schema name are doubled, so my"s becomes "my""s".
        String sql = String.format("SET search_path TO \"%s\"", schemaName.replace("\"", "\"\""));
        PreparedStatement ps = null;
        try{
            ps = connection.prepareStatement(sql);
            ps.execute();
        }finally{
            CloseUtil.close(ps);
        }
        connection.setAutoCommit(false);
    }

    @Override
    public List<String> getDatabaseNameList(AbstractSource source) throws AbstractDBSourceException {
        DBSource dataBase = (DBSource)source;
        StringBuilder sql = new StringBuilder();
        // The UNION ALL puts the public branch first so public leads the list. Both branches keep
        // only schemas in this catalog owned by the source's user.
        sql.append("SELECT DISTINCT SCHEMA_NAME FROM INFORMATION_SCHEMA.SCHEMATA A WHERE A.CATALOG_NAME = ? AND A.SCHEMA_OWNER = ? AND SCHEMA_NAME = 'public'");
        sql.append(" UNION ALL");
        sql.append(" SELECT DISTINCT SCHEMA_NAME FROM INFORMATION_SCHEMA.SCHEMATA A WHERE A.CATALOG_NAME = ? AND A.SCHEMA_OWNER = ? AND SCHEMA_NAME != 'public'");
        List<String> databaseNameList = queryDBNames((DBSource)source, sql.toString(), 
                new Object[]{dataBase.getDbName(), dataBase.getUserName(), dataBase.getDbName(), dataBase.getUserName()}, ignoreSchemas);
        // If the user does not own public, it is still put at index 0, since a blank schema maps
        // to public.
        if(!databaseNameList.contains("public")){
            databaseNameList.add(0, "public");
        }
        return databaseNameList;
    }

    @Override
    public AbstractNode getUsableEntities(QingContext qingContext, AbstractSource source) throws AbstractDBSourceException {
        FolderNode root = new FolderNode();
        DBSource dataBase = (DBSource)source;
        String tableSql = "select tablename from pg_tables where schemaname = ?";
        String viewSql = "select viewname from pg_views where schemaname = ?";
        String schemaName = schemaOrPublic(dataBase);
        queryTableLeafNodes(root, dataBase, tableSql, new Object[]{ schemaName });
        // Views are added after tables, with the same schema bound.
        queryTableLeafNodes(root, dataBase, viewSql, new Object[]{ schemaName });
        return root;
    }

    @Override
    public AbstractNode getStoredProcedures(QingContext qingContext, AbstractSource source)
            throws AbstractDBSourceException {
        FolderNode root = new FolderNode();
        DBSource dataBase = (DBSource)source;
        String sql = "SELECT ROUTINE_NAME AS NAME FROM INFORMATION_SCHEMA.ROUTINES WHERE ROUTINE_CATALOG = ? AND ROUTINE_SCHEMA = ? ORDER BY ROUTINE_NAME";
        String schemaName = schemaOrPublic(dataBase);
        queryLeafNodes(root, dataBase, sql, new Object[]{dataBase.getDbName(), schemaName}, "storedProcedure");
        // The routine names for the tree are passed to checkStoredProcedureNameNotRepeat.
        // ROUTINE_NAME can repeat, for example for overloaded routines.
        checkStoredProcedureNameNotRepeat(root);
        return root;
    }

    @Override
    public List<StoredProcedureParameter> getStoredProcedureParameters(QingContext qingContext, AbstractSource source, String storedProcedureName)
            throws AbstractDBSourceException {
        // The join uses SPECIFIC_NAME, so each parameter belongs to a specific routine, and
        // ORDINAL_POSITION keeps the declared order.
        String sql = "SELECT P.PARAMETER_NAME,P.DATA_TYPE, P.PARAMETER_MODE FROM INFORMATION_SCHEMA.ROUTINES R JOIN INFORMATION_SCHEMA.PARAMETERS P ON R.SPECIFIC_NAME=P.SPECIFIC_NAME WHERE R.ROUTINE_NAME=? AND R.ROUTINE_SCHEMA=? ORDER BY R.ROUTINE_NAME, P.ORDINAL_POSITION";
        DBSource dataBase = (DBSource)source;
        String schemaName = schemaOrPublic(dataBase);
        return queryStoredProcedureParams(sql, dataBase, new Object[]{ storedProcedureName, schemaName });
    }

    @Override
    public String getPageSql(String sql, long offset, int limit, Integer ksqlDbType) {
        // Example: limit 20 and offset 40 append " limit 20 offset 40". ksqlDbType is not used.
        return sql + " limit " + limit + " offset " + offset;
    }

}
