package com.dornemex.bos.qing.data.domain.macro.sql.handler;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.data.domain.macro.sql.model.condition.AbstractConditionSegment;

import java.util.List;

/**
 * Conditions are left as they are; UnhandledMacroHandler expands their macros afterwards.
 */
public class ConditionSegmentHandlerFactory {
    private static final AbstractMacroSQLSegmentHandler KEEP = new AbstractMacroSQLSegmentHandler() {
        @Override
        public void handle(List<Object> paramsToCollect, AbstractConditionSegment segment,
                List<AbstractConditionSegment> toRemove, List<AbstractConditionSegment> toAdd) {
        }
    };

    private ConditionSegmentHandlerFactory() {
    }

    public static AbstractMacroSQLSegmentHandler createHandler(AbstractConditionSegment segment, QingContext qingContext) {
        return KEEP;
    }
}
