/*
 * Reports a failure while reading super-query data under code 3201001, and can carry an owner name
 * that is also used as the message.
 */
package com.dornemex.bos.qing.data.exception.superquery;

import com.dornemex.bos.qing.data.exception.AbstractSourceException;

//数据准备读取超级查询数据错误(3201001)
public class SuperQueryExecuteException extends AbstractSourceException {
	private static final long serialVersionUID = 781111535245283460L;

	private String ownerName;

	public SuperQueryExecuteException(String ownerName) {
		super(ErrorCode.SQ_EXECUTE_EXCEPTION);
		this.ownerName = ownerName;
	}

	public SuperQueryExecuteException(Throwable throwable) {
		super(throwable, ErrorCode.SQ_EXECUTE_EXCEPTION);
	}

	public SuperQueryExecuteException(Throwable throwable, String ownerName) {
		super(throwable, ErrorCode.SQ_EXECUTE_EXCEPTION);
		this.ownerName = ownerName;
	}

	public String getOwnerName() {
		return ownerName;
	}

	/**
	 * Overrides the Throwable message with ownerName alone, so the cause-only constructor gives a
	 * null message even when the cause has text.
	 */
	public String getMessage(){
		return ownerName;
	}
}
