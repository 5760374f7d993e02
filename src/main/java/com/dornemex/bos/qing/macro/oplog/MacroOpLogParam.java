/*
 * Defines the parameter templates for operation-log text, each backed by a MultiLangEnumBridge
 * whose getMLS result getValue returns.
 */
package com.dornemex.bos.qing.macro.oplog;

import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.common.i18n.model.MultiLangEnumBridge;

/**
 * 日志参数描述枚举
 *
 */
public enum MacroOpLogParam {
	/**
	 * SINGLE_PARAM holds one $param placeholder, while MULTI_PARAM and RENAME_PARAM hold two each.
	 */
	SINGLE_PARAM(new MultiLangEnumBridge("singleParam", "“$param”", Messages.ProjectName.QING_BIZ_COMMON)), // “$param” 
	MULTI_PARAM(new MultiLangEnumBridge("multiParam", "“$param”等$param项", Messages.ProjectName.QING_BIZ_COMMON)), // “$param”等$param项
    RENAME_PARAM(new MultiLangEnumBridge("renameParam", "“$param”名称为“$param”", Messages.ProjectName.QING_BIZ_COMMON)); //“$param”名称为“$param”
	
	private MultiLangEnumBridge value;
	
	private MacroOpLogParam(MultiLangEnumBridge multiLangEnumBridge) {
		this.value = multiLangEnumBridge;
	}
	
	public String getValue(){
		return this.value.getMLS();
	}
}
