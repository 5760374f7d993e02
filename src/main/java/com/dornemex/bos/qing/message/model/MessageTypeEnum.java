package com.dornemex.bos.qing.message.model;

/**
 * FMESSAGETYPE: business messages have a receiver row per user; system and publish messages reach
 * every user.
 */
public enum MessageTypeEnum {
    BIZ_NEWS("1"), //业务消息
    SYSTEM_NEWS("2"), //系统消息
    PUBLISH_NEWS("3"), //发布消息
    ;
    private String messageType;

    MessageTypeEnum(String messageType) {
        this.messageType = messageType;
    }

    public String getMessageType() {
        return messageType;
    }
}
