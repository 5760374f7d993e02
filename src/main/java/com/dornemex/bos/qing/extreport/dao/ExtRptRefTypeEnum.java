package com.dornemex.bos.qing.extreport.dao;

/**
 * Target types of T_QING_EXTRPT_REF rows (FREFTOTYPE).
 */
public enum ExtRptRefTypeEnum {
    IMAGE("image");

    private String type;

    ExtRptRefTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
