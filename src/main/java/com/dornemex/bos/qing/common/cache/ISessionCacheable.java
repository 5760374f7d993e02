package com.dornemex.bos.qing.common.cache;

/**
 * An object kept in the shared session as JSON under its own key.
 */
public interface ISessionCacheable {

    String getCacheKey();

    String toJson();

    /** Returns a new object read from the JSON that toJson wrote. */
    ISessionCacheable fromJson(String json);

    int getTimeoutSeconds();
}
