/*
 * Statement failure with code 2012000 plus ErrorCode.EXCUSE, outside the connect branch; the
 * second form appends the SQL, e.g. bad column [SQL: select x].
 */
package com.dornemex.bos.qing.data.exception.db;

import com.dornemex.bos.qing.data.exception.AbstractDBSourceException;

public class DBExcuseException extends AbstractDBSourceException {
    private static final long serialVersionUID = 1L;

    public DBExcuseException(Throwable cause) {
        super(cause, AbstractDBConnectException.BASE_ERROR_CODE + ErrorCode.EXCUSE);
    }

    public DBExcuseException(Throwable cause, String sql) {
        super(cause.getMessage() + " [SQL: " + sql + "]", cause, AbstractDBConnectException.BASE_ERROR_CODE + ErrorCode.EXCUSE);
    }
}
