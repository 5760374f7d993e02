/*
 * Enum of six resource kinds. Each is tied to a single-digit string code from "0" to "5", which
 * getSourceType returns.
 */
package com.dornemex.bos.qing.handover.model;

public enum SourceTypeEnum {

    /**分析主题*/
    SUBJECT("0"),

    /**数据看板*/
    DSB("1"),

    /**单据*/
    BILL("2"),

    /**发布*/
    PUBLISH("3"),

    /**外部报表*/
    EXT_REPORT("4"),

    /**数据集*/
    DATA_SET("5"),
    ;


    private SourceTypeEnum(String sourceType) {
        this.sourceType = sourceType;
    }

    private String sourceType;

    public String getSourceType() {
        return this.sourceType;
    }
}
