/*
 * Rejection exception: a wrapped cause gets MACRO_REJECT_EXECUTE, while the other constructor
 * passes the message and code through unchanged.
 */
package com.dornemex.bos.qing.macro.exception;

public class MacroRejectExecuteException extends QingMacroException {

    public MacroRejectExecuteException(Throwable e) {
        super(e, ErrorCode.MACRO_REJECT_EXECUTE);
    }

    public MacroRejectExecuteException(String message, int errorCode) {
        super(message, errorCode);
    }
}
