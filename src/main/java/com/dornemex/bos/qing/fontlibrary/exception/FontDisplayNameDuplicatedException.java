/*
 * Reports that a font display name already exists, so callers can catch it alone or through
 * FontDuplicatedException, and its default and cause-wrapping constructors fill in the
 * FONT_DISPLAY_NAME_DUPLICATED code and message.
 */
package com.dornemex.bos.qing.fontlibrary.exception;

public class FontDisplayNameDuplicatedException extends FontDuplicatedException {

    public FontDisplayNameDuplicatedException(String message, int errorCode) {
        super(message, errorCode);
    }

    public FontDisplayNameDuplicatedException(Throwable e) {
        super(ErrorCode.FONT_DISPLAY_NAME_DUPLICATED.getMessage(),
                e, ErrorCode.FONT_DISPLAY_NAME_DUPLICATED.getCode());
    }

    public FontDisplayNameDuplicatedException() {
        super(ErrorCode.FONT_DISPLAY_NAME_DUPLICATED.getMessage(), ErrorCode.FONT_DISPLAY_NAME_DUPLICATED.getCode());
    }
}
