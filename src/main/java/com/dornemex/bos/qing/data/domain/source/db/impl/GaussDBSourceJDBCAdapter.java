/*
 * Builds a connection URL from URL_TEMPLATE using only the address, port and database name, so
 * advanced settings such as charset or timezone never reach the URL. It names the driver class and
 * quotes identifiers with double quotes, and everything else is inherited from
 * AbstractPGSourceDomain.
 */
package com.dornemex.bos.qing.data.domain.source.db.impl;

import com.dornemex.bos.qing.data.domain.source.db.AbstractDBSourceJDBCAdapter;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;

/**
 * 数据库为GaussDB（for openGauss）
 */
public class GaussDBSourceJDBCAdapter extends AbstractPGSourceDomain {

    public static final String URL_TEMPLATE = "jdbc:opengauss://%s:%s/%s";
    public static final String DRIVER = "com.huawei.opengauss.jdbc.Driver";

    private GaussDBSourceJDBCAdapter() {
    }

    public static AbstractDBSourceJDBCAdapter newInstance() {
        return new GaussDBSourceJDBCAdapter();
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
    public String getJDBCUrl(DBSource dbSource) {
        // A null address, port or database name is written into the URL as the text "null" by
        // String.format.
        return String.format(URL_TEMPLATE, dbSource.getDbAddress(), dbSource.getDbPort(), dbSource.getDbName());
    }

    @Override
    public String getDriverClassName() {
        return DRIVER;
    }

}
