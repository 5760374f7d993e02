package com.dornemex.bos.qing.common.exception;

/**
 * Base of the checked Qing exceptions; the error code goes to the client in the error answer.
 */
public abstract class AbstractQingException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public AbstractQingException(int errorCode) {
        this.errorCode = errorCode;
    }

    public AbstractQingException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public AbstractQingException(Throwable cause, int errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }

    public AbstractQingException(String message, Throwable cause, int errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
