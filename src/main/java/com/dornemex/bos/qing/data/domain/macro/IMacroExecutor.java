/*
 * Defines operations on macro text in field values: detecting whether a value is a macro call,
 * resolving it to values or keys, and checking permission on macro values for a context.
 */
package com.dornemex.bos.qing.data.domain.macro;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.data.exception.AbstractMacroException;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.macro.exception.QingMacroException;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

public interface IMacroExecutor {
    
    /**
     * 字段值是否已是宏调用状态
     */
    boolean containsMacro(String macroText);

    /**
     * Values are resolved using the supplied context; resolution failures are reported as
     * AbstractMacroException.
     */
    Set<Object> getMacroValues(String macroText, QingContext qingContext) throws AbstractMacroException;
    
    /**
     * Returns the macro keys found in the text rather than their resolved values.
     */
    Set<String> getMacroKeys(String macroText)  throws AbstractMacroException;

    /**
     * The declared data-access, parsing and macro exceptions must all be handled or propagated by
     * callers.
     */
    void checkMacroValsPermission(QingContext qingContext, List<String> macroValList) throws AbstractQingIntegratedException, SQLException, ModelParseException, IOException, XmlParsingException, AbstractMacroException, QingMacroException;
}
