/*
 * Mutable bean holding the criteria for loading group folders: user id, preset flag, system id,
 * and whether groups are arranged by publisher or by directory. Fields stay null or false until
 * set.
 */
package com.dornemex.bos.qing.workbench.model;

/**
 * @description 根据该实体过滤器，加载对应的分组文件夹
 */
public class GroupEntityFilter {
	private String userId;

	private boolean isPreset;

	private String systemId;

	private DirectoryGroupType dirGroupLevel;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean isPreset() {
		return isPreset;
	}

	public void setPreset(boolean isPreset) {
		this.isPreset = isPreset;
	}

	public String getSystemId() {
		return systemId;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	public DirectoryGroupType getDirGroupLevel() {
		return dirGroupLevel;
	}

	public void setDirGroupLevel(DirectoryGroupType dirGroupLevel) {
		this.dirGroupLevel = dirGroupLevel;
	}

	/**
	 * Chooses the grouping level, and a filter where it was never set holds null.
	 */
	public enum DirectoryGroupType {
		by_publisher,
		by_directory
	}

}
