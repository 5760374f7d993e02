/*
 * Adds nothing to AbstractHiveAndSparkSQLSourceJDBCAdapter; instances come only from newInstance,
 * since the constructor is private.
 */
package com.dornemex.bos.qing.data.domain.source.db.impl;

import com.dornemex.bos.qing.data.domain.source.db.AbstractDBSourceJDBCAdapter;

public class SparkSQLSourceJDBCAdapter extends AbstractHiveAndSparkSQLSourceJDBCAdapter {

    private SparkSQLSourceJDBCAdapter() {
    }

    public static AbstractDBSourceJDBCAdapter newInstance() {
        return new SparkSQLSourceJDBCAdapter();
    }
}
