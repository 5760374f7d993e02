/*
 * Signals a missing category with the CATEGORY_NOT_FOUND code; one constructor also hands the
 * underlying cause to the superclass.
 */
package com.dornemex.bos.qing.imagelibrary.exception;

public class CategoryNotFoundException extends QingImglibException {
    private static final long serialVersionUID = 4312198411110152628L;

    public CategoryNotFoundException(String message, Throwable e) {
        super(message, e, ErrorCode.CATEGORY_NOT_FOUND);
    }

    public CategoryNotFoundException(String message) {
        super(message, ErrorCode.CATEGORY_NOT_FOUND);
    }
}
