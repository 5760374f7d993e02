package com.dornemex.bos.qing.data.domain.macro.sql.model.condition;

import com.dornemex.bos.qing.data.domain.macro.sql.model.SelectSegment;

import java.util.Collections;
import java.util.List;

/**
 * A condition kept as text, with the sub-selects inside it as SelectSegment pieces.
 */
public class TextConditionSegment extends AbstractConditionSegment {

    private final List<Object> pieces;

    public TextConditionSegment(List<Object> pieces) {
        this.pieces = pieces;
    }

    public TextConditionSegment(String text) {
        this(Collections.<Object>singletonList(text));
    }

    @Override
    public String toSQL() {
        return SelectSegment.toSQL(pieces);
    }
}
