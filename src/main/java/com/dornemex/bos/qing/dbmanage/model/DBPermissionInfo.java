/*
 * Holds one grant of a saved connection as DBPermissionDao reads and writes it: id, connection id,
 * viewer, type, creator and creation time.
 */
package com.dornemex.bos.qing.dbmanage.model;

import java.util.Date;

/**
 * One grant of a connection: type 0 names a user, 1 a role.
 */
public class DBPermissionInfo {
    private String id;
    private String dbinfoId;
    private String viewerId;
    /**
     * Written to FTYPE as text and parsed back, so it must survive String.valueOf and
     * Integer.parseInt; 0 is a user, 1 a role.
     */
    private int type;
    private String creatorId;
    /**
     * Filled from a SQL Timestamp when DBPermissionDao loads it.
     */
    private Date createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDbinfoId(String dbinfoId) {
        this.dbinfoId = dbinfoId;
    }

    public String getViewerId() {
        return viewerId;
    }

    public void setViewerId(String viewerId) {
        this.viewerId = viewerId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
