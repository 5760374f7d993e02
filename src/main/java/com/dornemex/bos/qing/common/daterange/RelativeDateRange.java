package com.dornemex.bos.qing.common.daterange;

/**
 * A date range relative to now, counted in whole units: unit DAY with offsets -6 and 0 is the
 * last seven days including today; unit MONTH with -1 and -1 is last month.
 */
public class RelativeDateRange {

    public enum Unit {
        HOUR, DAY, WEEK, MONTH, QUARTER, YEAR
    }

    private Unit unit;
    private int startOffset;
    private int endOffset;

    public RelativeDateRange(Unit unit, int startOffset, int endOffset) {
        this.unit = unit;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    public Unit getUnit() {
        return unit;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }
}
