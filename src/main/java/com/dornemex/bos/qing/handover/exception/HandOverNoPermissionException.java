/*
 * Hand-over exception whose only constructor sets code 9110000, with no message or cause.
 */
package com.dornemex.bos.qing.handover.exception;

public class HandOverNoPermissionException extends HandOverException {
    private static final long serialVersionUID = 1337320789541066828L;
    public HandOverNoPermissionException() {
        super(ErrorCode.NO_PERMISSION);
    }
}
