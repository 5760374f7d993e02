package com.dornemex.bos.qing.data.domain.source.db.impl;

import com.dornemex.bos.qing.data.domain.source.db.AbstractDBSourceJDBCAdapter;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;

/**
 * PostgreSQL, also used for Greenplum. pgjdbc has no charset or time-zone option, so only the
 * other settings are appended to the URL.
 */
public class PostgreSQLSourceJDBCAdapter extends AbstractPGSourceDomain {

    public static final String URL_TEMPLATE = "jdbc:postgresql://%s:%s/%s";
    public static final String DRIVER = "org.postgresql.Driver";

    private PostgreSQLSourceJDBCAdapter() {
    }

    public static AbstractDBSourceJDBCAdapter newInstance() {
        return new PostgreSQLSourceJDBCAdapter();
    }

    @Override
    protected String getJDBCUrl(DBSource dataBase) {
        String url = String.format(URL_TEMPLATE, dataBase.getDbAddress(), dataBase.getDbPort(), dataBase.getDbName());
        String otherSetting = dataBase.getAdvanceSetting().getOtherSetting();
        if (otherSetting != null) {
            url += "?" + otherSetting;
        }
        return url;
    }

    @Override
    protected String getDriverClassName() {
        return DRIVER;
    }

    @Override
    public String getSelectVersionSql() {
        return "SELECT VERSION() AS VERSION";
    }

    @Override
    public String getLeftDelimiter() {
        return "\"";
    }

    @Override
    public String getRightDelimiter() {
        return "\"";
    }
}
