package com.dornemex.bos.qing.common.ref.model;

/**
 * The kinds of targets a reference can point to.
 */
public enum RefTypeEnum {
    picture, qingcenter, qingreport
}
