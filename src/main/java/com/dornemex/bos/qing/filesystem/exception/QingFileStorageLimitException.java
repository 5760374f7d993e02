package com.dornemex.bos.qing.filesystem.exception;

import java.io.IOException;

/**
 * The file store has no room left for a file being written.
 */
public class QingFileStorageLimitException extends IOException {

    private static final long serialVersionUID = 1L;

    public QingFileStorageLimitException() {
        super();
    }
}
