package com.dornemex.bos.qing.data.util.valueconvert;

/**
 * Leaves every value as it is; handlers override what they convert.
 */
public class ValueHandlerAdapter implements IValueHandler {
    @Override
    public Object toRuntimeValue(Object originalValue) {
        return originalValue;
    }

    @Override
    public Object toDbFilterValue(Object runtimeValue) {
        return runtimeValue;
    }

    @Override
    public Object toCloudEntityFilterValue(Object runtimeValue) {
        return runtimeValue;
    }
}
