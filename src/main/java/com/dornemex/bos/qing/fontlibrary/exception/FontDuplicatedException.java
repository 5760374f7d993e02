/*
 * Base for duplicate-font errors: thrown directly through the no-arg form it means both code and
 * display name clash, while subclasses pass their narrower error codes through.
 */
package com.dornemex.bos.qing.fontlibrary.exception;

public class FontDuplicatedException extends FontLibException {

    public FontDuplicatedException(String message, int errorCode) {
        super(message, errorCode);
    }

    public FontDuplicatedException(String message, Throwable e, int errorCode) {
        super(message, e, errorCode);
    }

    public FontDuplicatedException() {
        super(ErrorCode.FONT_DUPLICATED_EXCEPTION.getMessage(), ErrorCode.FONT_DUPLICATED_EXCEPTION.getCode());
    }
}
