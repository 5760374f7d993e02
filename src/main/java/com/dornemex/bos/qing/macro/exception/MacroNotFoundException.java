/*
 * Macro exception that carries only the code MACRO_NOT_FOUND, with no message or cause.
 */
package com.dornemex.bos.qing.macro.exception;

public class MacroNotFoundException extends QingMacroException {

    private static final long serialVersionUID = 1L;

    public MacroNotFoundException() {
        super(ErrorCode.MACRO_NOT_FOUND);
    }
}
