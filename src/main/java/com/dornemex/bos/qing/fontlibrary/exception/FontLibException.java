/*
 * Root of the font library's exception hierarchy, extending the shared Qing exception, with all
 * constructors but the cause-only one handing message, cause and error code to the parent as
 * given.
 */
package com.dornemex.bos.qing.fontlibrary.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingException;

/**
 * 字体库操作异常
 *
 */
public class FontLibException extends AbstractQingException {

    public FontLibException(String message, int errorCode) {
        super(message, errorCode);
    }

    public FontLibException(int errorCode) {
        super(errorCode);
    }

    public FontLibException(String message, Throwable e, int errorCode) {
        super(message, e, errorCode);
    }

    public FontLibException(Throwable e, int errorCode) {
        super(e, errorCode);
    }

    /**
     * With no explicit code, the generic FONT_LIBRARY_EXCEPTION code is applied and no message
     * text is passed.
     */
    public FontLibException(Throwable e) {
        super(e, ErrorCode.FONT_LIBRARY_EXCEPTION.getCode());
    }
}
