/*
 * Macro exception that carries only the code MACRO_NO_AUTH, with no message or cause.
 */
package com.dornemex.bos.qing.macro.exception;

public class MacroNoAuthorityException extends QingMacroException {

    private static final long serialVersionUID = 1L;

    public MacroNoAuthorityException() {
        super(ErrorCode.MACRO_NO_AUTH);
    }
}
