/*
 * Reads rows: init takes the fields, the filters to push down and an optional cache name, then
 * hasNextRow and nextRow walk the rows, and close ends the read.
 */
package com.dornemex.bos.qing.datasource.spec;

import com.dornemex.bos.qing.datasource.exception.AbstractDataSourceException;
import com.dornemex.bos.qing.datasource.meta.DSFieldKey;
import com.dornemex.bos.qing.datasource.model.filter.IPushdownFilter;

import java.io.Closeable;
import java.util.Map;
import java.util.Set;

/**
 * 数据迭代器：init 后逐行读取，每行以字段全名（DSFieldKey.toFullName）为键
 */
public interface IDataIterator extends Closeable {

    /**
     * @param cacheKey 非空时同时把读出的行写入以它命名的缓存
     */
    void init(Set<DSFieldKey> fields, Set<IPushdownFilter> filters, String cacheKey)
            throws AbstractDataSourceException, InterruptedException;

    boolean hasNextRow() throws AbstractDataSourceException, InterruptedException;

    Map<String, Object> nextRow() throws AbstractDataSourceException, InterruptedException;

    /**
     * Redeclared without IOException, so try-with-resources needs no catch for closing.
     */
    @Override
    void close();
}
