/*
 * Carries only the code 2012000 plus ErrorCode.DB_STOREDPROCEDURENAME_REPEAT, with no message or
 * cause.
 */
package com.dornemex.bos.qing.data.exception.db;

import com.dornemex.bos.qing.data.exception.AbstractDBSourceException;

public class DBSPNameRepeatException extends AbstractDBSourceException {
    private static final long serialVersionUID = 1L;

    public DBSPNameRepeatException() {
        super(AbstractDBConnectException.BASE_ERROR_CODE + ErrorCode.DB_STOREDPROCEDURENAME_REPEAT);
    }
}
