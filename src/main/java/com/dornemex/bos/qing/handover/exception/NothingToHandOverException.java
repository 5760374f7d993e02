/*
 * Hand-over exception whose only constructor sets code 9110005, with no message or cause.
 */
package com.dornemex.bos.qing.handover.exception;

public class NothingToHandOverException extends HandOverException{
    private static final long serialVersionUID = -7053659623666265629L;

    public NothingToHandOverException() {
        super(ErrorCode.NOTHING_TO_HAND_OVER);
    }
}
