/*
 * Error codes of the message center, each an offset added to the 9200000 prefix; for example,
 * PARAM_ERROR is 9210001.
 */
package com.dornemex.bos.qing.message.exception;

class ErrorCode {
    //消息中心错误码前缀
    private static final int PREFIX = 9200000;

    public static final int DELETE_NO_AUTH = PREFIX + 10000; //无权删除该消息

    public static final int PARAM_ERROR = PREFIX + 10000 + 1; //参数错误

    public static final int DECRYPT_ERROR = PREFIX + 10000 + 2; //同步数据解密失败

    public static final int MESSAGE = PREFIX + 99000; //消息中心通用错误码
}
