/*
 * Adds nothing to AbstractHiveAndSparkSQLSourceJDBCAdapter; the private constructor makes
 * newInstance the only way to obtain one.
 */
package com.dornemex.bos.qing.data.domain.source.db.impl;

import com.dornemex.bos.qing.data.domain.source.db.AbstractDBSourceJDBCAdapter;

public class HiveSourceJDBCAdapter extends AbstractHiveAndSparkSQLSourceJDBCAdapter {

    private HiveSourceJDBCAdapter() {
    }

    public static AbstractDBSourceJDBCAdapter newInstance() {
        return new HiveSourceJDBCAdapter();
    }
}
