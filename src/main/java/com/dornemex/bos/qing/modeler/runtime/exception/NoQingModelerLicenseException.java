/*
 * Exception that takes no arguments and hands ErrorCode.NO_QING_MODELER_LICENSE, value 21000008,
 * to its integrated-exception base class.
 */
package com.dornemex.bos.qing.modeler.runtime.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;

/**
 * Description: 无建模许可异常
 */
public class NoQingModelerLicenseException extends AbstractQingIntegratedException {
    public NoQingModelerLicenseException() {
        super(ErrorCode.NO_QING_MODELER_LICENSE);
    }
}
