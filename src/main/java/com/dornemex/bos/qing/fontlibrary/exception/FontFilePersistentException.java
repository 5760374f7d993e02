/*
 * Wraps a failure to persist a font file, and the cause-only constructor fixes the
 * FONT_FILE_PERSISTENT_FAILURE code and message while keeping the original exception.
 */
package com.dornemex.bos.qing.fontlibrary.exception;

public class FontFilePersistentException extends FontLibException {

    public FontFilePersistentException(Throwable e) {
        super(ErrorCode.FONT_FILE_PERSISTENT_FAILURE.getMessage(),
                e,
                ErrorCode.FONT_FILE_PERSISTENT_FAILURE.getCode());
    }

    public FontFilePersistentException(String message, int errorCode) {
        super(message, errorCode);
    }

}
