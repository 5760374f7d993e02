/*
 * Hand-over exception whose only constructor sets code 9110004 and attaches no message or cause.
 */
package com.dornemex.bos.qing.handover.exception;

/**
 *交接资源不存在
 *
 */

public class HandOverSourceNotExistException extends HandOverException {
    private static final long serialVersionUID = 1337320789541066828L;
    public HandOverSourceNotExistException() {
        super(ErrorCode.HAND_OVER_SOURCE_NOT_EXIST);
    }
}
