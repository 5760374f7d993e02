/*
 * Wraps a translation failure as its cause, with code 2012000 plus ErrorCode.TRANSLATE, outside
 * the connect branch.
 */
package com.dornemex.bos.qing.data.exception.db;

import com.dornemex.bos.qing.data.exception.AbstractDBSourceException;

public class DBKSQLTranslateException extends AbstractDBSourceException {
    private static final long serialVersionUID = 1L;

    public DBKSQLTranslateException(Throwable cause) {
        super(cause, AbstractDBConnectException.BASE_ERROR_CODE + ErrorCode.TRANSLATE);
    }
}
