/*
 * Holds one card's stored details as three strings read and written through plain accessors, with
 * nothing checked and every field null until set.
 */
package com.dornemex.bos.qing.publish.target.card.model;

/**
 * 卡片发布信息（T_QING_PUBLISH_CARDINFO）；id 为发布的 id
 */
public class CardPO {

	private String id;
	private String imagePath;
	private String cardDesc;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getCardDesc() {
		return cardDesc;
	}

	public void setCardDesc(String cardDesc) {
		this.cardDesc = cardDesc;
	}
}
