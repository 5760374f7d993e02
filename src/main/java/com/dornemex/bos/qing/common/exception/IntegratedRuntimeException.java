package com.dornemex.bos.qing.common.exception;

/**
 * Unchecked failure of a call into the host platform.
 */
public class IntegratedRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public IntegratedRuntimeException(String message) {
        super(message);
    }

    public IntegratedRuntimeException(Throwable cause) {
        super(cause);
    }
}
