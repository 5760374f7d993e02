package com.dornemex.bos.qing.data.util.valueconvert;

/**
 * Converts a filter value: stored text to a runtime value, and that to what a database or a cloud
 * entity filter takes.
 */
public interface IValueHandler {
    Object toRuntimeValue(Object originalValue);

    Object toDbFilterValue(Object runtimeValue);

    Object toCloudEntityFilterValue(Object runtimeValue);
}
