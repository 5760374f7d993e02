/*
 * Wraps a cause under code 3201006 and can carry a schema name that callers read back through the
 * getter; the name stays null when the cause-only constructor is used.
 */
package com.dornemex.bos.qing.data.exception.superquery;

import com.dornemex.bos.qing.data.exception.AbstractSourceException;

//单据缺失表(3201006)
public class SuperQueryOwnerMissTableException extends AbstractSourceException {
	private static final long serialVersionUID = -4892192208901374665L;

	private String schemaName;

	public SuperQueryOwnerMissTableException(Throwable throwable) {
        super(throwable, ErrorCode.SQ_OWNER_MISS_TABLE_EXCEPTION);
    }

	public SuperQueryOwnerMissTableException(Throwable throwable, String schemaName) {
        super(throwable, ErrorCode.SQ_OWNER_MISS_TABLE_EXCEPTION);
		this.schemaName = schemaName;
    }

	public String getSchemaName() {
		return schemaName;
	}
}
