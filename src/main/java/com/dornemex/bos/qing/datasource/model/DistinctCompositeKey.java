/*
 * Holds one row's values for a duplicate check, keyed by field full name in insertion order.
 */
package com.dornemex.bos.qing.datasource.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 查重时一行的多个字段值，以字段全名为键
 */
public class DistinctCompositeKey {

    private Map<String, Object> dims = new LinkedHashMap<String, Object>();

    /**
     * A repeated key replaces the value and keeps its place.
     */
    public void addMember(String fieldKey, Object member) {
        dims.put(fieldKey, member);
    }

    public Map<String, Object> getDims() {
        return dims;
    }
}
