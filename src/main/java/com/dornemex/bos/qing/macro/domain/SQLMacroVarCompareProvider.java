/*
 * Answers, for a macro uid, whether the macro is multi-valued and what its values are. It loads
 * the common macro record through MacroCommonDomain and, for values, asks the type-specific domain
 * for the first column. Subclasses supply only the database executor, and each call builds its own
 * MacroCommonDomain from it and the passed context.
 */
package com.dornemex.bos.qing.macro.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.data.domain.macro.IMacroVarProvider;
import com.dornemex.bos.qing.data.exception.AbstractMacroException;
import com.dornemex.bos.qing.data.exception.macro.MacroExecuteException;
import com.dornemex.bos.qing.macro.exception.MacroNotFoundException;
import com.dornemex.bos.qing.macro.model.vo.Macro;
import com.dornemex.bos.qing.macro.model.vo.MacroValue;
import com.dornemex.bos.qing.macro.util.MacroFormatHelper;
import com.dornemex.bos.qing.util.LogUtil;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public abstract class SQLMacroVarCompareProvider implements IMacroVarProvider {
    
    protected abstract IDBExcuter getDbExcuter();

    /**
     * An unknown macro counts as multi-valued. A lookup failure is logged and returns false.
     * Unlike getMacroValue, the uid is used as given, with no shared prefix removed.
     */
    @Override
    public boolean isMultiValue(String uidInBox, QingContext qingContext) {
        MacroCommonDomain macroCommonDomain = new MacroCommonDomain(getDbExcuter(), qingContext);
        String macroUid = uidInBox;
        try {
            Macro macro = null;
            macro = macroCommonDomain.loadCommonMacroByUid(macroUid);
            if (macro == null) {
                return true;
            }
            return macro.isMultiValued();
        } catch (AbstractQingIntegratedException e) {
            LogUtil.error("get qing macro info failed when filter", e);
        } catch (SQLException e) {
            LogUtil.error("get qing macro info failed when filter", e);
        }
        return false;
    }

    @Override
    public Set<Object> getMacroValue(String uidInBox, QingContext qingContext) throws AbstractMacroException {
        MacroCommonDomain macroCommonDomain = new MacroCommonDomain(getDbExcuter(), qingContext);
        boolean sysSharedFormat = MacroFormatHelper.isSysSharedUidFormat(uidInBox);
        String macroUid = uidInBox;
        // A uid in the system-shared format has its shared prefix removed before the lookup.
        if(sysSharedFormat) {
            macroUid = MacroFormatHelper.removeSharedUidPrefix(uidInBox);
        }
        Macro macro = null;
        try {
            macro = macroCommonDomain.loadCommonMacroByUid(macroUid);
            if (macro == null) {
                throw new MacroNotFoundException();
            }
            // No transaction manager is passed, so the type domain is built with null for it.
            AbstractMacroDomain macroDomain = MacroDomainRegister.getMacroDomain(macro.getType(), getDbExcuter(), null, qingContext);
            MacroValue macroValue = macroDomain.getMacroFirstFieldValue(macro.getFid(), -1);
            // Only the first column's values are returned, as a set, so duplicates collapse. A
            // non-collection value there fails the cast and is wrapped by the catch-all below.
            if(macroValue != null && macroValue.getColumnValues() != null && macroValue.getColumnValues().get(0) != null) {
                return new HashSet<Object>((Collection<?>) macroValue.getColumnValues().get(0));
            }
            
        } catch (MacroNotFoundException e) {
            // 宏不存在也视为异常
            throw new com.dornemex.bos.qing.data.exception.macro.MacroNotFoundException(macroUid);
        } catch (Exception e) {
            throw new MacroExecuteException(e);
        }
        // Reached when the macro exists but yields no first-column values, giving an empty set.
        return new HashSet<Object>();
    }

}
