/*
 * Connects to a Sybase ASE server through the Sybase TDS driver. The URL holds only host and port,
 * so the database is chosen per connection by a use statement in setConnectionAttribute, after
 * which the connection is made read-only with auto-commit. Database names come from sysdatabases
 * minus the system databases in ignoreDBs. Tables and procedures come from sysobjects by type, and
 * procedure parameters from syscolumns joined to sysobjects and systypes.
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

/**
 * Sysbase ase 数据域
 */
public class SysbaseSourceJDBCAdapter extends AbstractDBSourceJDBCAdapter {
    private static final String DRIVER_CLASS = "com.sybase.jdbc3.jdbc.SybDriver";

    private static final String JDBC_URL = "jdbc:sybase:Tds:%s:%s";
    
    /**
     * System databases that getDatabaseNameList leaves out; filled once in the static block and
     * shared by all instances.
     */
    private static Set<String> ignoreDBs = new HashSet<String>();

    static {
        ignoreDBs.add("master");
        ignoreDBs.add("model");
        ignoreDBs.add("tempdb");
        ignoreDBs.add("sybsystemdb");
        ignoreDBs.add("sybsystemprocs");
        ignoreDBs.add("sybmgmtdb");
    }
    
    private SysbaseSourceJDBCAdapter() {
    }

    public static AbstractDBSourceJDBCAdapter newInstance() {
        return new SysbaseSourceJDBCAdapter();
    }
    
    @Override
    protected String getJDBCUrl(DBSource dataBase) {
    	// Only host and port are formatted in; extra settings are appended directly, so they must
    	// bring their own separator.
    	String url = String.format(JDBC_URL, 
                dataBase.getDbAddress(),
                dataBase.getDbPort());
    	// 特殊设置
    	String otherSetting = dataBase.getAdvanceSetting().getOtherSetting();
    	if(otherSetting != null){
    		url += otherSetting;
    	}
        return url;
    }

    @Override
    protected String getDriverClassName() {
        return DRIVER_CLASS;
    }

    @Override
    public AbstractNode getUsableEntities (QingContext qingContext, AbstractSource source) throws AbstractDBSourceException {
        FolderNode root = new FolderNode();
        DBSource dataBase = (DBSource) source;

        // All objects of type U, with no owner filter.
        String sql = " select name from sysobjects where type='U'";

        queryTableLeafNodes(root, dataBase, sql, null);
        return root;
    }
    
    @Override
    protected void setConnectionAttribute(DBSource dataBase, Connection conn) throws SQLException {
        // Falls back to master when no database name is configured, even though master is hidden
        // from getDatabaseNameList.
        String dbName = StringUtils.isEmpty(dataBase.getDbName()) ? "master" : dataBase.getDbName();
        
        PreparedStatement ps = null;
        try {
            // use cannot take a bound parameter, so the name is spliced into the SQL only after
            // checkDbName has allowed nothing but letters, digits, _, @, # and $.
            ps = conn.prepareStatement("use " + checkDbName(dbName));
            ps.execute();
        } finally {
            CloseUtil.close(ps);
        }
        // Applied only after use succeeds; if use throws, these settings are never made.
        conn.setReadOnly(true);
        conn.setAutoCommit(true);
    }

    /**
     * Returns the name unchanged, or throws SQLException at the first disallowed character; e.g.
     * my-db fails on the hyphen.
     */
    private static String checkDbName(String dbName) throws SQLException {
        for (int i = 0; i < dbName.length(); i++) {
            char c = dbName.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_' && c != '@' && c != '#' && c != '$') {
                throw new SQLException("Invalid database name: " + dbName);
            }
        }
        return dbName;
    }
    
    @Override
    public List<String> getDatabaseNameList(AbstractSource source) throws AbstractDBSourceException {
        String sql = "select name from sysdatabases";
        return queryDBNames((DBSource) source, sql, null, ignoreDBs);
    }
    
    @Override
    public AbstractNode getStoredProcedures(QingContext qingContext, AbstractSource source) throws AbstractDBSourceException {
        FolderNode root = new FolderNode();
        DBSource dataBase = (DBSource) source;

        // Type P selects procedures; each row becomes a leaf tagged storedProcedure.
        String sql = " select name from sysobjects where type='P'";

        queryLeafNodes(root, dataBase, sql, null, "storedProcedure");
        
        return root;
    }
    
    @Override
    public List<StoredProcedureParameter> getStoredProcedureParameters(QingContext qingContext, AbstractSource source, String storedProcedureName) throws AbstractDBSourceException {
        DBSource dataBase = (DBSource) source;
        //[Procedure ownername].procedurename([IN | OUT | INOUT] option [word]
        String sql = "select sc.name as paramname,st.name as paramtype ,sc.status2 as parammode from syscolumns sc,sysobjects so,systypes st where so.name=? and  so.type='P' and so.id=sc.id and sc.usertype=st.usertype";
        return queryStoredProcedureParams(sql, dataBase, new Object[]{storedProcedureName});
    }
    
    protected String getSPCmdFormate() {
        // Format string with two %s slots, filled by the caller.
        return "execute %s %s";
    }
}
