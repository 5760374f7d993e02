/*
 * Maps sets of entity names to single-source data visitors in a ConcurrentHashMap and lets
 * listeners be told about each new entry. put stores the visitor first, then asks isCacheJoinFile
 * whether to notify. Each registered CacheListener then receives the entity set, the visitor and
 * the data files. In this class isCacheJoinFile always answers true, so every put notifies the
 * listeners. Owner and box ids are not supported and throw, and the union-table filter hook
 * returns null.
 */
package com.dornemex.bos.qing.datasource.model;

import com.dornemex.bos.qing.datasource.exception.AbstractDataSourceException;
import com.dornemex.bos.qing.datasource.spec.AbstractSingleDataSourceVisitor;
import com.dornemex.bos.qing.datasource.spec.IDataSourceVisitor;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 实体名集合和dataSourceVisitor的映射
 *
 */
public class MultiDataSourceWrap {

    /**
     * Callback run by put for each stored visitor, given the same entity set, visitor and data
     * files that were passed to put.
     */
    public static interface CacheListener {
        public void addCache(Set<String> entityNameSet, IDataSourceVisitor dataSourceVisitor, IQingFile... dataFiles);
    }

    /**
     * 实体名字的集合和数据访问者的集合
     */
    private Map<Set<String>, AbstractSingleDataSourceVisitor> dataSourceMap = new ConcurrentHashMap<>();

    /**
     * Listeners are called in the order they were added; a listener added twice is called twice.
     */
    private List<CacheListener> cacheListeners = new LinkedList<CacheListener>();

    public MultiDataSourceWrap (Map<Set<String>, ? extends AbstractSingleDataSourceVisitor> dataSourceMap) {
        // Entries are copied into this object's own map. ConcurrentHashMap rejects null keys and
        // values, so a source map holding either makes this throw NullPointerException.
        this.dataSourceMap.putAll(dataSourceMap);
    }

    public void addCacheListener(CacheListener cacheListener) {
        cacheListeners.add(cacheListener);
    }

    private void fireAddCacheListeners(Set<String> entityNameSet, AbstractSingleDataSourceVisitor dataSourceVisitor,
            IQingFile... dataFiles) {
        for (CacheListener cacheListener : cacheListeners) {
            cacheListener.addCache(entityNameSet, dataSourceVisitor, dataFiles);
        }
    }

    public AbstractSingleDataSourceVisitor get(Set<String> entityNames) throws AbstractDataSourceException {
        // Keys are sets, so lookup goes by set equality: {"a","b"} finds an entry stored under any
        // set with the same elements. Returns null when there is no entry.
        return dataSourceMap.get(entityNames);
    }

    public boolean containsKey(Set<String> entityNames) {
        return dataSourceMap.containsKey(entityNames);
    }

    public void put(Set<String> entityNameSet, AbstractSingleDataSourceVisitor dataSourceVisitor,
            IQingFile... dataFiles) {
        // Replaces any visitor already stored under an equal set, and stores it before any
        // listener runs.
        dataSourceMap.put(entityNameSet, dataSourceVisitor);
        // 需要缓存连接文件时通知缓存监听器
        if (isCacheJoinFile(entityNameSet)) {
            fireAddCacheListeners(entityNameSet, dataSourceVisitor, dataFiles);
        }
    }

    public String getOwnerId() {
        // Always throws, whatever the state.
        throw new UnsupportedOperationException("not supported get ownerId");
    }

    public String getBoxId() {
        throw new UnsupportedOperationException("not supported get BoxId");
    }

    /**
     * Hook for subclasses; here every entity set counts as one to cache, so put always notifies
     * the listeners.
     */
    protected boolean isCacheJoinFile(Set<String> entityNameSet) {
        return true;
    }

    public Map<String, String> getUnionTableAdditionFilter(String primaryKey, String subTableBizName) {
        // Always null here, so callers have to handle a missing filter map.
        return null;
    }

}
