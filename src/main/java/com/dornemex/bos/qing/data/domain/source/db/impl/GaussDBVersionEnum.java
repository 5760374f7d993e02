package com.dornemex.bos.qing.data.domain.source.db.impl;

/**
 * The GaussDB version a source names; it picks the adapter.
 */
public enum GaussDBVersionEnum {
    GaussDB100, GaussDB200, GaussDB300;

    /**
     * Null for an unknown name.
     */
    public static GaussDBVersionEnum fromPersistance(String value) {
        for (GaussDBVersionEnum version : values()) {
            if (version.name().equals(value)) {
                return version;
            }
        }
        return null;
    }
}
