/*
 * SQL statement failure: the message is the cause's message plus [SQL: and the statement, the code
 * 2012000 plus ErrorCode.EXCUSE.
 */
package com.dornemex.bos.qing.data.exception.db;

import com.dornemex.bos.qing.data.exception.AbstractDBSourceException;

public class DBSQLExcuseException extends AbstractDBSourceException {
    private static final long serialVersionUID = 1L;

    public DBSQLExcuseException(Throwable cause, String sql) {
        super(cause.getMessage() + " [SQL: " + sql + "]", cause, AbstractDBConnectException.BASE_ERROR_CODE + ErrorCode.EXCUSE);
    }
}
