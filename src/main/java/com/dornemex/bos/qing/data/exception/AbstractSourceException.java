/*
 * Four constructors mirroring AbstractQingException's message and cause combinations, each needing
 * an error code; AbstractDBSourceException and OpenAPIAuthException extend it, and
 * AbstractDBConnectException offsets its codes from a base.
 */
package com.dornemex.bos.qing.data.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingException;

/**
 * Base of the data-source exceptions; the code is passed on unchanged.
 */
public class AbstractSourceException extends AbstractQingException {
    private static final long serialVersionUID = 2061948118409176610L;

    public AbstractSourceException(int errorCode) {
        super(errorCode);
    }

    public AbstractSourceException(Throwable cause, int errorCode) {
        super(cause, errorCode);
    }

    public AbstractSourceException(String message, int errorCode) {
        super(message, errorCode);
    }

    public AbstractSourceException(String message, Throwable cause, int errorCode) {
        super(message, cause, errorCode);
    }
}
