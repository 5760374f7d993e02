/*
 * Card group as handed to the front end; it has only setters, and preset stays false until
 * setPreset is called.
 */
package com.dornemex.bos.qing.publish.target.card.model;

/**
 * 卡片分组，返回给前端
 */
public class CardGroupVO {

	private String id;
	private String name;
	private boolean preset;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPreset(boolean preset) {
		this.preset = preset;
	}
}
