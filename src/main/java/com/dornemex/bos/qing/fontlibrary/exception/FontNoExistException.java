/*
 * Signals a missing font, where the no-arg form uses FONT_NO_EXIST and wrapping a cause falls back
 * to the generic library code.
 */
package com.dornemex.bos.qing.fontlibrary.exception;

public class FontNoExistException extends FontLibException {

    public FontNoExistException(Throwable e) {
        super(e);
    }

    public FontNoExistException() {
        super(ErrorCode.FONT_NO_EXIST.getMessage(), ErrorCode.FONT_NO_EXIST.getCode());
    }
}
