/*
 * Signals a failure to acquire the font library lock, with or without a cause, and both
 * constructors use the FAILED_REQUIRE_LOCK code and message.
 */
package com.dornemex.bos.qing.fontlibrary.exception;

/**
 * 
 * 获取字体库锁失败
 *
 */
public class RequireLockException extends FontLibException {

    public RequireLockException(Throwable e) {
        super(ErrorCode.FAILED_REQUIRE_LOCK.getMessage(),
                e,
                ErrorCode.FAILED_REQUIRE_LOCK.getCode());
    }

    public RequireLockException() {
        super(ErrorCode.FAILED_REQUIRE_LOCK.getMessage(),
                ErrorCode.FAILED_REQUIRE_LOCK.getCode());
    }

}
