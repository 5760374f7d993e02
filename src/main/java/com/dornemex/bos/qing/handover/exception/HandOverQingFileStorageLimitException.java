/*
 * Hand-over exception whose only constructor sets code 9110001, with no message or cause.
 */
package com.dornemex.bos.qing.handover.exception;

public class HandOverQingFileStorageLimitException extends HandOverException {
    private static final long serialVersionUID = 1337320789541066828L;
    public HandOverQingFileStorageLimitException() {
        super(ErrorCode.QING_FILE_STORAGE_LIMIT);
    }
}
