/*
 * String codes for the kinds of operation permission.
 */
package com.dornemex.bos.qing.publish.model;

/**
 * 操作权限的类型，取值即 PublishOperPermissionsPO.type
 */
public enum OperTypeEnum {
    /**
     * The codes are "1" and "2"; PublishOperTypeEnum reuses them.
     */
    LONGER("1"), SQUARE_LONGER("2");

    private String operTypeVal;

    OperTypeEnum(String operTypeVal) {
        this.operTypeVal = operTypeVal;
    }

    public String getOperTypeVal() {
        return operTypeVal;
    }
}
