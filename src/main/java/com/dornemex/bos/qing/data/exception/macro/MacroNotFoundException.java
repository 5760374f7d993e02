package com.dornemex.bos.qing.data.exception.macro;

import com.dornemex.bos.qing.data.exception.AbstractMacroException;

public class MacroNotFoundException extends AbstractMacroException {

    private static final long serialVersionUID = 1L;

    /**
     * The macro uid becomes the message; the code is 2013002.
     */
    public MacroNotFoundException(String macroUid) {
        super(macroUid, ErrorCode.MACRO_NOT_FOUND);
    }
}
