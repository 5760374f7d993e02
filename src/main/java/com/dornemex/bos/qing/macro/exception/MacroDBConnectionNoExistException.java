/*
 * Macro exception that carries only the error code MACRO_DB_NO_EXIST, with no message or cause.
 */
package com.dornemex.bos.qing.macro.exception;

public class MacroDBConnectionNoExistException extends QingMacroException {

    private static final long serialVersionUID = 1L;

    public MacroDBConnectionNoExistException() {
        super(ErrorCode.MACRO_DB_NO_EXIST);
    }
}
