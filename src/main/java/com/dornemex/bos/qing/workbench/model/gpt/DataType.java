/*
 * Data types are stored and read back as their exact constant names.
 */
package com.dornemex.bos.qing.workbench.model.gpt;

public enum DataType {
    STRING,
    NUMBER,
    DATE;

    public String toPersistence() {
        return name();
    }

    /**
     * valueOf is case-sensitive and throws on an unknown name or null.
     */
    public static DataType fromPersistence(String name) {
        return valueOf(name);
    }
}
