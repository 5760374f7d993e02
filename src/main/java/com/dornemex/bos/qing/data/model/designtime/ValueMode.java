package com.dornemex.bos.qing.data.model.designtime;

import com.dornemex.bos.qing.data.exception.ModelParseException;

/**
 * How a parameter gets its value: Const is the configured text, Macro a macro's value.
 */
public enum ValueMode {
    Const, Macro;

    public String toPersistance() {
        return name();
    }

    /**
     * A missing mode reads as Const.
     */
    public static ValueMode fromPersistance(String value) throws ModelParseException {
        if (value == null) {
            return Const;
        }
        try {
            return ValueMode.valueOf(value);
        } catch (Exception e) {
            throw new ModelParseException("Unknown ValueMode: " + value);
        }
    }
}
