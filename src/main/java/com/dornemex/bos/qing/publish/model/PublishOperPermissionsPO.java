/*
 * One stored row of denied operations for a publish.
 */
package com.dornemex.bos.qing.publish.model;

/**
 * 一条负向操作权限：type 为 OperTypeEnum 的取值，noOperAuthValue 为被禁止操作的位集合
 */
public class PublishOperPermissionsPO {
    private String type;
    /**
     * Boxed, so it may be null, and OperCodeEnum.isExistsInNoOperaAuth unboxes it.
     */
    private Integer noOperAuthValue;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getNoOperAuthValue() {
        return noOperAuthValue;
    }

    public void setNoOperAuthValue(Integer noOperAuthValue) {
        this.noOperAuthValue = noOperAuthValue;
    }
}
