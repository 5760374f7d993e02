/*
 * Checked Qing exception kind whose constructors forward the message, cause and error code to
 * AbstractQingException, and which adds isExpectedStatus.
 */
package com.dornemex.bos.qing.common.exception;

public abstract class AbstractQingSystemException extends AbstractQingException {

    private static final long serialVersionUID = 1L;

    public AbstractQingSystemException(int errorCode) {
        super(errorCode);
    }

    public AbstractQingSystemException(String message, int errorCode) {
        super(message, errorCode);
    }

    public AbstractQingSystemException(Throwable cause, int errorCode) {
        super(cause, errorCode);
    }

    public AbstractQingSystemException(String message, Throwable cause, int errorCode) {
        super(message, cause, errorCode);
    }

    /**
     * Returns false here; a subclass can override it to report true.
     */
    public boolean isExpectedStatus() {
        return false;
    }
}
