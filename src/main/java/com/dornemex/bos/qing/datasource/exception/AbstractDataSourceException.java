/*
 * Base for data source access failures, passing a message and numeric error code up to
 * AbstractQingException.
 */
package com.dornemex.bos.qing.datasource.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingException;

/**
 * 数据源访问异常的基类
 */
public abstract class AbstractDataSourceException extends AbstractQingException {

    private static final long serialVersionUID = 1L;

    protected AbstractDataSourceException(String message, int errorCode) {
        super(message, errorCode);
    }
}
