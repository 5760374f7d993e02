/*
 * Checked Qing exception kind declared by the IDBExcuter query, execute and executeBatch methods.
 * Each constructor passes its message, cause and error code straight to AbstractQingException,
 * which keeps the code for getErrorCode.
 */
package com.dornemex.bos.qing.common.exception;

public abstract class AbstractQingIntegratedException extends AbstractQingException {

    private static final long serialVersionUID = 1L;

    public AbstractQingIntegratedException(int errorCode) {
        super(errorCode);
    }

    public AbstractQingIntegratedException(String message, int errorCode) {
        super(message, errorCode);
    }

    public AbstractQingIntegratedException(Throwable cause, int errorCode) {
        super(cause, errorCode);
    }

    public AbstractQingIntegratedException(String message, Throwable cause, int errorCode) {
        super(message, cause, errorCode);
    }
}
