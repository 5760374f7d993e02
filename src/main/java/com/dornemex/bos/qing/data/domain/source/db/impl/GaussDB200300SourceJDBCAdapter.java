/*
 * Supplies GaussDB 200/300 connection details over AbstractPGSourceDomain: the jdbc:gaussdb URL,
 * the driver class, double-quote identifier quoting and a version query whose one column is named
 * VERSION. The private constructor makes newInstance the only way to get one.
 */
package com.dornemex.bos.qing.data.domain.source.db.impl;

import com.dornemex.bos.qing.data.domain.source.db.AbstractDBSourceJDBCAdapter;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;

/**
 * GaussDB 200 and 300, PostgreSQL-like.
 */
public class GaussDB200300SourceJDBCAdapter extends AbstractPGSourceDomain {

    public static final String URL_TEMPLATE = "jdbc:gaussdb://%s:%s/%s";
    public static final String DRIVER = "com.huawei.gauss200.jdbc.Driver";

    private GaussDB200300SourceJDBCAdapter() {
    }

    public static AbstractDBSourceJDBCAdapter newInstance() {
        return new GaussDB200300SourceJDBCAdapter();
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
