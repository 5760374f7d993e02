package com.dornemex.bos.qing.data.domain.source.db.impl;

import com.dornemex.bos.qing.data.domain.source.db.AbstractDBSourceJDBCAdapter;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.util.StringUtils;

/**
 * PostgreSQL, also used for Greenplum. pgjdbc has no charset or time-zone option, so only the
 * schema and the other settings are appended to the URL. The schema makes the URL, and so the
 * pool's key, differ between sources whose setConnectionAttribute leaves different session state.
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
        if (StringUtils.isNotBlank(dataBase.getSchema())) {
            otherSetting = "currentSchema=" + dataBase.getSchema() + (otherSetting == null ? "" : "&" + otherSetting);
        }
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
