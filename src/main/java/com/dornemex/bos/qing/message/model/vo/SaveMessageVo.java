/*
 * Input for saving one message: its id, title, business id, the three enum classifications, an
 * optional app type, the raw content bytes and the receiver user ids. Setters store references as
 * given and getters return them unchanged, so the byte array and receiver list are shared with the
 * caller.
 */
package com.dornemex.bos.qing.message.model.vo;

import com.dornemex.bos.qing.message.model.AppTypeEnum;
import com.dornemex.bos.qing.message.model.BizTypeEnum;
import com.dornemex.bos.qing.message.model.MessageLevelTypeEnum;
import com.dornemex.bos.qing.message.model.MessageTypeEnum;

import java.util.List;

/**
 * A message to save and the users who receive it. Only appType may be left null.
 */
public class SaveMessageVo {
    private String messageId;
    private String messageTitle;
    private String bizId;
    private MessageTypeEnum messageType;
    private MessageLevelTypeEnum messageLevel;
    private BizTypeEnum bizType;
    /**
     * Has a getter but no setter, so code using only this class's setters leaves it null, which
     * the class comment allows.
     */
    private AppTypeEnum appType;
    /**
     * Stored and returned as the same array with no copy; changes the caller makes after setting
     * it show through.
     */
    private byte[] messageContent;
    /**
     * Kept by reference like the content; the class does not check for null, empty or duplicate
     * ids.
     */
    private List<String> receiverIdList;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public MessageTypeEnum getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageTypeEnum messageType) {
        this.messageType = messageType;
    }

    public MessageLevelTypeEnum getMessageLevel() {
        return messageLevel;
    }

    public void setMessageLevel(MessageLevelTypeEnum messageLevel) {
        this.messageLevel = messageLevel;
    }

    public BizTypeEnum getBizType() {
        return bizType;
    }

    public void setBizType(BizTypeEnum bizType) {
        this.bizType = bizType;
    }

    public AppTypeEnum getAppType() {
        return appType;
    }

    public byte[] getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(byte[] messageContent) {
        this.messageContent = messageContent;
    }

    public List<String> getReceiverIdList() {
        return receiverIdList;
    }

    public void setReceiverIdList(List<String> receiverIdList) {
        this.receiverIdList = receiverIdList;
    }
}
