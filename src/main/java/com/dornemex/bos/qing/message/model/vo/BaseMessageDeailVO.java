/*
 * Extends the common detail with the content text, the current user's receiver row (rel id, read
 * flag, read date) and display strings for the send time. getSendDateRuleStr derives the list
 * label from the inherited sendDate on each call, while sendDateStr and sendDateFormatStr are
 * stored values that callers set.
 */
package com.dornemex.bos.qing.message.model.vo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A message as the lists show it, with the current user's receiver row.
 */
public class BaseMessageDeailVO extends AbstractMessageDetailVO {
    private String messageContentStr;
    private String isRead;
    private Date effectiveDate;
    private String sendDateStr;
    private String sendDateFormatStr;
    private String messageReceiverRelId;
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
     * The send time for the list: the time of day for a message sent today, else the date.
     */
    public String getSendDateRuleStr() {
        Date sendDate = getSendDate();
        if (sendDate == null) {
            return null;
        }
        // Formatters are created per call, since SimpleDateFormat is not thread-safe, and all use
        // the JVM default time zone, so "today" is that zone's day. For example, a message sent
        // today at 09:05 gives "09:05", and one sent on any other day gives its yyyy-MM-dd string.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(sendDate);
        if (day.equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()))) {
            return new SimpleDateFormat("HH:mm").format(sendDate);
        }
        return day;
    }

    public void setSendDateStr(String sendDateStr) {
        this.sendDateStr = sendDateStr;
    }

    /**
     * Takes a Date, not a String, and stores it formatted as yyyy-MM-dd HH:mm:ss; null stays null.
     */
    public void setSendDateFormatStr(Date sendDate) {
        this.sendDateFormatStr = sendDate == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(sendDate);
    }

    public void setMessageReceiverRelId(String messageReceiverRelId) {
        this.messageReceiverRelId = messageReceiverRelId;
    }

    public void setReadDate(Date readDate) {
        this.readDate = readDate;
    }
}
