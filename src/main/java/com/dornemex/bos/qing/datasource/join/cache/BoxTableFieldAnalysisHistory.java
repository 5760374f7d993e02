/*
 * A session-cacheable record of which fields have been analysed for each table, keyed by box and
 * user and kept for 48 hours. refreshAnalysisFields merges the fields requested now with the
 * remembered fields of the same entities, drops remembered fields that the live metadata no longer
 * lists, and records the new fields for later calls.
 */
package com.dornemex.bos.qing.datasource.join.cache;

import com.dornemex.bos.qing.common.cache.ISessionCacheable;
import com.dornemex.bos.qing.datasource.meta.DSFieldKey;
import com.dornemex.bos.qing.datasource.meta.MetaInfo;
import com.dornemex.bos.qing.util.JsonUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 按宝盒和用户缓存的各表字段分析历史
 */
public class BoxTableFieldAnalysisHistory implements ISessionCacheable {

    private String boxId;

    private String userId;

    /**
     * Maps each entity name to the fields analysed for it; entries are created on first use and
     * never removed here, only their field sets are pruned.
     */
    private Map<String, Set<DSFieldKey>> tableAnalysisFields = new HashMap<String, Set<DSFieldKey>>();

    public void setBoxId(String boxId) {
        this.boxId = boxId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


    /**
     * For example, suppose the history for A holds {x, y}, live meta for A lists x and z, and the
     * request is {A.z}. Then y is pruned, the result is {A.x, A.z}, and the history becomes {x,
     * z}.
     */
    public Set<DSFieldKey> refreshAnalysisFields(Set<DSFieldKey> analysisFields, Map<String, MetaInfo> liveEntityMetas) {

        Set<DSFieldKey> totalAnalysisFields = new HashSet<DSFieldKey>(16);

        // 本次分析的entityName列表
        Set<String> entityNames = getEntityNames(analysisFields);

        // 合并本次涉及实体的历史分析字段
        syncFromHistoryAnalysisFields(liveEntityMetas, entityNames, totalAnalysisFields);

        // 根据本次的分析结果更新历史信息
        for (DSFieldKey dsFieldKey : analysisFields) {
            totalAnalysisFields.add(dsFieldKey);
            Set<DSFieldKey> history = tableAnalysisFields.get(dsFieldKey.getEntityName());
            // Fields whose property name contains "_ROWID_" are returned for this call but are
            // never stored in the history.
            if(!dsFieldKey.getPropertyName().contains("_ROWID_")){
                history.add(dsFieldKey);
            }
        }

        return totalAnalysisFields;
    }

    private void syncFromHistoryAnalysisFields(Map<String, MetaInfo> liveEntityMetas, Set<String> entityNames, Set<DSFieldKey> totalAnalysisFields) {
        for(String entityName : entityNames){
            Set<DSFieldKey> currentCached = tableAnalysisFields.get(entityName);
            if(null == currentCached){
                // 无历史记录，新建
                currentCached = new HashSet<DSFieldKey>();
                tableAnalysisFields.put(entityName, currentCached);
            } else {
                // 有旧数据，需要检查本次最新的表结构（可能有变化）是否包含这些字段
                MetaInfo metaInfo = liveEntityMetas.get(entityName);
                // When the live metadata has no entry for the entity, its cached fields are kept
                // without checking them.
                if(null != metaInfo){
                    Set<String> allFieldNames = new HashSet<String>(metaInfo.getFieldNames());
                    Iterator<DSFieldKey> iterator = currentCached.iterator();
                    while(iterator.hasNext()){
                        DSFieldKey currentCacheField = iterator.next();
                        if(!allFieldNames.contains(currentCacheField.getPropertyName())){
                            iterator.remove();
                        }
                    }
                }
            }

            totalAnalysisFields.addAll(currentCached);
        }
    }

    private Set<String> getEntityNames(Set<DSFieldKey> analysisFields) {
        Set<String> entityNames = new HashSet<String>(16);
        for (DSFieldKey dsFieldKey : analysisFields) {
            String entityName = dsFieldKey.getEntityName();
            entityNames.add(entityName);
        }
        return entityNames;
    }

    public String getCacheKey() {
        // The key combines box and user, so each user of each box has a separate history; a null
        // id appears as the text "null".
        return boxId + "_" + userId + "_AnalysisFields";
    }

    public String toJson() {
        return JsonUtil.encodeToString(this);
    }

    public ISessionCacheable fromJson(String json) {
        return (ISessionCacheable) JsonUtil.decodeFromString(json, getClass());
    }

    public int getTimeoutSeconds() {
        // 48 hours
        return 2*24*60*60;
    }
}
