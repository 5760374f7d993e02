/*
 * Raised when an uploaded file is missing, with the UPLOAD_FILE_NO_EXIST code and message.
 */
package com.dornemex.bos.qing.fontlibrary.exception;

public class UploadFileNoExistException extends FontLibException {
    public UploadFileNoExistException() {
        super(ErrorCode.UPLOAD_FILE_NO_EXIST.getMessage(), ErrorCode.UPLOAD_FILE_NO_EXIST.getCode());
    }
}
