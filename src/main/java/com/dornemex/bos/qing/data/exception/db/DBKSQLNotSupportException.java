/*
 * Failure carrying only the code 2012000 plus ErrorCode.KSQL_NOT_SUPPORT, with neither message nor
 * cause.
 */
package com.dornemex.bos.qing.data.exception.db;

import com.dornemex.bos.qing.data.exception.AbstractDBSourceException;

public class DBKSQLNotSupportException extends AbstractDBSourceException {
    private static final long serialVersionUID = 1L;

    public DBKSQLNotSupportException() {
        super(AbstractDBConnectException.BASE_ERROR_CODE + ErrorCode.KSQL_NOT_SUPPORT);
    }
}
