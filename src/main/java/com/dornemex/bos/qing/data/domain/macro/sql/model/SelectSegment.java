package com.dornemex.bos.qing.data.domain.macro.sql.model;

import com.dornemex.bos.qing.data.domain.macro.sql.model.condition.AbstractConditionSegment;

import java.util.ArrayList;
import java.util.List;

/**
 * A SELECT statement: its text, its nested selects and the WHERE conditions split off it.
 */
public class SelectSegment {
    private final String sql;
    private final List<SelectSegment> subSelects = new ArrayList<SelectSegment>();
    private final List<AbstractConditionSegment> conditionSegments = new ArrayList<AbstractConditionSegment>();

    public SelectSegment(String sql) {
        this.sql = sql;
    }

    public boolean hasSubSelect() {
        return !subSelects.isEmpty();
    }

    public List<SelectSegment> getSubSelect() {
        return subSelects;
    }

    public List<AbstractConditionSegment> getConditionSegments() {
        return conditionSegments;
    }

    public void removeConditionSegment(AbstractConditionSegment segment) {
        conditionSegments.remove(segment);
    }

    public void addConditionSegment(AbstractConditionSegment segment) {
        conditionSegments.add(segment);
    }

    /**
     * SelectSegmentParser splits no condition off, so the statement's text is the whole SQL.
     */
    public String toSQL() {
        return sql;
    }
}
