/*
 * File-not-found connection failure wrapping its cause; code BASE_ERROR_CODE plus
 * ErrorCode.FILE_NOT_FOUND.
 */
package com.dornemex.bos.qing.data.exception.db;

public class DBFileNotFoundException extends AbstractDBConnectException {
    private static final long serialVersionUID = 1L;

    public DBFileNotFoundException(Throwable cause) {
        super(cause, ErrorCode.FILE_NOT_FOUND);
    }
}
