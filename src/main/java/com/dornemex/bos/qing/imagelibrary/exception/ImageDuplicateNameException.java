package com.dornemex.bos.qing.imagelibrary.exception;

/**
 * The category already holds an image of that name; always IMAGE_DUPLICATE_NAME.
 */
public class ImageDuplicateNameException extends QingImglibException {
    private static final long serialVersionUID = 3190617472655839206L;

    public ImageDuplicateNameException(String message) {
        super(message, ErrorCode.IMAGE_DUPLICATE_NAME);
    }
}
