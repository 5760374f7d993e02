package com.dornemex.bos.qing.data.domain.macro.sql.handler;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.data.domain.macro.IMacroExecutor;
import com.dornemex.bos.qing.data.domain.macro.RuntimeMacroRegister;
import com.dornemex.bos.qing.data.exception.AbstractMacroException;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts the macro values left in the SQL in as quoted literals: '$uid' becomes 'a','b', or NULL when the
 * macro has no value.
 */
public class UnhandledMacroHandler {

    public String handleSQL(String sql, QingContext qingContext) throws AbstractMacroException {
        IMacroExecutor macroExecutor = RuntimeMacroRegister.getMacroExecutor();
        for (String macroKey : macroExecutor.getMacroKeys(sql)) {
            List<String> literals = new ArrayList<String>();
            for (Object value : macroExecutor.getMacroValues(macroKey, qingContext)) {
                literals.add(value == null ? "NULL" : "'" + value.toString().replace("'", "''") + "'");
            }
            sql = sql.replace(macroKey, literals.isEmpty() ? "NULL" : String.join(",", literals));
        }
        return sql;
    }
}
