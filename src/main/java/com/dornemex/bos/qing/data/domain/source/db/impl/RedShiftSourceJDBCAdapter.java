/*
 * Adapts a JDBC database source for Redshift: it builds the connection URL from address, port and
 * database name plus any raw extra setting, names the driver, and lists tables and schemas through
 * information_schema queries. getDatabaseNameList runs the schema query through the inherited
 * queryDBNames, skipping names in ignoreDBs. It then calls hasSchemaPrivilege to decide whether to
 * put "public" at the front of the list. Stored procedure lookups are not supported and throw
 * UnsupportedOperationException.
 */
package com.dornemex.bos.qing.data.domain.source.db.impl;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.data.domain.source.db.AbstractDBSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.handler.ColumnListHandler;
import com.dornemex.bos.qing.data.domain.source.db.query.DBQueryRunner;
import com.dornemex.bos.qing.data.exception.AbstractDBSourceException;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.StoredProcedureParameter;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.data.model.vo.AbstractNode;
import com.dornemex.bos.qing.data.model.vo.FolderNode;
import com.dornemex.bos.qing.util.LogUtil;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * red shift 数据域，实际上是兼容pgsql的
 *
 */
public class RedShiftSourceJDBCAdapter extends AbstractDBSourceJDBCAdapter {
    private static final String JDBC_URL = "jdbc:redshift://%s:%s/%s";

    /**
     * Schema names that queryDBNames is told to skip; filled once in the static block and shared
     * by all instances.
     */
    private static Set<String> ignoreDBs = new HashSet<String>();
    static {
        ignoreDBs.add("information_schema");
        ignoreDBs.add("pg_catalog");
        ignoreDBs.add("pg_internal");
    }

    private RedShiftSourceJDBCAdapter() {
    }

    public static AbstractDBSourceJDBCAdapter newInstance() {
        return new RedShiftSourceJDBCAdapter();
    }

    @Override
    protected String getJDBCUrl(DBSource dataBase) {
    	String url = String.format(JDBC_URL, dataBase.getDbAddress(),
                dataBase.getDbPort(), dataBase.getDbName());
    	// 特殊设置
    	String otherSetting = dataBase.getAdvanceSetting().getOtherSetting();
    	if(otherSetting != null){
    		url += otherSetting;
    	}
        return url;
    }

    @Override
    protected String getDriverClassName() {
        return "com.amazon.redshift.jdbc42.Driver";
    }

    @Override
    public AbstractNode getUsableEntities(QingContext qingContext, AbstractSource source) throws AbstractDBSourceException {
        FolderNode root = new FolderNode();
        DBSource dataBase = (DBSource) source;
        // Tables are matched on both the configured schema and the database name as catalog, so
        // only tables of that one schema are listed.
        String sql = "select table_name from information_schema.tables where table_schema=? and table_catalog=?";
        queryTableLeafNodes(root, dataBase, sql, new Object[] { dataBase.getSchema(), dataBase.getDbName() });
        return root;
    }

    @Override
    public List<String> getDatabaseNameList(AbstractSource source) throws AbstractDBSourceException {
        DBSource dbSource = (DBSource) source;
        // Lists only the schemas owned by the configured user in the configured database; schemas
        // the user can use but does not own are not returned by this query.
        String sql = "select schema_name from information_schema.schemata where schema_owner=? and catalog_name=?";
        List<String> dbNameList = queryDBNames(dbSource, sql, new Object[] { dbSource.getUserName(), dbSource.getDbName() }, ignoreDBs);

        // public is checked separately by USAGE privilege rather than by ownership, and inserting
        // at index 0 makes it the first entry.
        if (hasSchemaPrivilege(dbSource, "public", "USAGE")) {
            dbNameList.add(0, "public");
        }
        return dbNameList;
    }

    /**
     * Asks the server whether the configured user holds the given privilege on the given schema. A
     * null or empty result counts as no privilege, and any SQLException is logged and also treated
     * as false, so a failed check only leaves public out of the list.
     */
    private boolean hasSchemaPrivilege(DBSource dbSource, String schemaName, String operation) {
        try {
            DBQueryRunner runnerWrap = new DBQueryRunner(getConnectionProvider(dbSource));
            String sql = "select has_schema_privilege(?, ?,?);";
            Object[] params = { dbSource.getUserName(), schemaName, operation };

            List<Boolean> result = runnerWrap.query(sql, new ColumnListHandler(1), params);
            return null != result && result.size() != 0 ? result.get(0) : false;
        } catch (SQLException e) {
            LogUtil.error("redshift:call method hasSchemaPrivilege error ", e);
            return false;
        }
    }

    @Override
    public String wrapTableAssociateName(DBSource dbSource, String tableAssociateName) {
        // Prefixes the configured schema with a dot and no delimiters; e.g. schema s and name t
        // give s.t.
        return dbSource.getSchema() + "." + tableAssociateName;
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
}
