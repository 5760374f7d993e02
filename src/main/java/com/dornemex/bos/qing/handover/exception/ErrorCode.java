/*
 * Integer error codes for hand-over failures, each built as an offset from one shared prefix so
 * that all of them fall in the 91xxxxx range.
 */
package com.dornemex.bos.qing.handover.exception;

class ErrorCode {
    //传递交接错误码前缀
    private static final int PREFIX = 9100000;


    /**
     * Evaluates to 9110000; the specific codes below continue from it as 9110001 to 9110005.
     */
    public static final int NO_PERMISSION = PREFIX + 10000;    //权限不足

    public static final int QING_FILE_STORAGE_LIMIT= PREFIX + 10000 + 1;        //空间容量限制

    public static final int NOT_GET_LAPP_OPEND_ID= PREFIX + 10000 + 2;        //未获取到轻应用appOpenId

    public static final int IS_IN_HAND_OVERING=PREFIX + 10000 + 3;//当前正在执行传递交接

    public static final int HAND_OVER_SOURCE_NOT_EXIST=PREFIX + 10000 + 4;//交接资源不存在

    public static final int NOTHING_TO_HAND_OVER=PREFIX + 10000 + 5;//当前用户未拥有可交接资源

    /**
     * Evaluates to 9199000 and is the code HandOverException uses when it is built from only a
     * message or only a cause.
     */
    public static final int HAND_OVER = PREFIX + 99000;            //传递交接通用错误码
}
