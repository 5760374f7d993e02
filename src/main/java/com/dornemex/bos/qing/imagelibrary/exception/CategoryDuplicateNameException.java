/*
 * Signals that a category name is already taken, carrying the CATEGORY_DUPLICATE_NAME code
 * together with the caller's message.
 */
package com.dornemex.bos.qing.imagelibrary.exception;

public class CategoryDuplicateNameException extends QingImglibException {
    private static final long serialVersionUID = -1870078155881591981L;

    public CategoryDuplicateNameException(String message) {
        super(message, ErrorCode.CATEGORY_DUPLICATE_NAME);
    }
}
