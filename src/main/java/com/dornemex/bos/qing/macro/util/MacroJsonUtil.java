/*
 * Turns a macro's JSON text into the Macro subclass selected by its MacroType, SQLMacro for SQL
 * and EntityMacro for ENTITY, and leaves the parsing itself to SourceFactory.
 */
package com.dornemex.bos.qing.macro.util;

import com.dornemex.bos.qing.data.util.SourceFactory;
import com.dornemex.bos.qing.macro.exception.QingMacroException;
import com.dornemex.bos.qing.macro.model.MacroType;
import com.dornemex.bos.qing.macro.model.vo.EntityMacro;
import com.dornemex.bos.qing.macro.model.vo.Macro;
import com.dornemex.bos.qing.macro.model.vo.SQLMacro;

public class MacroJsonUtil {

    public static Macro decodeFromJson(String json, MacroType type) throws QingMacroException {
        Class<? extends Macro> clazz = null;
        switch (type) {
            case SQL: {
                clazz = SQLMacro.class;
                break;
            }
            case ENTITY:{
            	clazz = EntityMacro.class;
            	break;
            }
            // Any other MacroType constant raises QingMacroException before any parsing. A null
            // type fails earlier with NullPointerException, because switching on a null enum does.
            default:
                throw new QingMacroException("unknown macro type");
        }
        return SourceFactory.decodeFromJson(json, clazz);
    }
}
