/*
 * Names the scene a macro operation log belongs to; its single constant MACRO returns its bridge's
 * getMLS text from getValue.
 */
package com.dornemex.bos.qing.macro.oplog;

import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.common.i18n.model.MultiLangEnumBridge;

/**
 * 宏操作落日志的场景枚举
 * 
 *
 */
public enum MacroOpLogScene {
	
	MACRO(new MultiLangEnumBridge("macro","宏定义", Messages.ProjectName.QING_BIZ_COMMON)); // 宏定义
	
	private MultiLangEnumBridge value;
	
	private MacroOpLogScene(MultiLangEnumBridge multiLangEnumBridge) {
		this.value = multiLangEnumBridge;
	}
	
	public String getValue(){
		return this.value.getMLS();
	}
	
}
