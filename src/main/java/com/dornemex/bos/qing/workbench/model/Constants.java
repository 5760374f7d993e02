/*
 * Shared string keys and the root group id; REFTOID has the same text as ReferenceMap's ref-to
 * key.
 */
package com.dornemex.bos.qing.workbench.model;

public class Constants {

	public static final String WIDGET_SOURCE_PATH = "widgetSourcePath";
	public static final String IS_PRESET = "isPreset";
	public static final String REFTOID = "refToId";
	public static final String ROOT_NODE_GROUP_ID = "0";

}
