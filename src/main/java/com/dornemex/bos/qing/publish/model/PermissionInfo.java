/*
 * One viewer grant for a publish.
 */
package com.dornemex.bos.qing.publish.model;

import java.util.Date;

/**
 * 一条发布查看权限（T_QING_PERMPUBLISH）
 */
public class PermissionInfo {
    private String id;
    private String publishId;
    /**
     * Holds a PermissionTypeEnum code; getSchemaTypeEnum maps it back.
     */
    private int type;
    /**
     * A user, a role or another viewer, depending on type.
     */
    private String viewerId;
    private Date createTime;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getViewerId() {
        return viewerId;
    }

    public void setViewerId(String viewerId) {
        this.viewerId = viewerId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPublishId(String publishId) {
        this.publishId = publishId;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
