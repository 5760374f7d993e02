/*
 * Signals that the DB center gave no permission, with code 106 from this package's ErrorCode, with
 * or without a message.
 */
package com.dornemex.bos.qing.data.exception.db;

public class DBCenterNoPermissionException extends AbstractDBConnectException {
    private static final long serialVersionUID = 14496089719503855L;

    public DBCenterNoPermissionException() {
        super(ErrorCode.DB_CENTER_NO_PERMISSION);
    }

    public DBCenterNoPermissionException(String message) {
        super(message, ErrorCode.DB_CENTER_NO_PERMISSION);
    }
}
