/*
 * Authentication failure for an open API source: the message-only constructor fixes the code at
 * 2061300, the other takes any caller code.
 */
package com.dornemex.bos.qing.data.exception.api;

import com.dornemex.bos.qing.data.exception.AbstractSourceException;

public class OpenAPIAuthException extends AbstractSourceException {
    private static final long serialVersionUID = -1545404745307925863L;

    private static final int AUTH_FAILED = 2061300;

    public OpenAPIAuthException(int errorCode) {
        super(errorCode);
    }

    public OpenAPIAuthException(String message) {
        super(message, AUTH_FAILED);
    }
}
