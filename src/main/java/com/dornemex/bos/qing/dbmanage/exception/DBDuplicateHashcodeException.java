package com.dornemex.bos.qing.dbmanage.exception;

/**
 * The same connection is already saved, under the name given.
 */
public class DBDuplicateHashcodeException extends DBManageException {
    private static final long serialVersionUID = 1L;

    public DBDuplicateHashcodeException(String existingName) {
        super(existingName, 1);
    }
}
