package com.dornemex.bos.qing.data.domain.macro;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.data.exception.AbstractMacroException;

import java.util.Set;

/**
 * Gives filters the values of a macro named by its uid.
 */
public interface IMacroVarProvider {

    boolean isMultiValue(String uidInBox, QingContext qingContext);

    Set<Object> getMacroValue(String uidInBox, QingContext qingContext) throws AbstractMacroException;
}
