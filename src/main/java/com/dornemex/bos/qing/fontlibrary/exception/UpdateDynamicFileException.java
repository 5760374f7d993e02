/*
 * Reports a failure to update a dynamic file, where wrapping a cause fills in the
 * UPDATE_DYNAMIC_FILE_ERROR code and message and otherwise the caller supplies both.
 */
package com.dornemex.bos.qing.fontlibrary.exception;

public class UpdateDynamicFileException extends FontLibException{
    public UpdateDynamicFileException(String message, int errorCode) {
        super(message, errorCode);
    }

    public UpdateDynamicFileException(Throwable e){
        super(ErrorCode.UPDATE_DYNAMIC_FILE_ERROR.getMessage(),
                e, ErrorCode.UPDATE_DYNAMIC_FILE_ERROR.getCode());
    }
}
