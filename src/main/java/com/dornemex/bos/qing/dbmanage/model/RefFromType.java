package com.dornemex.bos.qing.dbmanage.model;

/**
 * What refers to a connection; persisted as the ordinal.
 */
public enum RefFromType {
    Macro;

    public int toPersistent() {
        return ordinal();
    }

    public static RefFromType fromPersistent(int value) {
        return values()[value];
    }
}
