package com.dornemex.bos.qing.message.model.vo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A message in a receiver's list.
 */
public class BaseMessageDeailVO extends AbstractMessageDetailVO {
    private String messageContentStr;
    private String isRead;
    private Date effectiveDate;
    private String sendDateStr;
    private String sendDateFormatStr;
    private String messageReceiverRelId;
    private String receiverId;
    private Date readDate;

    public String getMessageContentStr() {
        return messageContentStr;
    }

    public void setMessageContentStr(String messageContentStr) {
        this.messageContentStr = messageContentStr;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public Date getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(Date effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    /**
     * The send date relative to now: minutes, hours or days ago, else the date itself.
     */
    public String getSendDateRuleStr() {
        if (getSendDate() == null) {
            return null;
        }
        long minutes = (System.currentTimeMillis() - getSendDate().getTime()) / 60000;
        if (minutes < 60) {
            return Math.max(minutes, 0) + "m";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "h";
        } else if (minutes < 7 * 24 * 60) {
            return minutes / (24 * 60) + "d";
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(getSendDate());
    }

    public void setSendDateStr(String sendDateStr) {
        this.sendDateStr = sendDateStr;
    }

    public void setSendDateFormatStr(Date sendDate) {
        this.sendDateFormatStr = sendDate == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(sendDate);
    }

    public String getMessageReceiverRelId() {
        return messageReceiverRelId;
    }

    public void setMessageReceiverRelId(String messageReceiverRelId) {
        this.messageReceiverRelId = messageReceiverRelId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public Date getReadDate() {
        return readDate;
    }

    public void setReadDate(Date readDate) {
        this.readDate = readDate;
    }
}
