/*
 * Builds a DB2 URL from address, port and database, then reads the SYSCAT catalogue views for
 * tables and views, schemas, procedures and their parameters. Every query that filters by schema
 * binds the source's schema as a parameter. The version comes from the instance information view.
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

import java.util.List;

public class DB2SourceJDBCAdapter extends AbstractDBSourceJDBCAdapter {

    public static final String URL_TEMPLATE = "jdbc:db2://%s:%s/%s";
    public static final String DRIVER = "com.ibm.db2.jcc.DB2Driver";

    private DB2SourceJDBCAdapter() {
    }

    public static AbstractDBSourceJDBCAdapter newInstance() {
        return new DB2SourceJDBCAdapter();
    }

    @Override
    protected String getJDBCUrl(DBSource dataBase) {
        return String.format(URL_TEMPLATE, dataBase.getDbAddress(), dataBase.getDbPort(), dataBase.getDbName());
    }

    @Override
    protected String getDriverClassName() {
        return DRIVER;
    }

    @Override
    public String getLeftDelimiter() {
        return "\"";
    }

    @Override
    public String getRightDelimiter() {
        return "\"";
    }

    @Override
    public AbstractNode getUsableEntities(QingContext qingContext, AbstractSource source) throws AbstractDBSourceException {
        FolderNode root = new FolderNode();
        DBSource dataBase = (DBSource) source;
        // TYPE 'T' and 'V' keep base tables and views, sorted by name; the filter uses getSchema,
        // not the database name from the URL.
        String sql = "SELECT TABNAME FROM SYSCAT.TABLES WHERE TABSCHEMA = ? AND TYPE IN ('T', 'V') ORDER BY TABNAME";
        queryTableLeafNodes(root, dataBase, sql, new Object[]{dataBase.getSchema()});
        return root;
    }

    @Override
    public List<String> getDatabaseNameList(AbstractSource source) throws AbstractDBSourceException {
        // Despite the method name, this lists schemas, dropping any whose name starts with SYS.
        return queryDBNames((DBSource) source, "SELECT SCHEMANAME FROM SYSCAT.SCHEMATA WHERE SCHEMANAME NOT LIKE 'SYS%'",
                null, null);
    }

    @Override
    public AbstractNode getStoredProcedures(QingContext qingContext, AbstractSource source)
            throws AbstractDBSourceException {
        FolderNode root = new FolderNode();
        DBSource dataBase = (DBSource) source;
        String sql = "SELECT PROCNAME FROM SYSCAT.PROCEDURES WHERE PROCSCHEMA = ? ORDER BY PROCNAME";
        // Procedures are read for the source's schema, sorted, and tagged with the leaf type
        // "storedProcedure".
        queryLeafNodes(root, dataBase, sql, new Object[]{dataBase.getSchema()}, "storedProcedure");
        // The name check runs over the filled root, after every procedure has been added.
        checkStoredProcedureNameNotRepeat(root);
        return root;
    }

    /**
     * ROWTYPE P/B/O is turned into the IN/INOUT/OUT text the mode mapping reads.
     */
    @Override
    public List<StoredProcedureParameter> getStoredProcedureParameters(QingContext qingContext, AbstractSource source,
            String storedProcedureName) throws AbstractDBSourceException {
        DBSource dataBase = (DBSource) source;
        // Any ROWTYPE other than P or B falls to OUT in the ELSE branch, and ORDER BY ORDINAL
        // keeps parameters in position order. The columns come out as name, type, mode, the order
        // the parameters handler reads by index.
        String sql = "SELECT PARMNAME, TYPENAME, CASE ROWTYPE WHEN 'P' THEN 'IN' WHEN 'B' THEN 'INOUT' ELSE 'OUT' END "
                + "FROM SYSCAT.PROCPARMS WHERE PROCNAME = ? AND PROCSCHEMA = ? ORDER BY ORDINAL";
        // Both the procedure name and the schema are bound, so the name must match the catalogue
        // text exactly.
        return queryStoredProcedureParams(sql, dataBase, new Object[]{storedProcedureName, dataBase.getSchema()});
    }

    @Override
    public String getSelectVersionSql() {
        // SERVICE_LEVEL is aliased VERSION so the version handler finds it by that label.
        return "SELECT SERVICE_LEVEL AS VERSION FROM SYSIBMADM.ENV_INST_INFO";
    }
}
