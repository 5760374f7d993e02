/*
 * Macro exception that carries only the code NO_MACRO_MANAGE_PERM, with no message or cause.
 */
package com.dornemex.bos.qing.macro.exception;

public class NoMacroManagePermException extends QingMacroException {

    private static final long serialVersionUID = 1L;

    public NoMacroManagePermException() {
        super(ErrorCode.NO_MACRO_MANAGE_PERM);
    }
}
