package com.dornemex.bos.qing.data.exception.macro;

/**
 * Offsets 1 to 9 for macro exceptions, each added to 2013000 by AbstractMacroException. The db
 * package has its own class with the same name, ErrorCode, and each exception uses the one in its
 * own package.
 */
public class ErrorCode {
    public final static int EXE_ERROR = 1;
    public final static int MACRO_NOT_FOUND = 2;
    public final static int MACRO_NOT_AUTH = 3;
    public final static int MACRO_DB_UNSET = 4;
    public final static int MACRO_SUPER_QUERY_NO_PERM = 5;
    public final static int MACRO_NO_FOUND_ENTITY = 6;
    public final static int DB_CENTER_NO_APP = 7;
    public final static int DB_CENTER_APP_CLOUD_DISABLED = 8;
    public final static int DB_CENTER_APP_DISABLED = 9;
}
