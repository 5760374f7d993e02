/*
 * Connection-stage failures; DBQueryRunner wraps these as a SQLException's cause, and
 * parseSQLException hands them back unchanged.
 */
package com.dornemex.bos.qing.data.exception.db;

import com.dornemex.bos.qing.data.exception.AbstractDBSourceException;

/**
 * The small codes of this package (ErrorCode) are added to BASE_ERROR_CODE.
 */
public class AbstractDBConnectException extends AbstractDBSourceException {
    private static final long serialVersionUID = 8412935327394566815L;

    /**
     * Package-private so sibling classes outside this branch can add the same base; e.g. a small
     * code of 5 becomes 2012005.
     */
    static final int BASE_ERROR_CODE = 2012000;

    public AbstractDBConnectException(int errorCode) {
        super(BASE_ERROR_CODE + errorCode);
    }

    public AbstractDBConnectException(String message, int errorCode) {
        super(message, BASE_ERROR_CODE + errorCode);
    }

    public AbstractDBConnectException(Throwable cause, int errorCode) {
        super(cause, BASE_ERROR_CODE + errorCode);
    }

    /**
     * cause comes first here but second in the super call.
     */
    public AbstractDBConnectException(Throwable cause, String message, int errorCode) {
        super(message, cause, BASE_ERROR_CODE + errorCode);
    }
}
