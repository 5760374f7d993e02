/*
 * Signals that a category still holds content; both constructors attach CATEGORY_NOT_EMPTY, and
 * the no-argument form supplies no message.
 */
package com.dornemex.bos.qing.imagelibrary.exception;

public class CategoryNotEmptyException extends QingImglibException {
    private static final long serialVersionUID = -1870078155881591981L;

    public CategoryNotEmptyException() {
        super(ErrorCode.CATEGORY_NOT_EMPTY);
    }

    public CategoryNotEmptyException(String message) {
        super(message, ErrorCode.CATEGORY_NOT_EMPTY);
    }
}
