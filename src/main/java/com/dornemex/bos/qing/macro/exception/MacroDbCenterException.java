/*
 * Exception that passes a caller-chosen error code to QingMacroException unchanged.
 */
package com.dornemex.bos.qing.macro.exception;

public class MacroDbCenterException extends QingMacroException {
    public MacroDbCenterException(int errorCode) {
        super(errorCode);
    }
}
