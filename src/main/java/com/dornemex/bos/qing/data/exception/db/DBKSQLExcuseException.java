/*
 * KSQL statement failure; same code and [SQL: ...] message form as DBSQLExcuseException, so only
 * its type tells them apart.
 */
package com.dornemex.bos.qing.data.exception.db;

import com.dornemex.bos.qing.data.exception.AbstractDBSourceException;

public class DBKSQLExcuseException extends AbstractDBSourceException {
    private static final long serialVersionUID = 1L;

    public DBKSQLExcuseException(Throwable cause, String sql) {
        super(cause.getMessage() + " [SQL: " + sql + "]", cause, AbstractDBConnectException.BASE_ERROR_CODE + ErrorCode.EXCUSE);
    }
}
