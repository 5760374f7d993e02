/*
 * Package-private error codes, visible only to the exception classes beside it.
 */
package com.dornemex.bos.qing.publish.target.analysiscenter.exception;

/**
 * 分析中心错误码
 */
class ErrorCode {
    private static final int PREFIX = 2302000;

    //分析中心通用错误码
    public static final int ANALYSIS_CENTER = 2398000;
    //同级目录重名
    public static final int FOLDER_NAME_DUPLICATE = PREFIX + 1;
    //目录下存在发布，不能删除
    public static final int FOLDER_NOT_EMPTY = PREFIX + 2;
}
