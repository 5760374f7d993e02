package com.dornemex.bos.qing.message.model.vo;

/**
 * A message as the cloud message service sends it (JSON; the field names are the keys).
 */
public class MessageModelVO {
    private String messageId;
    private String messageTitle;
    private String messageLevel;
    private byte[] messageContent;
    private String bizType;
    private Long effectiveDate;

    public String getMessageId() {
        return messageId;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public String getMessageLevel() {
        return messageLevel;
    }

    public byte[] getMessageContent() {
        return messageContent;
    }

    public String getBizType() {
        return bizType;
    }

    public Long getEffectiveDate() {
        return effectiveDate;
    }
}
