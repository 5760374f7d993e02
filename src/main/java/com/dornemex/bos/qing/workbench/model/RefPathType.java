/*
 * Places a reference can point into, each with a fixed numeric code; persistence stores the
 * constant name, not the code.
 */
package com.dornemex.bos.qing.workbench.model;

public enum RefPathType {

	/**
	 * 应用菜单
	 */
	appMenu(1),
	/**
	 * 卡片库
	 */
	cardLibrary(2),
	/**
	 * 轻分析中心
	 */
	qingCenter(3),
	/**
	 * 指标库
	 */
	metricLibrary(4),
	/**
	 * 工作台
	 */
	workbench(5);
	
	private int code;

	RefPathType(int code) {
		this.code = code;
	}

	public String toPersistence() {
		return this.name();
	}

	public int getCode() {
		return code;
	}

	/**
	 * valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
	 * null.
	 */
	public static RefPathType fromPersistence(String value) {
		return RefPathType.valueOf(value);
	}
	
	/**
	 * Scans the constants in order, so fromCode(5) gives workbench while an unknown code such as 6
	 * gives null.
	 */
	public static RefPathType fromCode(int code) {
		for(RefPathType refPathType:RefPathType.values()) {
			if(refPathType.code == code)
				return refPathType;
		}
		return null;
	}

}
