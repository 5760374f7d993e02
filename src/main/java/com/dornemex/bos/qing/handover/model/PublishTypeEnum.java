/*
 * Enum of two publish modes that, unlike SourceTypeEnum, carry no string codes.
 */
package com.dornemex.bos.qing.handover.model;

public enum PublishTypeEnum {

    /**
     * 发布
     */
    PUBLISH,

    /**
     * 推送
     */
    PUSH,
    ;
}
