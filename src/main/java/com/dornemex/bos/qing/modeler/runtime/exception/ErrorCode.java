/*
 * Integer error codes for modeler runtime exceptions, each built as PREFIX plus a distinct offset
 * from 1 to 8.
 */
package com.dornemex.bos.qing.modeler.runtime.exception;

public class ErrorCode {
	/**
	 * Base shared by every code here; for example NO_FIND_MODEL_EXCEPTION is 21000000 + 2 =
	 * 21000002.
	 */
	public static final int PREFIX = 21000000;
	public static final int NO_MODELSET_PERMISSION = PREFIX + 1;
	public static final int NO_FIND_MODEL_EXCEPTION = PREFIX + 2;
	public static final int NO_MODELER_EXCEPTION = PREFIX + 3;
	public static final int DATA_SET_READ_EXCEPTION = PREFIX + 4;
	public static final int MODEL_NO_DEPLOYED_EXCEPTION = PREFIX + 5;
	public static final int MODEL_SET_DISENABLE_EXCEPTION = PREFIX + 6;
	public static final int NOT_FOUND_FIELD_EXCEPTION = PREFIX + 7;
	public static final int NO_QING_MODELER_LICENSE = PREFIX + 8;
}
