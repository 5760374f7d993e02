/*
 * Mutable bean for one card group: its id, display name and owning user id, each read and written
 * through plain accessors with no checks.
 */
package com.dornemex.bos.qing.publish.target.card.model;

/**
 * 卡片分组（T_QING_PUBLISH_GROUP）
 */
public class CardGroupPO {

	private String fId;
	private String name;
	private String userId;

	public String getfId() {
		return fId;
	}

	public void setfId(String fId) {
		this.fId = fId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
