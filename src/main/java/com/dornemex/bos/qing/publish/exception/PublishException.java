/*
 * Root exception for publishing, built either from a specific error code or by wrapping a cause.
 */
package com.dornemex.bos.qing.publish.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingSystemException;

/**
 * 发布产生的异常
 */
public class PublishException extends AbstractQingSystemException {

    private static final long serialVersionUID = 6022781425213562210L;

    /**
     * Protected so that only subclasses pick specific error codes.
     */
    protected PublishException(int errorCode) {
        super(errorCode);
    }

    /**
     * Wraps any cause under the general ErrorCode.PUBLISH code.
     */
    public PublishException(Throwable e) {
        super(e, ErrorCode.PUBLISH);
    }
}
