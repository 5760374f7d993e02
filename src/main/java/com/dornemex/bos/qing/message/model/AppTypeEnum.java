package com.dornemex.bos.qing.message.model;

/**
 * The application a message belongs to, stored by name.
 */
public enum AppTypeEnum {
    qing_modeler;

    public String getAppType() {
        return name();
    }
}
