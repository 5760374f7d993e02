/*
 * Exception whose only constructor always sets error code MACRO_NO_ENTITY_PERM.
 */
package com.dornemex.bos.qing.macro.exception;

public class MacroNoEntityPerm extends QingMacroException {

    private static final long serialVersionUID = -7513088201649077299L;

    public MacroNoEntityPerm() {
        super(ErrorCode.MACRO_NO_ENTITY_PERM);
    }
    
}
