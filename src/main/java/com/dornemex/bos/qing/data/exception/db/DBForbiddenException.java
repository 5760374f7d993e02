/*
 * Message-only connection failure, no cause, with code BASE_ERROR_CODE plus
 * ErrorCode.DB_FORBIDDEN.
 */
package com.dornemex.bos.qing.data.exception.db;

public class DBForbiddenException extends AbstractDBConnectException {
    private static final long serialVersionUID = 1L;

    public DBForbiddenException(String message) {
        super(message, ErrorCode.DB_FORBIDDEN);
    }
}
