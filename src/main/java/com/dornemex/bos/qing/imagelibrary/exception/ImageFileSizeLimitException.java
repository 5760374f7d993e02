/*
 * Signals that an image file went over the size limit; it is always tagged with FILE_SIZE_LIMIT
 * and always wraps a cause.
 */
package com.dornemex.bos.qing.imagelibrary.exception;

public class ImageFileSizeLimitException extends QingImglibException {
    private static final long serialVersionUID = -594254438145824892L;

    public ImageFileSizeLimitException(Throwable cause) {
        super(cause, ErrorCode.FILE_SIZE_LIMIT);
    }

    public ImageFileSizeLimitException(Throwable e, String msg) {
        super(msg, e, ErrorCode.FILE_SIZE_LIMIT);
    }

    /**
     * Returning true marks this failure as an expected status rather than a program error.
     */
    @Override
    public boolean isExpectedStatus() {
        return true;
    }

}
