/*
 * Lists the six value types a field's data can take.
 */
package com.dornemex.bos.qing.datasource.meta;

public enum DataType {
    STRING, INT, NUMBER, DATE, DATETIME, BOOLEAN
}
