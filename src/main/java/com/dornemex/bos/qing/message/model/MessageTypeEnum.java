package com.dornemex.bos.qing.message.model;

public enum MessageTypeEnum {
    BIZ_NEWS("1"), SYSTEM_NEWS("2"), PUBLISH_NEWS("3");

    private String messageType;

    MessageTypeEnum(String messageType) {
        this.messageType = messageType;
    }

    public String getMessageType() {
        return messageType;
    }
}
