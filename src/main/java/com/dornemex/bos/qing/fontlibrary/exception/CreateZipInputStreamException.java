/*
 * Signals a failure to open a zip input stream, always carrying the CREATE_ZIP_INPUT_STREAM_ERROR
 * code and its message.
 */
package com.dornemex.bos.qing.fontlibrary.exception;

public class CreateZipInputStreamException extends FontLibException {

    public CreateZipInputStreamException() {
        super(ErrorCode.CREATE_ZIP_INPUT_STREAM_ERROR.getMessage(), ErrorCode.CREATE_ZIP_INPUT_STREAM_ERROR.getCode());
    }
}
