/*
 * Base of the message center errors. Subclasses pass a message and their own code through the
 * protected constructor. Wrapping a cause gives MESSAGE, which is 9299000.
 */
package com.dornemex.bos.qing.message.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingSystemException;

/**
 * 消息中心产生的异常
 */
public class MessageException extends AbstractQingSystemException {

    private static final long serialVersionUID = 1L;

    protected MessageException(String message, int errorCode) {
        super(message, errorCode);
    }

    public MessageException(Throwable e) {
        super(e, ErrorCode.MESSAGE);
    }
}
