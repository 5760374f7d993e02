/*
 * Lists four reference handler kinds as plain constants without fields.
 */
package com.dornemex.bos.qing.workbench.model;

public enum RefHandlerType {
	dashboard,
	qing,
	rpt,
	metric
	
}
