/*
 * Signals that an image to be read was not found, passing READ_IMAGE_NOT_FOUND up through
 * ImageAccessException, with or without a message and cause.
 */
package com.dornemex.bos.qing.imagelibrary.exception;

public class ImageNotFoundException extends ImageAccessException {
    private static final long serialVersionUID = 4312198411110152628L;

    public ImageNotFoundException(String message, Throwable e) {
        super(message, e, ErrorCode.READ_IMAGE_NOT_FOUND);
    }

    public ImageNotFoundException() {
        super(ErrorCode.READ_IMAGE_NOT_FOUND);
    }
}
