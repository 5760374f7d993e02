/*
 * Wraps a cause under code 3201002 and optionally keeps a schema name for callers to read; the
 * name stays null when the cause-only constructor is used.
 */
package com.dornemex.bos.qing.data.exception.superquery;

import com.dornemex.bos.qing.data.exception.AbstractSourceException;

// 超级查询查询数据时物理表缺失异常(3201002)
public class SuperQueryTableNotFoundException extends AbstractSourceException {
	private static final long serialVersionUID = 8515660817909283224L;

	private String schemaName;

	public SuperQueryTableNotFoundException(Throwable throwable) {
		super(throwable, ErrorCode.SQ_MISS_TABLE_EXCEPTION);
	}

	public SuperQueryTableNotFoundException(Throwable throwable, String schemaName) {
		super(throwable, ErrorCode.SQ_MISS_TABLE_EXCEPTION);
		this.schemaName = schemaName;
	}

	public String getSchemaName() {
		return schemaName;
	}
}
