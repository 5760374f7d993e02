/*
 * Maps each message level to a string code through getMessageLevel: MAJOR_LEVEL gives "1" and
 * NORMAL_LEVEL gives "2".
 */
package com.dornemex.bos.qing.message.model;

public enum MessageLevelTypeEnum {
    MAJOR_LEVEL("1"), //重要消息
    NORMAL_LEVEL("2"), //普通消息
    ;
    private String messageLevel;

    MessageLevelTypeEnum(String messageLevel) {
        this.messageLevel = messageLevel;
    }

    public String getMessageLevel() {
        return messageLevel;
    }
}
