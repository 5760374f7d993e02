/*
 * Converts values of one basic data type by looking up a handler for that type in a per-instance
 * map built at construction, then forwarding each conversion call to it. Types with no mapped
 * handler pass the value through unchanged. Handlers for the listed types are nested static
 * classes: strings, booleans, integers and numbers are parsed from the value's string form, while
 * dates and datetimes are read as epoch milliseconds into a Calendar.
 */
package com.dornemex.bos.qing.data.util.valueconvert;

import com.dornemex.bos.qing.data.util.AbstractConverter;
import com.dornemex.bos.qing.datasource.meta.DataType;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 基础数据类型转换委托值处理器
 */
public class PrimaryDataValueHandlerDelegate implements IValueHandler {
    private DataType dataType;

    /**
     * Keyed by data type and filled once by the constructor; each delegate call looks up the
     * handler for the single dataType given at construction.
     */
    protected Map<DataType, IValueHandler> valueHandlerMap = new HashMap<DataType, IValueHandler>();

    public PrimaryDataValueHandlerDelegate(DataType dataType) {
        this.dataType = dataType;

        initPrimaryDataValueHandlerMap();
    }


    /**
     * This is final and is called from the constructor, so subclasses cannot replace the built-in
     * entries here, though they can change the protected map afterwards.
     */
    protected final void initPrimaryDataValueHandlerMap() {
        // 布尔值类型
        valueHandlerMap.put(DataType.BOOLEAN, new BooleanValueHandler());
        // 日期时间
        valueHandlerMap.put(DataType.DATETIME, new DateTimeValueHandler());
        // 日期
        valueHandlerMap.put(DataType.DATE, new DateValueHandler());
        // int类型
        valueHandlerMap.put(DataType.INT, new IntegerValueHandler());
        // 数字类型
        valueHandlerMap.put(DataType.NUMBER, new NumberValueHandler());
        // 字符类型
        valueHandlerMap.put(DataType.STRING, new StringValueHandler());
    }

    @Override
    public Object toDbFilterValue(Object runtimValue){
        IValueHandler valueHandler = valueHandlerMap.get(dataType);
        if (null != valueHandler) {
            return valueHandler.toDbFilterValue(runtimValue);
        }
        // With no handler for the type, for example a type outside the six mapped here, the
        // runtime value itself is used as the filter value.
        return runtimValue;
    }

    @Override
    public Object toCloudEntityFilterValue(Object runtimeValue) {

        IValueHandler valueHandler = valueHandlerMap.get(dataType);
        if (null != valueHandler) {
            return valueHandler.toCloudEntityFilterValue(runtimeValue);
        }
        return runtimeValue;
    }

    @Override
    public Object toRuntimeValue(Object originalValue) {
        IValueHandler valueHandler = valueHandlerMap.get(dataType);
        if (null != valueHandler) {
            return valueHandler.toRuntimeValue(originalValue);

        }
        return originalValue;
    }


    /**
     * Keeps null as null in both directions; any other object becomes its String.valueOf text, and
     * the cloud-entity filter uses the same rule as the database filter.
     */
    public static class StringValueHandler extends  ValueHandlerAdapter{
        public Object toRuntimeValue(Object originalValue) {
            if (null == originalValue) {
                return null;
            }
            return String.valueOf(originalValue);
        }

        public Object toDbFilterValue(Object runtimValue) {
            if (null == runtimValue) {
                return null;
            }
            return String.valueOf(runtimValue);
        }
    
        public Object toCloudEntityFilterValue(Object runtimeValue) {
            return toDbFilterValue(runtimeValue);
        }
    }

    public static class BooleanValueHandler extends ValueHandlerAdapter {
        @Override
        public Object toRuntimeValue(Object originalValue) {
            // A null input becomes the text "null", which Boolean.valueOf turns into false; only
            // "true" in any letter case gives true.
            String strValue = String.valueOf(originalValue);
            return Boolean.valueOf(strValue);
        }

    }

    public static class IntegerValueHandler extends ValueHandlerAdapter {
        @Override
        public Object toRuntimeValue(Object originalValue) {
            // The value is parsed from its string form, so "12" or an Integer 12 both become
            // BigDecimal 12. A null or non-numeric value makes the BigDecimal constructor throw
            // NumberFormatException.
            return AbstractConverter.getSafetyBigDecimal(new BigDecimal(String.valueOf(originalValue)));
        }
    }


    public static class NumberValueHandler extends ValueHandlerAdapter {
        @Override
        public Object toRuntimeValue(Object originalValue) {
            // Parses the value the same way as the integer handler, so "3.50" becomes BigDecimal
            // 3.50 before it is passed to getSafetyBigDecimal.
            return AbstractConverter.getSafetyBigDecimal(new BigDecimal(String.valueOf(originalValue)));
        }
    }


    public static class DateTimeValueHandler extends ValueHandlerAdapter {
        @Override
        public Object toRuntimeValue(Object originalValue) {
            String strValue = String.valueOf(originalValue);
            // The original value must be epoch milliseconds in text or number form; for example,
            // "0" gives a Calendar at 1970-01-01T00:00:00Z, shown in the default time zone.
            Long millis = Long.valueOf(strValue);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(millis);
            return calendar;
        }

        @Override
        public Object toCloudEntityFilterValue(Object runtimeValue) {
            // Expects the Calendar produced by toRuntimeValue, because any other runtime type
            // fails the cast.
            Calendar calendar = (Calendar) runtimeValue;
            return calendar.getTime();
        }
    }


    public static class DateValueHandler extends ValueHandlerAdapter {
        @Override
        public Object toRuntimeValue(Object originalValue) {
            String strValue = String.valueOf(originalValue);
            Long millis = Long.valueOf(strValue);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(millis);
            // The time fields are cleared so that the Calendar holds local midnight of the day the
            // milliseconds fall on, in the default time zone.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar;
        }

        @Override
        public Object toCloudEntityFilterValue(Object runtimeValue) {
            Calendar calendar = (Calendar) runtimeValue;
            return calendar.getTime();
        }
    }
}
