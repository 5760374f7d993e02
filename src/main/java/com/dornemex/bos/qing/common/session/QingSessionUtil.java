/*
 * Every static accessor and both getters use one MemoryQingSession. It maps each key to a value
 * paired with an expiry time in epoch milliseconds. Values set without a timeout get
 * Long.MAX_VALUE and never expire; timed values expire at the current time plus the timeout and
 * are only removed when get reads them. Caches are stored as their JSON text and rebuilt by
 * creating the class and calling fromJson.
 */
package com.dornemex.bos.qing.common.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import com.dornemex.bos.qing.common.cache.ISessionCacheable;
import com.dornemex.bos.qing.common.exception.IntegratedRuntimeException;

/**
 * Access to the shared session. This server runs as one process, so the session is kept in
 * memory.
 */
public class QingSessionUtil {

    private static final IGlobalQingSession SESSION = new MemoryQingSession();

    public static IGlobalQingSession getGlobalQingSessionImpl() {
        return SESSION;
    }

    public static IGlobalQingSession getQingSessionImpl() {
        return SESSION;
    }

    public static String get(String key) {
        return SESSION.get(key);
    }

    public static void set(String key, String value) {
        SESSION.set(key, value);
    }

    public static void remove(String key) {
        SESSION.remove(key);
    }

    private static class MemoryQingSession implements IGlobalQingSession {

        /**
         * Each array holds the String value at index 0 and its Long expiry at index 1.
         */
        private final Map<String, Object[]> values = new ConcurrentHashMap<String, Object[]>();

        @Override
        public String get(String key) {
            Object[] entry = values.get(key);
            if (entry == null) {
                return null;
            }
            // An expired value is dropped on the first read after its time is up.
            if (System.currentTimeMillis() >= (Long) entry[1]) {
                // The two-argument remove deletes the entry only while the key still maps to this
                // same array, so a value set by another thread since the read is kept.
                values.remove(key, entry);
                return null;
            }
            return (String) entry[0];
        }

        @Override
        public void set(String key, String value) {
            values.put(key, new Object[] { value, Long.MAX_VALUE });
        }

        @Override
        public void set(String key, String value, int timeout, TimeUnit unit) {
            // For example, a 30-second timeout set at 1000 ms expires at 31000, and get returns
            // null from then on; a timeout of 0 expires at once.
            values.put(key, new Object[] { value, System.currentTimeMillis() + unit.toMillis(timeout) });
        }

        @Override
        public void remove(String key) {
            values.remove(key);
        }

        @Override
        public ISessionCacheable getCache(String key, Class<? extends ISessionCacheable> cacheClass) {
            String json = get(key);
            if (json == null) {
                return null;
            }
            try {
                // newInstance needs an accessible no-argument constructor; its two reflection
                // failures are rethrown unchecked as IntegratedRuntimeException.
                return cacheClass.newInstance().fromJson(json);
            } catch (InstantiationException e) {
                throw new IntegratedRuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new IntegratedRuntimeException(e);
            }
        }

        @Override
        public void setCache(ISessionCacheable cache) {
            set(cache.getCacheKey(), cache.toJson(), cache.getTimeoutSeconds(), TimeUnit.SECONDS);
        }
    }
}
