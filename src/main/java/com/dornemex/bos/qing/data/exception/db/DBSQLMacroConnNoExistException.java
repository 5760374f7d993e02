/*
 * Macro exception with code 601, which AbstractMacroException turns into 2013601; the
 * single-string constructor passes the macro id as the message.
 */
package com.dornemex.bos.qing.data.exception.db;

import com.dornemex.bos.qing.data.exception.AbstractMacroException;

public class DBSQLMacroConnNoExistException extends AbstractMacroException {

    protected DBSQLMacroConnNoExistException(String message, int errorCode) {
        super(message, errorCode);
    }

    public DBSQLMacroConnNoExistException() {
        super(ErrorCode.MACRO_VAL_NO_WORK);
    }

    public DBSQLMacroConnNoExistException(String macroId) {
        super(macroId, ErrorCode.MACRO_VAL_NO_WORK);
    }

}
