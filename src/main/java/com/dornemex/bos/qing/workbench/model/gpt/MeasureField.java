/*
 * Extends Field with the name of the aggregation applied to a measure, kept as plain text rather
 * than an enum, so any string is accepted.
 */
package com.dornemex.bos.qing.workbench.model.gpt;

public class MeasureField extends Field {
    /**
     * 通常为 SUM | COUNT...
     */
    private String aggregationTypeName;

    public String getAggregationTypeName() {
        return aggregationTypeName;
    }

    public void setAggregationTypeName(String aggregationTypeName) {
        this.aggregationTypeName = aggregationTypeName;
    }
}
