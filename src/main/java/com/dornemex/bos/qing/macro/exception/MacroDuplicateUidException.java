/*
 * Macro exception that carries only the code MACRO_DUPLICATE_UID, with no message or cause.
 */
package com.dornemex.bos.qing.macro.exception;

public class MacroDuplicateUidException extends QingMacroException {

    private static final long serialVersionUID = 1L;

    public MacroDuplicateUidException() {
        super(ErrorCode.MACRO_DUPLICATE_UID);
    }
}
