package com.dornemex.bos.qing.dbmanage.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingException;

/**
 * Public DB connection management failed; the subclasses name the rule that refused it.
 */
public class DBManageException extends AbstractQingException {
    private static final long serialVersionUID = -6010911328366913571L;

    protected static final int BASE_ERROR_CODE = 2014000;

    public DBManageException(Throwable cause) {
        super(cause, BASE_ERROR_CODE);
    }

    protected DBManageException(String message, int errorCode) {
        super(message, BASE_ERROR_CODE + errorCode);
    }
}
