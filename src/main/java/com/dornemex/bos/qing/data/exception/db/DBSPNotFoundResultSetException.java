/*
 * Failure with a caller message and code 2012000 plus ErrorCode.DB_NOT_FOUND_RESULTSET, outside
 * the connect branch.
 */
package com.dornemex.bos.qing.data.exception.db;

import com.dornemex.bos.qing.data.exception.AbstractDBSourceException;

public class DBSPNotFoundResultSetException extends AbstractDBSourceException {
    private static final long serialVersionUID = 1L;

    public DBSPNotFoundResultSetException(String message) {
        super(message, AbstractDBConnectException.BASE_ERROR_CODE + ErrorCode.DB_NOT_FOUND_RESULTSET);
    }
}
