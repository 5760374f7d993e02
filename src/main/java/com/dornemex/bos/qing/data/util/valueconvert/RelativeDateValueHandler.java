/*
 * Turns a relative date range into a runtime range whose start and end are worked out for the
 * column type, and turns that runtime range into the two Calendar bounds used as database filter
 * parameters.
 */
package com.dornemex.bos.qing.data.util.valueconvert;

import com.dornemex.bos.qing.common.daterange.RelativeDateRange;
import com.dornemex.bos.qing.common.daterange.RuntimeRelativeDateRange;
import com.dornemex.bos.qing.datasource.meta.DataType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RelativeDateValueHandler extends ValueHandlerAdapter {

    private DataType dataType;

    public RelativeDateValueHandler(DataType dataType) {
        this.dataType = dataType;
    }

    @Override
    public Object toRuntimeValue(Object originalValue) {

        RelativeDateRange relativeDateRange = (RelativeDateRange) originalValue;

        // DATETIME builds the runtime range with the extra true flag, DATE uses the
        // single-argument constructor, and any other type returns the original range object
        // unparsed.
        switch (dataType){
            case DATETIME:{
                RuntimeRelativeDateRange r = new RuntimeRelativeDateRange(relativeDateRange,true);
                r.parseRange();
                return r;
            }
            case DATE:{
                RuntimeRelativeDateRange r = new RuntimeRelativeDateRange(relativeDateRange);
                r.parseRange();
                return r;
            }
            default:{
                return originalValue;
            }
        }
    }

    @Override
    public Object toDbFilterValue(Object runtimeValue) {
        // The list always holds two items, the start first and then the end, so callers that bind
        // the parameters depend on this order.
        List<Calendar> paramValues = new ArrayList<Calendar>();

        RuntimeRelativeDateRange r = (RuntimeRelativeDateRange) runtimeValue;
        paramValues.add(r.getCalendarStart());
        paramValues.add(r.getCalendarEndOpenInterval());

        return paramValues;
    }
}
