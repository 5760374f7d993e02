/*
 * Wraps the cause of a preview failure and tags it with modeler code 3101018, which is the base
 * 3101000 plus 18.
 */
package com.dornemex.bos.qing.data.exception.modeler;

import com.dornemex.bos.qing.data.exception.AbstractSourceException;

//数据准备预览错误(3101018)
public class DppPreviewException extends AbstractSourceException {
    private static final long serialVersionUID = 6871255115593816483L;

    public DppPreviewException(Throwable throwable) {
        super(throwable, ErrorCode.DPP_PREVIEW_EXCEPTION);
    }
}
