/*
 * Exception that takes no arguments and passes ErrorCode.NO_MODELER_EXCEPTION (21000003) to the
 * integrated-exception base class.
 */
package com.dornemex.bos.qing.modeler.runtime.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;

public class NoModelException extends AbstractQingIntegratedException {
    public NoModelException() {
        super(ErrorCode.NO_MODELER_EXCEPTION);
    }
}
