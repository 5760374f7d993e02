/*
 * Refuses a duplicate connection name, with error code 2014000 plus 2, that is 2014002.
 */
package com.dornemex.bos.qing.dbmanage.exception;

public class DBDuplicateNameException extends DBManageException {
    private static final long serialVersionUID = 1L;

    public DBDuplicateNameException() {
        super("duplicate connection name", 2);
    }
}
