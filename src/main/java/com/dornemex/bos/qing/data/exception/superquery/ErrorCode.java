/*
 * Defines the super-query error codes as base 3201000 plus offsets 1 through 7, giving 3201001 to
 * 3201007; each exception class in this package passes one of these codes to its superclass.
 */
package com.dornemex.bos.qing.data.exception.superquery;

public class ErrorCode {

    private static final int PREFIX = 3201000;
    // 从超级查询源读取数据时发生异常：{0}
    public static final int SQ_EXECUTE_EXCEPTION = PREFIX + 1;
    // 超级查询查询数据时物理表不存在异常
    public static final int SQ_MISS_TABLE_EXCEPTION = PREFIX + 2;
    // schema已删除或者没有权限
    public static final int SQ_NO_SCHEMA_PERM_EXCEPTION = PREFIX + 3;
    // 数据源没有权限
    public static final int SQ_NO_PERM_EXCEPTION = PREFIX + 4;
    // 物理表不存在
    public static final int SQ_MISS_PHYSICAL_TABLE_EXCEPTION = PREFIX + 5;
    // 单据缺失表
    public static final int SQ_OWNER_MISS_TABLE_EXCEPTION = PREFIX + 6;
    // 超级查询未部署
    public static final int SQ_NOT_DEPLOY_EXCEPTION = PREFIX + 7;
}
