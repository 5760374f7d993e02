package com.dornemex.bos.qing.message.model;

/**
 * FISREAD of a receiver row; the SQL also uses these literals.
 */
public enum MessageReadFlagEnum {
    READ("1"),
    UNREAD("0"),
    ;
    private String isRead;

    MessageReadFlagEnum(String isRead) {
        this.isRead = isRead;
    }

    public String getIsRead() {
        return isRead;
    }
}
