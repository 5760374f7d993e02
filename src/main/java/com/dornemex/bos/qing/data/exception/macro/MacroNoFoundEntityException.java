/*
 * Uses macro offset 6, for a final code of 2013006. The string constructor passes the macro name
 * as the message; the no-argument constructor sets only the code.
 */
package com.dornemex.bos.qing.data.exception.macro;

import com.dornemex.bos.qing.data.exception.AbstractMacroException;

public class MacroNoFoundEntityException extends AbstractMacroException {

    protected MacroNoFoundEntityException(String message, int errorCode) {
        super(message, errorCode);
    }

    public MacroNoFoundEntityException() {
        super(ErrorCode.MACRO_NO_FOUND_ENTITY);
    }

    public MacroNoFoundEntityException(String macroName) {
        super(macroName, ErrorCode.MACRO_NO_FOUND_ENTITY);
    }
}
