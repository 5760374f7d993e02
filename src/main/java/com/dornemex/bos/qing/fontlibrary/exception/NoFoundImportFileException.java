/*
 * Raised when an import file cannot be found, carrying the NO_FOUND_IMPORT_FILE code and message.
 */
package com.dornemex.bos.qing.fontlibrary.exception;

public class NoFoundImportFileException extends FontLibException {

    public NoFoundImportFileException() {
        super(ErrorCode.NO_FOUND_IMPORT_FILE.getMessage(), ErrorCode.NO_FOUND_IMPORT_FILE.getCode());
    }
}
