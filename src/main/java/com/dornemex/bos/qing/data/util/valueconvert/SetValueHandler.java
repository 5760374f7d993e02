/*
 * Turns a JSON array into a set of runtime values. The text is parsed with Gson into a set, and
 * each element is then converted by the primary-data delegate for the column type. Unparseable
 * text or elements that fail to convert are logged and dropped instead of raising an error.
 */
package com.dornemex.bos.qing.data.util.valueconvert;

import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.dornemex.bos.qing.util.LogUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 集合值处理器
 *
 */
public class SetValueHandler extends ValueHandlerAdapter {

    private PrimaryDataValueHandlerDelegate primaryDataValueHandlerDelegate;

    private GsonBuilder gsonBuilder;

    public SetValueHandler(PrimaryDataValueHandlerDelegate primaryDataValueHandlerDelegate) {
        this.gsonBuilder = new GsonBuilder();
        this.primaryDataValueHandlerDelegate = primaryDataValueHandlerDelegate;
    }

    @Override
    public Object toRuntimeValue(Object originalValue) {

        if (null == originalValue) {
            // Null input returns the shared immutable empty set, while unparsable or empty input
            // returns a new mutable HashSet.
            return Collections.emptySet();
        }

        Set<Object> newSets = new HashSet<Object>();

        Set<String> collection = null;

        // json中的数字统一按BigDecimal解析
        try
        {
            // Without this policy Gson reads JSON numbers as Double; with it, [1, 2.5] yields
            // BigDecimal 1 and 2.5 for the delegate to convert.
            gsonBuilder.setObjectToNumberStrategy(ToNumberPolicy.BIG_DECIMAL);
            collection = gsonBuilder.create().fromJson(originalValue.toString(),Set.class);
        }catch (Exception e)
        {
            LogUtil.info("to runtime value error,type not match,originalValue:"+String.valueOf(originalValue));
        }

        if(null == collection || collection.isEmpty()){
            return newSets;
        }

        for (Object o : collection) {
            try
            {
                // Duplicates that become equal after conversion collapse to one entry, and an
                // element that throws is logged and skipped while the others are still added.
                newSets.add(primaryDataValueHandlerDelegate.toRuntimeValue(o));
            }catch (Exception e)
            {
                LogUtil.info("to runtime value error,type not match,originalValue:"+String.valueOf(o));
            }

        }

        return newSets;
    }
}
