/*
 * Uses the same code as DBSQLMacroConnNoExistException, 601 offset to 2013601, so callers tell the
 * two apart only by type. A macro id, when given, becomes the message.
 */
package com.dornemex.bos.qing.data.exception.db;

import com.dornemex.bos.qing.data.exception.AbstractMacroException;

public class DBSQLMacroExecuteException extends AbstractMacroException {

    protected DBSQLMacroExecuteException(String message, int errorCode) {
        super(message, errorCode);
    }

    public DBSQLMacroExecuteException() {
        super(ErrorCode.MACRO_VAL_NO_WORK);
    }

    public DBSQLMacroExecuteException(String macroId) {
        super(macroId, ErrorCode.MACRO_VAL_NO_WORK);
    }

}
