/*
 * Carries one message row and has only getters and setters. AbstractMessageDomain.setBaseMessageVo
 * copies its common fields into a detail view. MessageDomainFactory picks the detail domain by its
 * bizType string, and the base domain decodes messageContent as text.
 */
package com.dornemex.bos.qing.message.model.po;

import java.util.Date;

/**
 * A row of T_QING_MESSAGE.
 */
public class MessagePO {
    private String messageId;
    private String senderId;
    private String messageType;
    private String messageLevel;
    private String messageTitle;
    /**
     * Compared with the BizTypeEnum code to choose the detail domain; a value that does not match,
     * null included, gets the base domain.
     */
    private String bizType;
    private String bizId;
    private String appType;
    /**
     * Raw content bytes; the base domain decodes them as UTF-8, and null leaves the detail without
     * content text. The getter and setter pass the array itself rather than a copy.
     */
    private byte[] messageContent;
    private Date sendDate;
    private Date effectiveDate;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getMessageLevel() {
        return messageLevel;
    }

    public void setMessageLevel(String messageLevel) {
        this.messageLevel = messageLevel;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public byte[] getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(byte[] messageContent) {
        this.messageContent = messageContent;
    }

    public Date getSendDate() {
        return sendDate;
    }

    public void setSendDate(Date sendDate) {
        this.sendDate = sendDate;
    }

    public Date getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(Date effectiveDate) {
        this.effectiveDate = effectiveDate;
    }
}
