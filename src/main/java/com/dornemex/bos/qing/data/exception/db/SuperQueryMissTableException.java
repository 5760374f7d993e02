/*
 * Reports a missing table for a super query with code 110, passed to AbstractDBConnectException
 * with or without a message.
 */
package com.dornemex.bos.qing.data.exception.db;

public class SuperQueryMissTableException extends AbstractDBConnectException {
    
    private static final long serialVersionUID = 2811162571365755620L;

    public SuperQueryMissTableException() {
        super(ErrorCode.SUPER_QUERY_MISS_TABLE);
    }

    public SuperQueryMissTableException(String message) {
        super(message, ErrorCode.SUPER_QUERY_MISS_TABLE);
    }
    
}
