/*
 * Supplies the macro operation-log constant to IOpLogConstant callers, pairing a description with
 * a settable scene and parameter template; being an enum constant, its settings are shared by
 * every caller.
 */
package com.dornemex.bos.qing.macro.oplog;

import com.dornemex.bos.qing.oplog.IOpLogConstant;

/**
 * 操作日志记录枚举
 */
public enum MacroOpLog implements IOpLogConstant {
	
	EMPTY_DIR("");
	
	private String dirDesc;
	
	private MacroOpLogScene logScene;
	
	private MacroOpLogParam paramsDesc;
	
	/**
	 * 枚举构造器
	 * @param dirDesc
	 */
	private MacroOpLog(String dirDesc) {
		this.dirDesc = dirDesc;
		this.paramsDesc = MacroOpLogParam.SINGLE_PARAM;
	}
	
	/**
	 * 获取操作描述
	 */
	@Override
	public String getDirDesc() {
		return dirDesc;
	}
	
	/**
	 * 设置日志涉及对象类型
	 */
	public void setLogScene(MacroOpLogScene logScene) {
		this.logScene = logScene;
	}
	
	/**
	 * 获取日志类型
	 */
	@Override
	public String getLogScene() {
		// logScene has no default, so setLogScene must have run before this getter is used.
		return logScene.getValue();
	}
	
	/**
	 * 设置日志参数说明
	 */
	public void setParamsDesc(MacroOpLogParam paramsDesc) {
		this.paramsDesc = paramsDesc;
	}
	
	/**
	 * 获取日志参数说明
	 */
	@Override
	public String getParamsDesc() {
		return paramsDesc.getValue();
	}
}
