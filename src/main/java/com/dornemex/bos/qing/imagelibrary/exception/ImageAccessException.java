package com.dornemex.bos.qing.imagelibrary.exception;

/**
 * Reading a stored image failed; READ_IMAGE_ERROR unless a subclass gives its own code.
 */
public class ImageAccessException extends QingImglibException {
    private static final long serialVersionUID = -2533526306453781437L;

    protected ImageAccessException(String message, Throwable e, int errorCode) {
        super(message, e, errorCode);
    }

    protected ImageAccessException(int errorCode) {
        super(errorCode);
    }

    public ImageAccessException(String message, Throwable e) {
        super(message, e, ErrorCode.READ_IMAGE_ERROR);
    }
}
