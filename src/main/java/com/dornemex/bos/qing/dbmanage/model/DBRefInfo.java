/*
 * Records one reference from a fromId of a given fromType to a saved connection toId, with the
 * connection's hash, a creator and a creation time, all as plain fields with getters and setters.
 */
package com.dornemex.bos.qing.dbmanage.model;

import java.util.Date;

/**
 * A reference from fromId (of fromType) to connection toId, matched by the connection's hash.
 */
public class DBRefInfo {
    private String id;
    private String fromId;
    private String toId;
    /**
     * Hash of the connection the reference points at, kept beside toId.
     */
    private String dbHashcode;
    private RefFromType fromType;
    private String creatorId;
    private Date createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    /**
     * The DB prefix keeps its capitals in bean property naming, so introspection sees DBHashcode,
     * not dbHashcode.
     */
    public String getDBHashcode() {
        return dbHashcode;
    }

    public void setDBHashcode(String dbHashcode) {
        this.dbHashcode = dbHashcode;
    }

    public RefFromType getFromType() {
        return fromType;
    }

    public void setFromType(RefFromType fromType) {
        this.fromType = fromType;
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
