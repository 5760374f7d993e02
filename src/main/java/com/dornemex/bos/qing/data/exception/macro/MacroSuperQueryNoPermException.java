/*
 * Has only a macro-name constructor: the name becomes the message, and offset 5 gives code
 * 2013005.
 */
package com.dornemex.bos.qing.data.exception.macro;

import com.dornemex.bos.qing.data.exception.AbstractMacroException;

public class MacroSuperQueryNoPermException extends AbstractMacroException {

    private static final long serialVersionUID = -6887783982438221264L;

    public MacroSuperQueryNoPermException(String macroName) {
        super(macroName, ErrorCode.MACRO_SUPER_QUERY_NO_PERM);
    }

}
