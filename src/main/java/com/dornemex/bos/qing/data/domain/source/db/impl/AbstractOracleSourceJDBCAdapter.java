/*
 * Shared base for Oracle-style sources, working only on objects owned by the logged-in user.
 * Identifiers are quoted with double quotes. Tables and views from USER_TABLES and USER_VIEWS go
 * into one tree, procedures come from USER_SOURCE, and parameters come from USER_ARGUMENTS in
 * position order. Listing databases is not supported.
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

public abstract class AbstractOracleSourceJDBCAdapter extends AbstractDBSourceJDBCAdapter {

    @Override
    public String getLeftDelimiter() {
        return "\"";
    }

    @Override
    public String getRightDelimiter() {
        return "\"";
    }

    @Override
    public String getSchemaPattern(DBSource dataBase) {
        // Example: user scott gives %SCOTT%. The name is upper-cased because Oracle stores
        // unquoted names in upper case, and the % on both sides matches any schema name that
        // contains it.
        return "%" + dataBase.getUserName().toUpperCase() + "%";
    }
    @Override
    public AbstractNode getUsableEntities(QingContext qingContext, AbstractSource source) throws AbstractDBSourceException {
        FolderNode root = new FolderNode();
        DBSource dataBase = (DBSource)source;
        String tableSql = "SELECT TABLE_NAME FROM USER_TABLES  ORDER BY TABLE_NAME";
        String viewSql = "SELECT VIEW_NAME FROM USER_VIEWS  ORDER BY VIEW_NAME";
        // Tables are added first and views after them, under the same root node.
        queryTableLeafNodes(root, dataBase, tableSql, null);
        queryTableLeafNodes(root, dataBase, viewSql, null);
        return root;
    }

    @Override
    public AbstractNode getStoredProcedures(QingContext qingContext, AbstractSource source)
            throws AbstractDBSourceException {
        FolderNode root = new FolderNode();
        DBSource dataBase = (DBSource)source;
        // DISTINCT is needed because USER_SOURCE holds one row per source line, so a procedure
        // would otherwise appear once per line.
        String sql = "SELECT DISTINCT NAME FROM USER_SOURCE WHERE TYPE = 'PROCEDURE' ORDER BY NAME";
        queryLeafNodes(root, dataBase, sql, null, "storedProcedure");
        return root;
    }

    @Override
    public List<StoredProcedureParameter> getStoredProcedureParameters(QingContext qingContext, AbstractSource source, String storedProcedureName)
            throws AbstractDBSourceException {
        // The columns are aliased to the names queryStoredProcedureParams reads, and ordering by
        // POSITION keeps the declared argument order.
        String sql = "SELECT PARAMETER.ARGUMENT_NAME AS PARAMETERNAME,PARAMETER.DATA_TYPE AS PARAMETERTYPE,PARAMETER.IN_OUT AS PARAMETERISOUTPUT FROM USER_ARGUMENTS PARAMETER WHERE PARAMETER.OBJECT_NAME = ? ORDER BY PARAMETER.POSITION";
        DBSource dataBase = (DBSource)source;
        return queryStoredProcedureParams(sql, dataBase, new Object[]{ storedProcedureName });
    }

    @Override
    public List<String> getDatabaseNameList(AbstractSource source) throws AbstractDBSourceException {
        // Throws an unchecked exception for any Oracle-based source.
        throw new UnsupportedOperationException("getDatabaseList not support.");
    }

    @Override
    public String getSelectVersionSql() {
        // BANNER is aliased to VERSION.
        return "SELECT BANNER AS VERSION FROM V$VERSION";
    }

}
