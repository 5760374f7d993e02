/*
 * Builds KingBase connection URLs and catalog queries on top of AbstractPGSourceDomain. Every URL
 * it builds carries OpenSourceSubProtocolOverride=true. getJDBCUrl picks either a bare template or
 * a charset/timezone template. getSelectVersionSql gives the version query, and identifiers are
 * double-quoted. getStoredProcedures reads procedure names for the configured database and schema
 * from INFORMATION_SCHEMA.ROUTINES, then passes the filled tree to
 * checkStoredProcedureNameNotRepeat. Construction goes through newInstance.
 */
package com.dornemex.bos.qing.data.domain.source.db.impl;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.data.domain.source.db.AbstractDBSourceJDBCAdapter;
import com.dornemex.bos.qing.data.exception.AbstractDBSourceException;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.data.model.vo.AbstractNode;
import com.dornemex.bos.qing.data.model.vo.FolderNode;

public class KingBaseSourceJDBCAdapter extends AbstractPGSourceDomain {

    /**
     * This template already ends in a query string, so everything appended later starts with &.
     */
    private static final String URL_TEMPLATE="jdbc:kingbase8://%s:%s/%s?OpenSourceSubProtocolOverride=true";
    public static final String URL_CUSTOM_TEMPLATE = "jdbc:kingbase8://%s:%s/%s?useUnicode=true&characterEncoding=%s&serverTimezone=%s&OpenSourceSubProtocolOverride=true";
    private static final String DRIVER = "com.kingbase8.Driver";

    private KingBaseSourceJDBCAdapter() {

    }

    public static AbstractDBSourceJDBCAdapter newInstance() {
        return new KingBaseSourceJDBCAdapter();
    }

    @Override
    protected  String getJDBCUrl(DBSource dataBase) {
        String charset = dataBase.getAdvanceSetting().getCharset();
        String timezone = dataBase.getAdvanceSetting().getTimezone();
        String otherSetting = dataBase.getAdvanceSetting().getOtherSetting();
        String url;
        // The custom template is used only when both charset and timezone are set. Otherwise each
        // value that is present is appended on its own: charset GBK with no timezone gives
        // ...?OpenSourceSubProtocolOverride=true&useUnicode=true&characterEncoding=GBK.
        if (charset == null || timezone == null) {
            url = String.format(URL_TEMPLATE, dataBase.getDbAddress(), dataBase.getDbPort(), dataBase.getDbName());
            if (charset != null) {
                url += "&useUnicode=true&characterEncoding=" + charset;
            }
            if (timezone != null) {
                url += "&serverTimezone=" + timezone;
            }
            // The other setting always comes last with a leading &, so "a=1" adds &a=1.
            if (otherSetting != null) {
                url += "&" + otherSetting;
            }
        } else {
            url = String.format(URL_CUSTOM_TEMPLATE, dataBase.getDbAddress(), dataBase.getDbPort(), dataBase.getDbName(),
                    charset, timezone);
            if (otherSetting != null) {
                url += "&" + otherSetting;
            }
        }
        return url;
    }

    @Override
    protected  String getDriverClassName() {
        return DRIVER;
    }

    @Override
    public String getSelectVersionSql() {
        return "SELECT VERSION() AS VERSION";
    }

    @Override
    public String getLeftDelimiter() {
        // Double quotes on both sides, so a name x is quoted as "x".
        return "\"";
    }

    @Override
    public String getRightDelimiter() {
        return "\"";
    }

    @Override
    public AbstractNode getStoredProcedures(QingContext qingContext, AbstractSource source) throws AbstractDBSourceException {
        FolderNode root = new FolderNode();
        DBSource dataBase = (DBSource)source;

        // The two bind values are matched in order: ROUTINE_CATALOG takes the database name and
        // ROUTINE_SCHEMA takes the schema, as in the array below. Results come back sorted by
        // name.
        String sql = "SELECT ROUTINE_NAME AS NAME FROM INFORMATION_SCHEMA.ROUTINES " +
                "WHERE ROUTINE_CATALOG = ? AND ROUTINE_SCHEMA = ? AND ROUTINE_TYPE = 'PROCEDURE' ORDER BY ROUTINE_NAME";

        queryLeafNodes(root, dataBase, sql, new Object[]{dataBase.getDbName(), dataBase.getSchema()},
                "storedProcedure");
        // This check runs only after the tree is filled, so it sees every procedure the query
        // returned.
        checkStoredProcedureNameNotRepeat(root);
        return root;
    }
}
