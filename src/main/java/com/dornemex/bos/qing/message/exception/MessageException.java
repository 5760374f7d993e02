package com.dornemex.bos.qing.message.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingException;

public class MessageException extends AbstractQingException {
    private static final long serialVersionUID = 1L;

    protected static final int BASE_ERROR_CODE = 2016000;

    public MessageException(Throwable cause) {
        super(cause, BASE_ERROR_CODE);
    }

    protected MessageException(String message, int errorCode) {
        super(message, BASE_ERROR_CODE + errorCode);
    }
}
