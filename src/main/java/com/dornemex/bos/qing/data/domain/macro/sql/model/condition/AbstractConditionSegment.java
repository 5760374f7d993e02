package com.dornemex.bos.qing.data.domain.macro.sql.model.condition;

/**
 * One top-level AND condition of a WHERE clause.
 */
public abstract class AbstractConditionSegment {
    public abstract String toSQL();
}
