package com.dornemex.bos.qing.data.model.designtime;

import com.dornemex.bos.qing.data.exception.ModelParseException;

/**
 * Declaration order is the order SourceFactory's JSON decoder tries the creators: keep DB, File,
 * OPENAPI, BizMeta first.
 */
public enum SourceType {
    DB, File, OPENAPI, BizMeta, MDD;

    public String toPersistance() {
        return name();
    }

    public static SourceType fromPersistance(String value) throws ModelParseException {
        SourceType type = fromPersistanceSilence(value);
        if (type == null) {
            throw new ModelParseException("Unknown SourceType: " + value);
        }
        return type;
    }

    /**
     * Null for a null or unknown name.
     */
    public static SourceType fromPersistanceSilence(String value) {
        for (SourceType type : values()) {
            if (type.name().equals(value)) {
                return type;
            }
        }
        return null;
    }
}
