/*
 * Maps the two operation-permission kinds between their stored codes and the lowercase names used
 * in XML.
 */
package com.dornemex.bos.qing.publish.model;

/**
 * 发布操作权限在xml中的类型，名称小写写出
 */
public enum PublishOperTypeEnum {
    /**
     * Each value takes its code from the matching OperTypeEnum value, so the two enums stay
     * aligned.
     */
    LONGER(OperTypeEnum.LONGER.getOperTypeVal()), SQUARE_LONGER(OperTypeEnum.SQUARE_LONGER.getOperTypeVal());

    private String type;

    PublishOperTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Matches the stored code exactly, for example "2" gives SQUARE_LONGER; null or an unknown
     * code returns null.
     */
    public static PublishOperTypeEnum getByType(String type) {
        for (PublishOperTypeEnum value : values()) {
            if (value.type.equals(type)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Case-insensitive match on the constant name, so "square_longer" gives SQUARE_LONGER; null or
     * no match returns null.
     */
    public static PublishOperTypeEnum getByName(String name) {
        for (PublishOperTypeEnum value : values()) {
            if (value.name().equalsIgnoreCase(name)) {
                return value;
            }
        }
        return null;
    }
}
