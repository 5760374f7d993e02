/*
 * Macro exception that carries only the code MACRO_DUPLICATE_NAME, with no message or cause.
 */
package com.dornemex.bos.qing.macro.exception;

public class MacroDuplicateNameException extends QingMacroException {

    private static final long serialVersionUID = 1L;

    public MacroDuplicateNameException() {
        super(ErrorCode.MACRO_DUPLICATE_NAME);
    }
}
