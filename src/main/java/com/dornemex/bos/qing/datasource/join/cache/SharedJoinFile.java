/*
 * Records a join result file shared by several uses, with its cache key and a count of sharers; it
 * is stored in the session cache as JSON.
 */
package com.dornemex.bos.qing.datasource.join.cache;

import com.dornemex.bos.qing.common.cache.ISessionCacheable;
import com.dornemex.bos.qing.util.JsonUtil;

/**
 * 被多处共用的join结果文件，记录共用次数，缓存在全局会话中
 */
public class SharedJoinFile implements ISessionCacheable {

    private String cacheKey;

    private String joinFileName;

    private int sharedCount;

    /**
     * No lower bound: the count can drop below zero.
     */
    public void decreaseCount() {
        sharedCount--;
    }

    public int getSharedCount() {
        return sharedCount;
    }

    public String getJoinFileName() {
        return joinFileName;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public String toJson() {
        return JsonUtil.encodeToString(this);
    }

    /**
     * Returns a new decoded instance of the runtime class and leaves this one untouched.
     */
    public ISessionCacheable fromJson(String json) {
        return (ISessionCacheable) JsonUtil.decodeFromString(json, getClass());
    }

    /**
     * 48 hours, as BoxTableFieldAnalysisHistory
     */
    public int getTimeoutSeconds() {
        // 2 × 24 × 60 × 60 = 172800 seconds.
        return 2 * 24 * 60 * 60;
    }
}
