package com.dornemex.bos.qing.data.exception.macro;

import com.dornemex.bos.qing.data.exception.AbstractMacroException;

public class MacroDBUnsetException extends AbstractMacroException {

    private static final long serialVersionUID = 1L;

    /**
     * The macro name becomes the message; the code is 2013004.
     */
    public MacroDBUnsetException(String macroName) {
        super(macroName, ErrorCode.MACRO_DB_UNSET);
    }
}
