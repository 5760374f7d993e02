/*
 * Hand-over exception subtype that takes its error code from the caller along with a message, or
 * wraps a cause.
 */
package com.dornemex.bos.qing.handover.exception;

public class HandOverEncryptedLicenseException extends HandOverException{


    private static final long serialVersionUID = -8477824829087568893L;
    public HandOverEncryptedLicenseException(String message, int errorCode) {
        super(message, errorCode);
    }

    /**
     * A wrapped cause gets the generic HAND_OVER code, 9199000.
     */
    public HandOverEncryptedLicenseException(Throwable e){
        super(e);
    }
}
