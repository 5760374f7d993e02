/*
 * Carries modeler code 3101021 (3101000 plus 21) and no cause, through the superclass constructor
 * that takes only a code.
 */
package com.dornemex.bos.qing.data.exception.modeler;

import com.dornemex.bos.qing.data.exception.AbstractSourceException;

//数据准备许可过期(3101021)
public class DppNoLicenseException extends AbstractSourceException {
    private static final long serialVersionUID = 7237828858432709590L;

    public DppNoLicenseException() {
        super(ErrorCode.DPP_OWNER_NO_LICENSE_EXCEPTION);
    }
}
