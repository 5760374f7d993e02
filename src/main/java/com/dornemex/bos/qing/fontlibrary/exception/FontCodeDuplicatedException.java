/*
 * Reports that a font code already exists, a narrower case of FontDuplicatedException, and its
 * no-arg and cause-wrapping constructors both use the FONT_NAME_DUPLICATED code and message.
 */
package com.dornemex.bos.qing.fontlibrary.exception;

public class FontCodeDuplicatedException extends FontDuplicatedException {
    
    public FontCodeDuplicatedException(String message, int errorCode) {
        super(message, errorCode);
    }

    public FontCodeDuplicatedException(Throwable e) {
        super(ErrorCode.FONT_NAME_DUPLICATED.getMessage(),
                e, ErrorCode.FONT_NAME_DUPLICATED.getCode());
    }

    public FontCodeDuplicatedException() {
        super(ErrorCode.FONT_NAME_DUPLICATED.getMessage(), ErrorCode.FONT_NAME_DUPLICATED.getCode());
    }

}
