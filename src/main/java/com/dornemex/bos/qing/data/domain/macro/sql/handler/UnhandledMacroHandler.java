package com.dornemex.bos.qing.data.domain.macro.sql.handler;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.data.domain.macro.IMacroExecutor;
import com.dornemex.bos.qing.data.domain.macro.RuntimeMacroRegister;
import com.dornemex.bos.qing.data.exception.AbstractMacroException;

/**
 * Replaces each macro token left in the SQL with its values as quoted literals, comma separated,
 * or NULL when it has none. For example '$dept' with values a and b becomes 'a','b'.
 */
public class UnhandledMacroHandler {

    public String handleSQL(String sql, QingContext qingContext) throws AbstractMacroException {
        IMacroExecutor executor = RuntimeMacroRegister.getMacroExecutor();
        for (String key : executor.getMacroKeys(sql)) {
            StringBuilder literals = new StringBuilder();
            for (Object value : executor.getMacroValues(key, qingContext)) {
                literals.append(literals.length() == 0 ? "" : ",").append('\'')
                        .append(String.valueOf(value).replace("'", "''")).append('\'');
            }
            sql = sql.replace(key, literals.length() == 0 ? "NULL" : literals.toString());
        }
        return sql;
    }
}
