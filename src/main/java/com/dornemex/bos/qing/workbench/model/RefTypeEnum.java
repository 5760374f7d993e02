package com.dornemex.bos.qing.workbench.model;

public enum RefTypeEnum {
	card, // 卡片
	subject, // 分析主题
	card_dsb, // 仪表板卡片
	
	/**
	 * for QingCenter
	 */
	qingcenter_qing, // 轻分析
	qingcenter_rpt, // 报表
	qingcenter_dsb, // 仪表板
	
	/**
	 * for AppMenu
	 */
	appmenu_qing, // 轻分析
	appmenu_rpt, // 报表
	appmenu_dsb, // 仪表板

	/**
	 * for Metric Library
	 */
	metric_library; // 指标库
	
	public String toPersistence() {
		return this.name();
	}
	
	/**
	 * The stored text must match a constant name exactly, case included, or valueOf throws
	 * IllegalArgumentException.
	 */
	public static RefTypeEnum fromPersistence(String value) {
		return RefTypeEnum.valueOf(value);
	}
	
}
