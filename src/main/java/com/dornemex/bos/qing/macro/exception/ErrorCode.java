/*
 * Numeric error codes for macro failures, each the shared MACRO base plus a small offset, so they
 * all fall in one block. Exceptions in this package pass these values to QingMacroException.
 */
package com.dornemex.bos.qing.macro.exception;

public class ErrorCode {

    /**
     * Base of the block; every code below is MACRO plus an offset, e.g. MACRO_NOT_FOUND is 1200000
     * + 3 = 1200003.
     */
    public static final int MACRO = 1200000;

    public static final int MACRO_DUPLICATE_NAME = MACRO + 1;

    public static final int MACRO_EXECUTE_FAILED = MACRO + 2;

    public static final int MACRO_NOT_FOUND = MACRO + 3;

    public static final int MACRO_NO_AUTH = MACRO + 4;

    public static final int MACRO_DUPLICATE_UID = MACRO + 5;

    public static final int SHARED_MACRO_DUPLICATE_UID = MACRO + 6;

    public static final int SHARED_MACRO_DUPLICATE_NAME = MACRO + 7;
 
    public static final int MACRO_DB_UNSET = MACRO + 8;

    public static final int NO_MACRO_MANAGE_PERM = MACRO + 9;
    
    public static final int MACRO_DB_NO_EXIST = MACRO + 10;
    
    public static final int MACRO_NO_DB_CENTER_PERM = MACRO + 11;
    
    public static final int MACRO_NO_PUBLIC_DB_PERM = MACRO + 12;
    
    public static final int MACRO_NO_SUPER_QUERY_PERM = MACRO + 12;
    
    public static final int MACRO_NO_ENTITY_PERM = MACRO + 13;
    
    public static final int MACRO_ENTITY_NO_EXIST = MACRO + 14;

    public static final int MACRO_DB_CENTER_NO_APP_METADATA = MACRO + 15;

    public static final int MACRO_DB_CENTER_APP_CLOUD_DISABLED = MACRO + 16;

    public static final int MACRO_DB_CENTER_APP_DISABLED = MACRO + 17;

    public static final int MACRO_DB_CENTER_NO_APP = MACRO + 18;

    /**
     * Highest offset in use, giving 1200019; a new code would take the next offset.
     */
    public static final int MACRO_REJECT_EXECUTE = MACRO + 19;

}
