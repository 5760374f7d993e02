/*
 * Supplies the SQL Server specifics to AbstractDBSourceJDBCAdapter: the semicolon-style JDBC URL,
 * the driver class, bracket quoting of identifiers, and catalog queries for tables and views, user
 * databases, stored procedures and their parameters. Each catalog method casts the source to
 * DBSource and hands its SQL to a query helper of the base class.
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

public class SQLServerSourceJDBCAdapter extends AbstractDBSourceJDBCAdapter {

    public static final String URL_TEMPLATE = "jdbc:sqlserver://%s:%s;DatabaseName=%s";
    public static final String DRIVER = "com.microsoft.sqlserver.jdbc.SQLServerDriver";

    private SQLServerSourceJDBCAdapter() {
    }

    public static AbstractDBSourceJDBCAdapter newInstance() {
        return new SQLServerSourceJDBCAdapter();
    }

    @Override
    protected String getJDBCUrl(DBSource dataBase) {
        String url = String.format(URL_TEMPLATE, dataBase.getDbAddress(), dataBase.getDbPort(), dataBase.getDbName());
        String otherSetting = dataBase.getAdvanceSetting().getOtherSetting();
        // Only null skips the extra settings; otherwise they follow a ';', e.g. encrypt=false
        // gives ...;DatabaseName=sales;encrypt=false, so they must be in the driver's
        // key=value;key=value form.
        if (otherSetting != null) {
            url += ";" + otherSetting;
        }
        return url;
    }

    @Override
    protected String getDriverClassName() {
        return DRIVER;
    }

    @Override
    public String getLeftDelimiter() {
        return "[";
    }

    @Override
    public String getRightDelimiter() {
        return "]";
    }

    @Override
    public AbstractNode getUsableEntities(QingContext qingContext, AbstractSource source) throws AbstractDBSourceException {
        FolderNode root = new FolderNode();
        // XTYPE U and V select user tables and views of the current database, sorted by name.
        String sql = "SELECT NAME FROM SYSOBJECTS WHERE XTYPE IN ('U', 'V') ORDER BY NAME";
        queryTableLeafNodes(root, (DBSource) source, sql, null);
        return root;
    }

    @Override
    public List<String> getDatabaseNameList(AbstractSource source) throws AbstractDBSourceException {
        // Database ids 1 to 4 are SQL Server's system databases (master, tempdb, model, msdb), so
        // only user databases are listed.
        return queryDBNames((DBSource) source, "SELECT NAME FROM SYS.DATABASES WHERE DATABASE_ID > 4", null, null);
    }

    @Override
    public AbstractNode getStoredProcedures(QingContext qingContext, AbstractSource source)
            throws AbstractDBSourceException {
        FolderNode root = new FolderNode();
        String sql = "SELECT NAME FROM SYS.PROCEDURES ORDER BY NAME";
        queryLeafNodes(root, (DBSource) source, sql, null, "storedProcedure");
        checkStoredProcedureNameNotRepeat(root);
        return root;
    }

    @Override
    public List<StoredProcedureParameter> getStoredProcedureParameters(QingContext qingContext, AbstractSource source,
            String storedProcedureName) throws AbstractDBSourceException {
        // OBJECT_ID(?) resolves the bound name, so a schema-qualified name also works and an
        // unknown one yields NULL and matches no rows; PARAMETER_ID order is declaration order and
        // IS_OUTPUT marks output parameters.
        String sql = "SELECT P.NAME, TYPE_NAME(P.USER_TYPE_ID), P.IS_OUTPUT FROM SYS.PARAMETERS P "
                + "WHERE P.OBJECT_ID = OBJECT_ID(?) ORDER BY P.PARAMETER_ID";
        return queryStoredProcedureParams(sql, (DBSource) source, new Object[]{storedProcedureName});
    }

    @Override
    public String getSPCmdFormate(DBSource dbSource) {
        // JDBC call escape: the name goes bracket-quoted into the first %s and the argument text
        // into the second, e.g. p and ?, ? give {call [p]( ?, ? )}.
        return "{call [%s]( %s )}";
    }

    @Override
    public String getSelectVersionSql() {
        // Aliased as VERSION so callers read one column name across adapters.
        return "SELECT @@VERSION AS VERSION";
    }
}
