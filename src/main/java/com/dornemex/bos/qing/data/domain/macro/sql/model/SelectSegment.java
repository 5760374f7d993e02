package com.dornemex.bos.qing.data.domain.macro.sql.model;

import com.dornemex.bos.qing.data.domain.macro.sql.model.condition.AbstractConditionSegment;

import java.util.ArrayList;
import java.util.List;

/**
 * A select split into the text before its WHERE, the WHERE's top-level AND conjuncts and the text
 * after them. Text pieces are Strings or nested SelectSegments. A statement joined by UNION and the
 * like keeps its selects as pieces of the head and has no conditions itself.
 */
public class SelectSegment {

    private final List<Object> head;

    private final List<AbstractConditionSegment> conditionSegments;

    private final String tail;

    private final List<SelectSegment> subSelect;

    public SelectSegment(List<Object> head, List<AbstractConditionSegment> conditionSegments, String tail,
            List<SelectSegment> subSelect) {
        this.head = head;
        this.conditionSegments = conditionSegments;
        this.tail = tail;
        this.subSelect = subSelect;
    }

    public boolean hasSubSelect() {
        return !subSelect.isEmpty();
    }

    /**
     * In the order they stand in the text; those after the WHERE's conditions are not parsed.
     */
    public List<SelectSegment> getSubSelect() {
        return subSelect;
    }

    public List<AbstractConditionSegment> getConditionSegments() {
        return conditionSegments;
    }

    public void removeConditionSegment(AbstractConditionSegment segment) {
        conditionSegments.remove(segment);
    }

    /**
     * Appended after the other conditions.
     */
    public void addConditionSegment(AbstractConditionSegment segment) {
        conditionSegments.add(segment);
    }

    public String toSQL() {
        StringBuilder sql = new StringBuilder(toSQL(head));
        if (!conditionSegments.isEmpty()) {
            List<String> conditions = new ArrayList<String>(conditionSegments.size());
            for (AbstractConditionSegment segment : conditionSegments) {
                conditions.add(segment.toSQL());
            }
            sql.append(" WHERE ").append(String.join(" AND ", conditions)).append(' ');
        }
        return sql.append(tail).toString();
    }

    public static String toSQL(List<Object> pieces) {
        StringBuilder sql = new StringBuilder();
        for (Object piece : pieces) {
            sql.append(piece instanceof SelectSegment ? ((SelectSegment) piece).toSQL() : piece);
        }
        return sql.toString();
    }
}
