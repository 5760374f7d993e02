/*
 * Reports a missing saved connection, with error code 2014000 plus 3, that is 2014003.
 */
package com.dornemex.bos.qing.dbmanage.exception;

public class DBInfoNotFoundException extends DBManageException {
    private static final long serialVersionUID = 1L;

    public DBInfoNotFoundException() {
        super("connection not found", 3);
    }
}
