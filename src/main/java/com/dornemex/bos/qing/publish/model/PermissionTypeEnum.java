/*
 * Viewer kinds with their integer codes.
 */
package com.dornemex.bos.qing.publish.model;

/**
 * 发布查看权限类型：0 用户，1 角色，2 匿名，3 所有普通用户
 */
public enum PermissionTypeEnum {
    user(0), role(1), anonymous(2), allUser(3);

    private int type;

    PermissionTypeEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Linear scan over the values; an unknown code such as 4 returns null.
     */
    public static PermissionTypeEnum getSchemaTypeEnum(int type) {
        for (PermissionTypeEnum value : values()) {
            if (value.type == type) {
                return value;
            }
        }
        return null;
    }
}
