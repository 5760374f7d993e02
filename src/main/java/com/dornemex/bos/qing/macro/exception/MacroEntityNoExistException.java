/*
 * Exception whose only constructor fixes its error code to ErrorCode.MACRO_ENTITY_NO_EXIST.
 */
package com.dornemex.bos.qing.macro.exception;

public class MacroEntityNoExistException extends QingMacroException {

    private static final long serialVersionUID = 3087086057173267289L;

    public MacroEntityNoExistException() {
        super(ErrorCode.MACRO_ENTITY_NO_EXIST);
    }

}
