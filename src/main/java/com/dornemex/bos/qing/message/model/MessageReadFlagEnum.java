package com.dornemex.bos.qing.message.model;

public enum MessageReadFlagEnum {
    READ("1"), UNREAD("0");

    private String isRead;

    MessageReadFlagEnum(String isRead) {
        this.isRead = isRead;
    }

    public String getIsRead() {
        return isRead;
    }
}
