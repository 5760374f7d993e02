/*
 * Builds connection URLs for the driver named by DRIVER that always carry databaseName and
 * currentSchema. Null names become empty strings, and the charset, timezone and extra settings are
 * appended from the advanced settings. Tables are listed for the source's schema, and schema names
 * are listed for schemas owned by the upper-cased user name, with the names in ignoreDBs handed to
 * queryDBNames. Both stored procedure methods throw UnsupportedOperationException.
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

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 实现HANA数据源的查询
 */
public class HANASourceJDBCAdapter extends AbstractDBSourceJDBCAdapter {

    public static final String CONN_URL_TEMPLATE = "jdbc:sap://%s:%s/?databaseName=%s";
    public static final String CONN_URL_WITHSCHEMA_TEMPLATE = "jdbc:sap://%s:%s/?databaseName=%s&currentSchema=%s";
    public static final String CUSTOM_CONN_URL_WITHSCHEMA_TEMPLATE = "jdbc:sap://%s:%s/?databaseName=%s&currentSchema=%s&useUnicode=true&characterEncoding=%s&serverTimezone=%s";
    public static final String DRIVER = "com.sap.db.jdbc.Driver";
    /**
     * A static set shared by all instances, filled once by the static block below and passed to
     * queryDBNames in getDatabaseNameList.
     */
    private static Set<String> ignoreDBs = new HashSet<String>();

    static {
        ignoreDBs.add("SYS");
        ignoreDBs.add("SYSTEM");
        ignoreDBs.add("_SYS_SECURITY");
        ignoreDBs.add("_SYS_AUDIT");
    }

    private HANASourceJDBCAdapter() {
    }

    public static AbstractDBSourceJDBCAdapter newInstance() {
        return new HANASourceJDBCAdapter();
    }

    @Override
    protected String getJDBCUrl(DBSource dataBase) {
        String charset = dataBase.getAdvanceSetting().getCharset();
        String timezone = dataBase.getAdvanceSetting().getTimezone();
        String otherSetting = dataBase.getAdvanceSetting().getOtherSetting();

        // Only null counts as unset, so an empty charset or timezone is still written into the
        // URL.
        if (charset == null && timezone == null && otherSetting == null) {
            return String.format(CONN_URL_WITHSCHEMA_TEMPLATE, dataBase.getDbAddress(), dataBase.getDbPort(),
                    emptyNameIfNull(dataBase.getDbName()), emptyNameIfNull(dataBase.getSchema()));
        }
        String url;
        if (charset != null && timezone != null) {
            url = String.format(CUSTOM_CONN_URL_WITHSCHEMA_TEMPLATE, dataBase.getDbAddress(), dataBase.getDbPort(),
                    emptyNameIfNull(dataBase.getDbName()), emptyNameIfNull(dataBase.getSchema()), charset, timezone);
        } else {
            url = String.format(CONN_URL_WITHSCHEMA_TEMPLATE, dataBase.getDbAddress(), dataBase.getDbPort(),
                    emptyNameIfNull(dataBase.getDbName()), emptyNameIfNull(dataBase.getSchema())) + "&useUnicode=true";
            if (charset != null) {
                url += "&characterEncoding=" + charset;
            }
            if (timezone != null) {
                url += "&serverTimezone=" + timezone;
            }
        }
        if (otherSetting != null) {
            // otherSetting is joined with "&", so it should hold "key=value" pairs without a
            // leading separator.
            url = url + "&" + otherSetting;
        }
        return url;
    }

    /**
     * Without this, String.format would write the text "null" for a missing database or schema
     * name.
     */
    private String emptyNameIfNull(String name) {
        return null == name ? "" : name;
    }

    @Override
    protected String getDriverClassName() {
        return DRIVER;
    }

    @Override
    public AbstractNode getUsableEntities(QingContext qingContext, AbstractSource source)
            throws AbstractDBSourceException {
        DBSource dataBase = (DBSource) source;
        FolderNode root = new FolderNode();
        String sql = "SELECT TABLE_NAME FROM TABLES WHERE SCHEMA_NAME=?";
        // The source's schema is bound to the single "?", so only tables of that schema are
        // listed.
        queryTableLeafNodes(root, dataBase, sql, new Object[] { dataBase.getSchema() });
        return root;
    }

    @Override
    public List<String> getDatabaseNameList(AbstractSource source) throws AbstractDBSourceException {
        String sql = "SELECT SCHEMA_NAME FROM SCHEMAS WHERE SCHEMA_OWNER=?";
        DBSource dbSource = (DBSource) source;
        // The user name is upper-cased before it is compared with SCHEMA_OWNER, and a null user
        // name makes toUpperCase throw NullPointerException.
        return queryDBNames(dbSource, sql, new Object[] { dbSource.getUserName().toUpperCase() }, ignoreDBs);
    }

    @Override
    public List<StoredProcedureParameter> getStoredProcedureParameters(QingContext qingContext, AbstractSource source, String storedProcedureName)
            throws AbstractDBSourceException {
        // Throws rather than returning null or an empty list.
        throw new UnsupportedOperationException("This type of db does not support stored procedure");
    }

    @Override
    public AbstractNode getStoredProcedures(QingContext qingContext, AbstractSource source) throws AbstractDBSourceException {
        throw new UnsupportedOperationException("This type of db does not support stored procedure");
    }

}
