package com.dornemex.bos.qing.message.model;

public enum MessageLevelTypeEnum {
    MAJOR_LEVEL("1"), NORMAL_LEVEL("0");

    private String messageLevel;

    MessageLevelTypeEnum(String messageLevel) {
        this.messageLevel = messageLevel;
    }

    public String getMessageLevel() {
        return messageLevel;
    }
}
