package com.dornemex.bos.qing.data.exception.db;

/**
 * Package-private code offsets for the exceptions in this package. The macro exceptions here add
 * them to 2013000; the other exceptions hand them to AbstractDBConnectException.
 */
class ErrorCode {
    public static final int CONNECT_OPEN = 101;//连接异常
    public static final int CONNECT_LOAD_DRIVER = 102;
    public static final int FILE_NOT_FOUND = 103;
    public static final int DB_FORBIDDEN = 104;
    public static final int DB_NSUPPORT_JDK_VERSION = 105;
    public static final int DB_CENTER_NO_PERMISSION = 106;
    public static final int DB_CENTER_OWNER_NO_PERMISSION = 107;
    public static final int DB_TABLE_NOT_EXIST = 108;
    public static final int SUPER_QUERY_NO_SCHEMA_PERM = 109;
    public static final int SUPER_QUERY_MISS_TABLE = 110;
    public static final int SUPER_QUERY_MISS_PHYSICAL_TABLE = 111;
    public static final int SUPER_QUERY_NOT_DEPLOY = 112;

    /**
     * The 500 range covers result-set and stored-procedure problems, apart from the connection and
     * permission codes in the 100s.
     */
    public static final int DB_NOT_FOUND_RESULTSET = 501;
    public static final int DB_STOREDPROCEDURENAME_REPEAT = 502;
    public static final int DB_STOREDPROCEDURE_NOT_SUPPORT = 503;

    public final static int EXCUSE = 200;// 查询异常
    public final static int UNSUPPORT_DB = 300;// 不支持的数据库
    public final static int TRANSLATE = 400;// 转换错误
    public final static int KSQL_NOT_SUPPORT = 401;// 不支持KSQL
    /**
     * Shared by DBSQLMacroConnNoExistException and DBSQLMacroExecuteException, giving a final code
     * of 2013601.
     */
    public final static int MACRO_VAL_NO_WORK = 601;// 宏变量不可用

}
