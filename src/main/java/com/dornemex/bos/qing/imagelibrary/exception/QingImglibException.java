/*
 * Base exception for the image library, built on AbstractQingSystemException. Protected
 * constructors let subclasses pick an ErrorCode value. The public constructors always use
 * PROGRAM_EXCEPTION for general failures.
 */
package com.dornemex.bos.qing.imagelibrary.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingSystemException;

public class QingImglibException extends AbstractQingSystemException{

    private static final long serialVersionUID = 7522553997361410819L;

    protected QingImglibException(String s, Throwable throwable, int errorCode) {
        super(s, throwable, errorCode);
    }

    protected QingImglibException(Throwable throwable, int errorCode) {
        super(throwable, errorCode);
    }

    protected QingImglibException(String s, int errorCode) {
        super(s, errorCode);
    }

    protected QingImglibException(int errorCode) {
        super(errorCode);
    }

    /**
     * Takes the cause first and the message second, then swaps them into the superclass's
     * message-first order.
     */
    public QingImglibException(Throwable throwable, String msg) {
        super(msg, throwable, ErrorCode.PROGRAM_EXCEPTION);
    }

    public QingImglibException(String msg) {
        super(msg, ErrorCode.PROGRAM_EXCEPTION);
    }

    public QingImglibException(Throwable throwable) {
        super(throwable, ErrorCode.PROGRAM_EXCEPTION);
    }
}
