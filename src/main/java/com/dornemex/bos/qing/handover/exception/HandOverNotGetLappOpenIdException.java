/*
 * Hand-over exception whose only constructor sets code 9110002, with no message or cause.
 */
package com.dornemex.bos.qing.handover.exception;

public class HandOverNotGetLappOpenIdException extends HandOverException {
    private static final long serialVersionUID = 1337320789541066828L;
    public HandOverNotGetLappOpenIdException() {
        super(ErrorCode.NOT_GET_LAPP_OPEND_ID);
    }
}
