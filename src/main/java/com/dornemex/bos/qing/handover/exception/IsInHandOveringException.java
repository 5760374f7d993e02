/*
 * Hand-over exception whose only constructor sets code 9110003, with no message or cause.
 */
package com.dornemex.bos.qing.handover.exception;

/**
 *当前账号在进行交接
 *
 */

public class IsInHandOveringException  extends HandOverException {
    private static final long serialVersionUID = 1337320789541066828L;
    public IsInHandOveringException() {
        super(ErrorCode.IS_IN_HAND_OVERING);
    }
}
