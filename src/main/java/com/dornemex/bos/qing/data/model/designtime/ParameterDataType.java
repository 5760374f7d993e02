/*
 * Data type of a procedure parameter, persisted by enum name; reading fails with
 * ModelParseException rather than returning null.
 */
package com.dornemex.bos.qing.data.model.designtime;

import com.dornemex.bos.qing.data.exception.ModelParseException;

public enum ParameterDataType {
    BOOLEAN, INT, NUMBER, DATE, DATETIME, STRING, CURSOR;

    public String toPersistance() {
        return name();
    }

    public static ParameterDataType fromPersistance(String value) throws ModelParseException {
        try {
            // valueOf is case-sensitive and throws on null, so int in lower case or null both end
            // here.
            return ParameterDataType.valueOf(value);
        } catch (Exception e) {
            throw new ModelParseException("Unknown ParameterDataType: " + value);
        }
    }
}
