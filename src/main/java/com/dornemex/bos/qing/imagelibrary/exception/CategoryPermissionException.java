/*
 * Signals a category permission failure. The public message constructors fix the code to
 * CATEGORY_NO_PERMISSION. The int constructor and the protected ones pass any supplied code
 * straight to QingImglibException, so subclasses can reuse this type with their own codes.
 */
package com.dornemex.bos.qing.imagelibrary.exception;

public class CategoryPermissionException extends QingImglibException {
    private static final long serialVersionUID = 7735089890544059051L;

    protected CategoryPermissionException(String message, Throwable e, int errorCode) {
        super(message, e, errorCode);
    }

    protected CategoryPermissionException(Throwable e, int errorCode) {
        super(e, errorCode);
    }

    protected CategoryPermissionException(String message, int errorCode) {
        super(message, errorCode);
    }

    public CategoryPermissionException(int errorCode) {
        super(errorCode);
    }

    public CategoryPermissionException(String message, Throwable e) {
        super(message, e, ErrorCode.CATEGORY_NO_PERMISSION);
    }

    public CategoryPermissionException(String message) {
        super(message, ErrorCode.CATEGORY_NO_PERMISSION);
    }

}
