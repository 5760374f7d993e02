/*
 * Wraps the cause when a physical table is missing during super-query reads, tagged with code
 * 3201005 (3201000 plus 5).
 */
package com.dornemex.bos.qing.data.exception.superquery;

import com.dornemex.bos.qing.data.exception.AbstractSourceException;

//物理表不存在(3201005)
public class SuperQueryNoPhysicalTableException extends AbstractSourceException {
    private static final long serialVersionUID = -1030829541338875129L;

    public SuperQueryNoPhysicalTableException(Throwable throwable) {
        super(throwable, ErrorCode.SQ_MISS_PHYSICAL_TABLE_EXCEPTION);
    }
}
