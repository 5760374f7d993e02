/*
 * Signals that a data-preparation model could not be found, wrapping the cause under modeler code
 * 3101022 (3101000 plus 22).
 */
package com.dornemex.bos.qing.data.exception.modeler;

import com.dornemex.bos.qing.data.exception.AbstractSourceException;

public class DppNoFindModelException extends AbstractSourceException {
    private static final long serialVersionUID = -2085346150624695881L;

    public DppNoFindModelException(Throwable throwable) {
        super(throwable, ErrorCode.DPP_NO_FIND_MODEL_EXCEPTION);
    }
}
