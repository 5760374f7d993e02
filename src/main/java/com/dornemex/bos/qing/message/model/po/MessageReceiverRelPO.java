/*
 * Holds one receiver's copy of a message: the link row id, the message and receiver ids, and the
 * read flag and read time, as plain get/set pairs with no checks.
 */
package com.dornemex.bos.qing.message.model.po;

import java.util.Date;

/**
 * A row of T_QING_MESSAGE_RECEIVER_REL: one message for one receiver, with its read state.
 */
public class MessageReceiverRelPO {
    /**
     * Id of the link row itself; a message sent to several receivers has one such row, and so one
     * such id, per receiver.
     */
    private String messageReceiverRelId;
    private String messageId;
    private String receiverId;
    private String isRead;
    private Date readDate;

    public String getMessageReceiverRelId() {
        return messageReceiverRelId;
    }

    public void setMessageReceiverRelId(String messageReceiverRelId) {
        this.messageReceiverRelId = messageReceiverRelId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public Date getReadDate() {
        return readDate;
    }

    public void setReadDate(Date readDate) {
        this.readDate = readDate;
    }
}
