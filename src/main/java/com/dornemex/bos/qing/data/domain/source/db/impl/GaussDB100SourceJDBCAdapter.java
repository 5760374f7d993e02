/*
 * Builds the Zenith driver URL from address and port and keeps everything else from
 * AbstractOracleSourceJDBCAdapter.
 */
package com.dornemex.bos.qing.data.domain.source.db.impl;

import com.dornemex.bos.qing.data.domain.source.db.AbstractDBSourceJDBCAdapter;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;

/**
 * GaussDB 100 (Zenith), Oracle-like.
 */
public class GaussDB100SourceJDBCAdapter extends AbstractOracleSourceJDBCAdapter {

    public static final String URL_TEMPLATE = "jdbc:zenith:@%s:%s";
    public static final String DRIVER = "com.huawei.gauss.jdbc.ZenithDriver";

    private GaussDB100SourceJDBCAdapter() {
    }

    public static AbstractDBSourceJDBCAdapter newInstance() {
        return new GaussDB100SourceJDBCAdapter();
    }

    @Override
    protected String getJDBCUrl(DBSource dataBase) {
        // Example: "gausshost" and port 40000 yield "jdbc:zenith:@gausshost:40000"; the database
        // name is not part of the URL.
        return String.format(URL_TEMPLATE, dataBase.getDbAddress(), dataBase.getDbPort());
    }

    @Override
    protected String getDriverClassName() {
        return DRIVER;
    }
}
