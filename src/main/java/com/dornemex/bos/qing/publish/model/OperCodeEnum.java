/*
 * Bit flags for denied operations, tested against a stored mask.
 */
package com.dornemex.bos.qing.publish.model;

/**
 * 负向操作权限的位：置位表示禁止该操作
 */
public enum OperCodeEnum {
    /**
     * Each value is a distinct bit (1 and 4), so one mask can carry both.
     */
    analysis_publish(1), analysis_timepush(4);

    private int value;

    OperCodeEnum(int value) {
        this.value = value;
    }

    /**
     * Bitwise AND with the flag: mask 5 denies both operations, and mask 4 denies only
     * analysis_timepush. A null mask is unboxed and throws NullPointerException.
     */
    public static boolean isExistsInNoOperaAuth(Integer noOperAuthValue, OperCodeEnum operCode) {
        return (noOperAuthValue & operCode.value) != 0;
    }

    public static int getExistsOperaAuthValue(OperCodeEnum operCode) {
        return operCode.value;
    }
}
