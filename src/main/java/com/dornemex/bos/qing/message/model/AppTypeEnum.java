package com.dornemex.bos.qing.message.model;

/**
 * FAPPTYPE: the application a message belongs to.
 */
public enum AppTypeEnum {
    qing_modeler, //数据建模
    ;

    public String getAppType() {
        return name();
    }
}
