/*
 * Reports missing schema permission for a super query with code 109, passed to
 * AbstractDBConnectException with or without a message.
 */
package com.dornemex.bos.qing.data.exception.db;

public class SuperQueryNoSchemaPermException extends AbstractDBConnectException {
    

    private static final long serialVersionUID = -8574826897292949611L;

    public SuperQueryNoSchemaPermException() {
        super(ErrorCode.SUPER_QUERY_NO_SCHEMA_PERM);
    }

    public SuperQueryNoSchemaPermException(String message) {
        super(message, ErrorCode.SUPER_QUERY_NO_SCHEMA_PERM);
    }

}
