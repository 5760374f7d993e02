package com.dornemex.bos.qing.common.dao;

import java.sql.SQLException;
import java.util.List;

import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;

/**
 * Runs KSQL with '?' parameters on the Qing metadata database, in the thread's transaction when one is open.
 */
public interface IDBExcuter {

    <T> T query(String sql, Object[] params, ResultHandler<T> handler) throws AbstractQingIntegratedException, SQLException;

    void execute(String sql, Object[] params) throws AbstractQingIntegratedException, SQLException;

    void executeBatch(String sql, List<Object[]> paramsList) throws AbstractQingIntegratedException, SQLException;

    void executeBatchInsert(String sql, List<List<Object>> paramsList, int batchSize) throws SQLException;

    String genStringId(String tableName);

    Object createSqlParameterBytes(byte[] bytes, int offset, int length);
}
