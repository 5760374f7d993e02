/*
 * Lists a dataset's fields in four parallel lists (name, display name, type, hidden flag), where
 * one index names one field in each.
 */
package com.dornemex.bos.qing.datasource.meta;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据集的字段列表，按加入的顺序
 */
public class MetaInfo {

    private final List<String> fieldNames = new ArrayList<String>();
    private final List<String> displayNames = new ArrayList<String>();
    private final List<DataType> dataTypes = new ArrayList<DataType>();
    private final List<Boolean> hides = new ArrayList<Boolean>();

    /**
     * Appends to all four lists together, keeping them the same length; a repeated name is added
     * again.
     */
    public void addField(String name, String displayName, DataType dataType, boolean hide) {
        fieldNames.add(name);
        displayNames.add(displayName);
        dataTypes.add(dataType);
        hides.add(hide);
    }

    /**
     * 字段的位置，不存在时为-1
     */
    public int getFieldNameIndex(String name) {
        // Matches by equals and returns the first hit, so later duplicates are never found.
        return fieldNames.indexOf(name);
    }

    public List<String> getFieldNames() {
        return fieldNames;
    }
}
