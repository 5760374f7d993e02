/*
 * Chains several row iterators into one stream and can write each returned row to a
 * DataSourceCache. init has to run first: it starts every child with the same fields and filters
 * and, for a non-empty cache key, opens a cache writer. hasNextRow moves forward to the next child
 * that still has rows, and nextRow reads from the current child. When caching is on, nextRow also
 * reorders the row into an array that follows the MetaInfo field order. Exceptions from these
 * calls are stored before being rethrown, so close can pass them to the writer and drop the cache.
 */
package com.dornemex.bos.qing.datasource.spec;

import com.dornemex.bos.qing.datasource.cache.DataSourceCache;
import com.dornemex.bos.qing.datasource.exception.AbstractDataSourceException;
import com.dornemex.bos.qing.datasource.exception.DataSourcePersistenceException;
import com.dornemex.bos.qing.datasource.meta.DSFieldKey;
import com.dornemex.bos.qing.datasource.meta.MetaInfo;
import com.dornemex.bos.qing.datasource.model.filter.IPushdownFilter;
import com.dornemex.bos.qing.util.LogUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class ListDataIterator implements IDataIterator {
    /**
     * Position in dataIterators of the child that rows are read from; it only ever moves forward.
     */
    private int currentIetratorIndex;
    private IDataIterator currentDataIterator;
    private List<IDataIterator> dataIterators;
    private IDataSourceWriter _dataSourceWriter = null;
    /**
     * Last failure seen while reading; close uses it to choose between keeping and removing the
     * cache.
     */
    private Exception _exception = null;
    private DataSourceCache _dataSoruceCache = null;
    private boolean _isCache = false;
    /**
     * Decides the column order of cached rows.
     */
    private MetaInfo _iteratorMetaInfo = null;

    public ListDataIterator(List<IDataIterator> dataIterators, MetaInfo metaInfo) {
        this.dataIterators = dataIterators;
        _iteratorMetaInfo = metaInfo;
    }

    @Override
    public void init(Set<DSFieldKey> fields, Set<IPushdownFilter> filters,
            String cacheKey) throws AbstractDataSourceException, InterruptedException {
        try {
            currentIetratorIndex = 0;
            // Needs at least one child iterator.
            currentDataIterator = dataIterators.get(currentIetratorIndex);
            // Children get a null cache key, so caching happens only at this level and not once
            // per child.
            currentDataIterator.init(fields, filters, null);
            for (int index = 1; index < dataIterators.size(); index++) {
                IDataIterator dataIterator = dataIterators.get(index);
                dataIterator.init(fields, filters, null);
            }
        } catch (AbstractDataSourceException e) {
            this._exception = e;
            throw e;
        } catch (InterruptedException e) {
            this._exception = e;
            throw e;
        }
        // The writer opens only after every child has initialised. A failure above rethrows before
        // this point, so no cache is created. An empty key is treated like null.
        if (cacheKey != null && !cacheKey.isEmpty()) {
            this._isCache = true;
            this._dataSoruceCache = new DataSourceCache(cacheKey);
            this._dataSourceWriter = this._dataSoruceCache.createWriter();
            this._dataSourceWriter.start(_iteratorMetaInfo);
        } else {
            this._isCache = false; // 不进行数据缓存
            this._dataSoruceCache = null;
        }

    }

    @Override
    public boolean hasNextRow() throws AbstractDataSourceException, InterruptedException {
        try {
            // The current child is tried first, so rows come out child by child in list order.
            if (currentDataIterator != null && currentDataIterator.hasNextRow()) {
                return true;
            }
            if (currentIetratorIndex < dataIterators.size()) {
                // Example: with three children, child 0 used up and child 1 empty, the scan lands
                // on child 2 and makes it current. If none has rows, the result is false.
                for (int i = currentIetratorIndex + 1; i < dataIterators.size(); i++) {
                    IDataIterator dataIterator = dataIterators.get(i);
                    if (dataIterator.hasNextRow()) {
                        currentIetratorIndex = i;
                        currentDataIterator = dataIterator;
                        return true;
                    }
                }
                return false;

            } else {
                return false;
            }

        } catch (AbstractDataSourceException e) {
            this._exception = e;
            throw e;
        } catch (InterruptedException e) {
            this._exception = e;
            throw e;
        }
    }

    @Override
    public Map<String, Object> nextRow() throws AbstractDataSourceException, InterruptedException {
        Map<String, Object> row = null;
        try {
            // Rows come only from the current child, so hasNextRow must have moved it forward
            // beforehand.
            if (currentDataIterator != null) {
                row = currentDataIterator.nextRow();
            }
            // Null rows are never written.
            if (row != null && this._isCache) {
                // Example: meta fields [a, b] and row {b=2, a=1} give [1, 2]; a name missing from
                // the row gives null.
                Object[] newRow = new Object[_iteratorMetaInfo.getSize()];
                for (int index = 0; index < _iteratorMetaInfo.getSize(); index++) {
                    newRow[index] = row.get(_iteratorMetaInfo.getFieldName(index));
                }
                this._dataSourceWriter.writeData(newRow);
            }
        } catch (AbstractDataSourceException e) {
            this._exception = e;
            throw e;
        } catch (InterruptedException e) {
            this._exception = e;
            throw e;
        }
        return row;
    }
    
    /**
     * Does nothing here.
     */
    public void setAllFieldsNeeded(boolean isAllFieldsNeeded) {
    }

    @Override
    public void close() {
        // Every child is closed before the writer is finished.
        for (int index = 0; index < dataIterators.size(); index++) {
            IDataIterator dataIterator = dataIterators.get(index);
            dataIterator.close();
        }
        if (this._dataSourceWriter != null) {
            try {
                // A failure while finishing is kept as the cause only if no earlier one exists;
                // otherwise it is just logged.
                this._dataSourceWriter.finishWriteData();
            } catch (DataSourcePersistenceException e) {
                if (this._exception == null) {
                    this._exception = e;
                } else {
                    LogUtil.error(e.getMessage(), e);
                }
            }
            // The writer is closed with the stored exception, which is null after a clean run.
            this._dataSourceWriter.close(this._exception);
            this._dataSourceWriter = null;
            // After any failure the partly written cache is removed instead of being kept.
            if (this._exception != null) { // 有异常时删除缓存
                this._dataSoruceCache.remove();
                this._dataSoruceCache = null;

            }
        }
    }

}
