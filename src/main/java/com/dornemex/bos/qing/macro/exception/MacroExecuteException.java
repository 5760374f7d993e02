/*
 * Execution-failure exception: a wrapped cause is always tagged MACRO_EXECUTE_FAILED, while the
 * int constructor lets callers pick any code.
 */
package com.dornemex.bos.qing.macro.exception;

public class MacroExecuteException  extends QingMacroException {
    private static final long serialVersionUID = 5076804666012962234L;

    public MacroExecuteException(Throwable e) {
        super(e, ErrorCode.MACRO_EXECUTE_FAILED);
    }
    public MacroExecuteException(int errorCode) {
        super(errorCode);
    }
}
