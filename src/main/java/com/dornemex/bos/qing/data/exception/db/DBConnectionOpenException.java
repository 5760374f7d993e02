/*
 * Connection-open failure: code is BASE_ERROR_CODE plus ErrorCode.CONNECT_OPEN, with an optional
 * message beside the cause.
 */
package com.dornemex.bos.qing.data.exception.db;

public class DBConnectionOpenException extends AbstractDBConnectException {
    private static final long serialVersionUID = 1L;

    public DBConnectionOpenException(Throwable cause) {
        super(cause, ErrorCode.CONNECT_OPEN);
    }

    public DBConnectionOpenException(Throwable cause, String message) {
        super(cause, message, ErrorCode.CONNECT_OPEN);
    }
}
