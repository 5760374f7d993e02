package com.dornemex.bos.qing.common.session;

import java.util.concurrent.TimeUnit;

import com.dornemex.bos.qing.common.cache.ISessionCacheable;

/**
 * A string key-value store shared by all requests; values may expire.
 */
public interface IGlobalQingSession {

    /** Null when the key is absent or has expired. */
    String get(String key);

    /** Keeps the value until it is removed or overwritten. */
    void set(String key, String value);

    void set(String key, String value, int timeout, TimeUnit unit);

    void remove(String key);

    /** A new instance of cacheClass read from the JSON under key, or null when there is none. */
    ISessionCacheable getCache(String key, Class<? extends ISessionCacheable> cacheClass);

    /** Stores cache.toJson() under cache.getCacheKey() for cache.getTimeoutSeconds(). */
    void setCache(ISessionCacheable cache);
}
