/*
 * Macro exception that carries only the code MACRO_DB_UNSET, no message or cause.
 */
package com.dornemex.bos.qing.macro.exception;

public class MacroDBUnsetException extends QingMacroException {

    private static final long serialVersionUID = 1L;

    public MacroDBUnsetException() {
        super(ErrorCode.MACRO_DB_UNSET);
    }
}
