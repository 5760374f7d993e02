/*
 * Works against DM's Oracle-style dictionary views: ALL_TABLES and ALL_VIEWS for entities, object
 * owners from ALL_OBJECTS for schemas, and ALL_PROCEDURES and ALL_ARGUMENTS for procedures. Each
 * entity and procedure query binds the source's schema as the owner. The URL names only host and
 * port, and procedure calls carry the schema in quoted form.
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

/**
 * Dameng (DM), Oracle-like catalogue.
 */
public class DMSourceJDBCAdapter extends AbstractDBSourceJDBCAdapter {

    public static final String URL_TEMPLATE = "jdbc:dm://%s:%s";
    public static final String DRIVER = "dm.jdbc.driver.DmDriver";

    private DMSourceJDBCAdapter() {
    }

    public static AbstractDBSourceJDBCAdapter newInstance() {
        return new DMSourceJDBCAdapter();
    }

    @Override
    protected String getJDBCUrl(DBSource dataBase) {
        return String.format(URL_TEMPLATE, dataBase.getDbAddress(), dataBase.getDbPort());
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
        // Tables and views are fetched by two queries into the same root, tables first; each query
        // is sorted on its own, so views follow tables rather than merging with them by name.
        queryTableLeafNodes(root, dataBase, "SELECT TABLE_NAME FROM ALL_TABLES WHERE OWNER = ? ORDER BY TABLE_NAME",
                new Object[]{dataBase.getSchema()});
        queryTableLeafNodes(root, dataBase, "SELECT VIEW_NAME FROM ALL_VIEWS WHERE OWNER = ? ORDER BY VIEW_NAME",
                new Object[]{dataBase.getSchema()});
        return root;
    }

    @Override
    public List<String> getDatabaseNameList(AbstractSource source) throws AbstractDBSourceException {
        // Every distinct owner of an object is listed as a database name.
        return queryDBNames((DBSource) source, "SELECT DISTINCT OWNER FROM ALL_OBJECTS ORDER BY OWNER", null, null);
    }

    @Override
    public AbstractNode getStoredProcedures(QingContext qingContext, AbstractSource source)
            throws AbstractDBSourceException {
        FolderNode root = new FolderNode();
        DBSource dataBase = (DBSource) source;
        // The OBJECT_TYPE filter keeps other object types out of the list.
        String sql = "SELECT OBJECT_NAME FROM ALL_PROCEDURES WHERE OWNER = ? AND OBJECT_TYPE = 'PROCEDURE' ORDER BY OBJECT_NAME";
        queryLeafNodes(root, dataBase, sql, new Object[]{dataBase.getSchema()}, "storedProcedure");
        checkStoredProcedureNameNotRepeat(root);
        return root;
    }

    /**
     * The mode comes out as 0 (IN), 1 (OUT) or 2 (IN OUT), as the mode mapping reads it.
     */
    @Override
    public List<StoredProcedureParameter> getStoredProcedureParameters(QingContext qingContext, AbstractSource source,
            String storedProcedureName) throws AbstractDBSourceException {
        DBSource dataBase = (DBSource) source;
        // Any IN_OUT value other than IN or OUT falls to '2'; ORDER BY POSITION keeps argument
        // order.
        String sql = "SELECT ARGUMENT_NAME, DATA_TYPE, CASE IN_OUT WHEN 'IN' THEN '0' WHEN 'OUT' THEN '1' ELSE '2' END "
                + "FROM ALL_ARGUMENTS WHERE OBJECT_NAME = ? AND OWNER = ? ORDER BY POSITION";
        return queryStoredProcedureParams(sql, dataBase, new Object[]{storedProcedureName, dataBase.getSchema()});
    }

    @Override
    public String getSPCmdFormate(DBSource dbSource) {
        // The schema is fixed and quoted, leaving the two %s slots for the procedure name and the
        // argument list: schema "SYSDBA", name "P" and arguments "?, ?" give {call "SYSDBA"."P"(
        // ?, ? )}. Quoting keeps both names exactly as written.
        return "{call \"" + dbSource.getSchema() + "\".\"%s\"( %s )}";
    }

    @Override
    public String getSelectVersionSql() {
        // ROWNUM = 1 keeps only the first BANNER row, aliased VERSION.
        return "SELECT BANNER AS VERSION FROM V$VERSION WHERE ROWNUM = 1";
    }
}
