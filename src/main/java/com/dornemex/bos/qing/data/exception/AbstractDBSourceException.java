/*
 * Base for database-source failures, carrying the error code it is given; parseSQLException maps a
 * SQLException back into this hierarchy.
 */
package com.dornemex.bos.qing.data.exception;

import com.dornemex.bos.qing.data.exception.db.DBExcuseException;

import java.sql.SQLException;

public class AbstractDBSourceException extends AbstractSourceException {
    private static final long serialVersionUID = -3580447126302618443L;

    public AbstractDBSourceException(int errorCode) {
        super(errorCode);
    }

    public AbstractDBSourceException(Throwable cause, int errorCode) {
        super(cause, errorCode);
    }

    public AbstractDBSourceException(String message, int errorCode) {
        super(message, errorCode);
    }

    public AbstractDBSourceException(String message, Throwable cause, int errorCode) {
        super(message, cause, errorCode);
    }

    /**
     * A data-source exception carried as the cause (DBQueryRunner wraps connection failures so) is
     * handed back; any other SQLException becomes a DBExcuseException.
     */
    public static AbstractDBSourceException parseSQLException(SQLException e) {
        // Only the direct cause is checked: a source exception nested deeper, or no cause, yields
        // a DBExcuseException with code 2012000 plus ErrorCode.EXCUSE and the SQLException as its
        // cause.
        if (e.getCause() instanceof AbstractDBSourceException) {
            return (AbstractDBSourceException) e.getCause();
        }
        return new DBExcuseException(e);
    }
}
