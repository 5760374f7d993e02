/*
 * Wraps a macro run failure as its cause with the macro package's ErrorCode.EXE_ERROR; no message
 * is set here.
 */
package com.dornemex.bos.qing.data.exception.macro;

import com.dornemex.bos.qing.data.exception.AbstractMacroException;

public class MacroExecuteException extends AbstractMacroException {
    private static final long serialVersionUID = 3129552404458013717L;

    public MacroExecuteException(Throwable cause) {
        super(cause, ErrorCode.EXE_ERROR);
    }
}
