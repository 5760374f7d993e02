/*
 * Base exception for hand-over failures that hands an integer error code to the shared system
 * exception; subclasses fix their code through the protected constructors.
 */
package com.dornemex.bos.qing.handover.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingSystemException;

/**
 *
 * 传递交接产生的异常
 *
 */
public class HandOverException extends AbstractQingSystemException{

	private static final long serialVersionUID = 1337320789541066828L;
	protected HandOverException(String message, Throwable e, int errorCode) {
		super(message, e, errorCode);
	}

	protected HandOverException(Throwable e, int errorCode) {
		super(e, errorCode);
	}

	protected HandOverException(String message, int errorCode) {
		super(message, errorCode);
	}

	/**
	 * Public constructors let callers outside the package raise one by code alone.
	 */
	public HandOverException(int errorCode) {
		super(errorCode);
	}
	
	/**
	 * Callers that pass only a cause or only a message get the generic HAND_OVER code, 9199000.
	 */
	public HandOverException(Throwable e) {
		super(e, ErrorCode.HAND_OVER);
	}

	public HandOverException(String message) {
		super(message, ErrorCode.HAND_OVER);
	}
}
