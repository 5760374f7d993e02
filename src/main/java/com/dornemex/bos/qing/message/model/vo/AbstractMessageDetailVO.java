/*
 * Base for message detail objects: it holds the fields common to every message kind, and
 * subclasses such as BaseMessageDeailVO add list-specific ones. Only messageId, title, type and
 * sendDate have getters. Level, bizType, bizId, sender and receiver are private with setters
 * alone, so subclasses can write them but not read them.
 */
package com.dornemex.bos.qing.message.model.vo;

import java.util.Date;

/**
 * What every message detail shows; the business types add their own fields in subclasses.
 */
public abstract class AbstractMessageDetailVO {
    private String messageId;
    private String messageTitle;
    private String messageLevel;
    private String messageType;
    private String bizType;
    private String bizId;
    private String senderId;
    private String receiverId;
    /**
     * Send time that BaseMessageDeailVO.getSendDateRuleStr formats for lists; a null here makes
     * that method return null.
     */
    private Date sendDate;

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

    public void setMessageLevel(String messageLevel) {
        this.messageLevel = messageLevel;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public Date getSendDate() {
        return sendDate;
    }

    public void setSendDate(Date sendDate) {
        this.sendDate = sendDate;
    }
}
