package com.dornemex.bos.qing.imagelibrary.exception;

/**
 * The uploaded file is not an image of a known type; always IMAGE_TYPE.
 */
public class ImageTypeException extends QingImglibException {
    private static final long serialVersionUID = -7027403925870286152L;

    public ImageTypeException() {
        super(ErrorCode.IMAGE_TYPE);
    }
}
