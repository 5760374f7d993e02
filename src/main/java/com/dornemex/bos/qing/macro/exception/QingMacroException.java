/*
 * Gives macro errors a common type. Its constructors pair a message or a cause with an error code.
 * Each single-code macro exception here picks one code and passes it through the code-only
 * constructor.
 */
package com.dornemex.bos.qing.macro.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingException;

/**
 * Base of the macro exceptions; without a code it carries ErrorCode.MACRO.
 */
public class QingMacroException extends AbstractQingException {
    private static final long serialVersionUID = -2443309171370652870L;

    public QingMacroException(Throwable cause) {
        super(cause, ErrorCode.MACRO);
    }

    public QingMacroException(String message) {
        super(message, ErrorCode.MACRO);
    }

    /**
     * Takes no message or cause; each single-code subclass calls this one.
     */
    public QingMacroException(int errorCode) {
        super(errorCode);
    }

    public QingMacroException(Throwable cause, int errorCode) {
        super(cause, errorCode);
    }

    public QingMacroException(String message, int errorCode) {
        super(message, errorCode);
    }
}
