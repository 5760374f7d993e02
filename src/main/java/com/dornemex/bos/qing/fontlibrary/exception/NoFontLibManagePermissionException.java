/*
 * Signals that the caller lacks permission to manage the font library. The no-arg and cause-only
 * constructors fill in the NO_FONT_LIBRARY_MANAGE_PERMISSION code and message, while the other two
 * let the caller choose both.
 */
package com.dornemex.bos.qing.fontlibrary.exception;

public class NoFontLibManagePermissionException extends FontLibException {

    public NoFontLibManagePermissionException(String message, int errorCode) {
        super(message, errorCode);
    }

    public NoFontLibManagePermissionException(String message, Throwable e, int errorCode) {
        super(message, e, errorCode);
    }

    public NoFontLibManagePermissionException() {
        super(ErrorCode.NO_FONT_LIBRARY_MANAGE_PERMISSION.getMessage(), ErrorCode.NO_FONT_LIBRARY_MANAGE_PERMISSION.getCode());
    }

    public NoFontLibManagePermissionException(Throwable e) {
        super(ErrorCode.NO_FONT_LIBRARY_MANAGE_PERMISSION.getMessage(), e, ErrorCode.NO_FONT_LIBRARY_MANAGE_PERMISSION.getCode());
    }

}
