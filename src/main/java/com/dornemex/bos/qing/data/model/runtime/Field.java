/*
 * Holds one column's metadata: its name and display name, the class name and raw type text it is
 * given, and the DataType that type maps to.
 */
package com.dornemex.bos.qing.data.model.runtime;

import com.dornemex.bos.qing.datasource.meta.DataType;

public class Field {
    private String name;
    private String displayName;
    private String className;
    private String rawDataType;
    /**
     * Stays null until setDataType runs; nothing here checks it against rawDataType.
     */
    private DataType dataType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setRawDataType(String rawDataType) {
        this.rawDataType = rawDataType;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }
}
