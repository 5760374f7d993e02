package com.dornemex.bos.qing.data.domain.macro.sql.parser;

import com.dornemex.bos.qing.data.domain.macro.sql.model.SelectSegment;

/**
 * Keeps the statement whole: no condition is split off, so every macro in it is expanded in place
 * by UnhandledMacroHandler.
 */
public class SelectSegmentParser {
    private SelectSegmentParser() {
    }

    public static SelectSegment parse(String sql) {
        return new SelectSegment(sql);
    }
}
