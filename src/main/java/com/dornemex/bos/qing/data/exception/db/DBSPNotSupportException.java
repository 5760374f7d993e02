/*
 * Carries only the code 2012000 plus ErrorCode.DB_STOREDPROCEDURE_NOT_SUPPORT;
 * DBSource.supportStoredProcedure lists the types that do support procedures.
 */
package com.dornemex.bos.qing.data.exception.db;

import com.dornemex.bos.qing.data.exception.AbstractDBSourceException;

public class DBSPNotSupportException extends AbstractDBSourceException {
    private static final long serialVersionUID = 1L;

    public DBSPNotSupportException() {
        super(AbstractDBConnectException.BASE_ERROR_CODE + ErrorCode.DB_STOREDPROCEDURE_NOT_SUPPORT);
    }
}
