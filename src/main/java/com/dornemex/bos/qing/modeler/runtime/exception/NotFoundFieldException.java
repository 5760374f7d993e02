/*
 * Exception that takes no arguments and passes ErrorCode.NOT_FOUND_FIELD_EXCEPTION (21000007) to
 * the integrated-exception base; that code is its only state.
 */
package com.dornemex.bos.qing.modeler.runtime.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;

/**
 * Description: 找不到维度或指标字段异常
 */
public class NotFoundFieldException extends AbstractQingIntegratedException {
    public NotFoundFieldException() {
        super(ErrorCode.NOT_FOUND_FIELD_EXCEPTION);
    }
}
