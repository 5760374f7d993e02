package com.dornemex.bos.qing.data.domain.macro.sql.handler;

import com.dornemex.bos.qing.data.domain.macro.sql.model.condition.AbstractConditionSegment;
import com.dornemex.bos.qing.data.exception.AbstractMacroException;

import java.util.List;

/**
 * Rewrites one condition holding a macro: it records the condition to remove, the ones to add and
 * their bind values, in order.
 */
public abstract class AbstractMacroSQLSegmentHandler {
    public abstract void handle(List<Object> paramsToCollect, AbstractConditionSegment segment,
            List<AbstractConditionSegment> toRemove, List<AbstractConditionSegment> toAdd) throws AbstractMacroException;
}
