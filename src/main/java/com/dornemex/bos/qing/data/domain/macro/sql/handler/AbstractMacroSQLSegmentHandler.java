package com.dornemex.bos.qing.data.domain.macro.sql.handler;

import com.dornemex.bos.qing.data.domain.macro.sql.model.condition.AbstractConditionSegment;
import com.dornemex.bos.qing.data.exception.AbstractMacroException;

import java.util.List;

/**
 * Rewrites one condition: it records what to remove and add, and collects the bind values of the
 * '?'s it adds, in their order.
 */
public abstract class AbstractMacroSQLSegmentHandler {

    public abstract void handle(List<Object> paramsToCollect, AbstractConditionSegment segment,
            List<AbstractConditionSegment> segmentsToRemove, List<AbstractConditionSegment> segmentsToAdd)
            throws AbstractMacroException;
}
