/*
 * Reports a failure reading a temporary file, where the cause-wrapping form adds the
 * READ_DYNAMIC_TEMP_FILE_ERROR code and message and the other accepts both explicitly.
 */
package com.dornemex.bos.qing.fontlibrary.exception;

public class ReadDynamicFileException extends FontLibException{

    public ReadDynamicFileException(Throwable e){
        super(ErrorCode.READ_DYNAMIC_TEMP_FILE_ERROR.getMessage(),
                e, ErrorCode.READ_DYNAMIC_TEMP_FILE_ERROR.getCode());
    }

    public ReadDynamicFileException(String message, int errorCode) {
        super(message, errorCode);
    }
}
