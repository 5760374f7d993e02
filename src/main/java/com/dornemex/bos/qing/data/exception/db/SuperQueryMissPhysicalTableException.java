/*
 * Reports a missing physical table for a super query with code 111, passed to
 * AbstractDBConnectException with or without a message.
 */
package com.dornemex.bos.qing.data.exception.db;

public class SuperQueryMissPhysicalTableException extends AbstractDBConnectException {
    
    private static final long serialVersionUID = -7157349512669426217L;

    public SuperQueryMissPhysicalTableException() {
        super(ErrorCode.SUPER_QUERY_MISS_PHYSICAL_TABLE);
    }

    public SuperQueryMissPhysicalTableException(String message) {
        super(message, ErrorCode.SUPER_QUERY_MISS_PHYSICAL_TABLE);
    }
    
}
