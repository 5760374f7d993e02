/*
 * Adds three fields to the inherited publish fields (the card info row id, the description and the
 * image path), which callers set and this class never reads.
 */
package com.dornemex.bos.qing.publish.target.card.model;

import com.dornemex.bos.qing.publish.model.PublishVO;

/**
 * 卡片库中的一张卡片：发布信息加上卡片的描述和缩略图
 */
public class CardVO extends PublishVO {

	private String cardInfoId;
	private String cardDesc;
	private String imagePath;

	public void setCardInfoId(String cardInfoId) {
		this.cardInfoId = cardInfoId;
	}

	public void setCardDesc(String cardDesc) {
		this.cardDesc = cardDesc;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
