/*
 * Mutable row bean with ten fields and a plain getter and setter for each; nothing is checked or
 * derived, and equality is object identity because equals is not overridden.
 */
package com.dornemex.bos.qing.sourcemanage.model;

import java.util.Date;

/**
 * A reference from a source-manage entry (refId) to a source, matched by the source's hash.
 */
public class SourceRefPO {
    private String id;
    private String sourceId;
    private String refId;
    /**
     * A primitive int, so a row whose type was never set reads 0, not null.
     */
    private int type;
    /**
     * Stored as text; getHashCode and setHashCode are ordinary bean accessors and do not override
     * Object.hashCode.
     */
    private String hashCode;
    private String creatorId;
    /**
     * The setter keeps the given Date instance and the getter returns that same one, so changing
     * it outside also changes this row; modifyTime works the same way.
     */
    private Date createTime;
    private String modifierId;
    private Date modifyTime;
    private String path;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getRefId() {
        return refId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getHashCode() {
        return hashCode;
    }

    public void setHashCode(String hashCode) {
        this.hashCode = hashCode;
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

    public String getModifierId() {
        return modifierId;
    }

    public void setModifierId(String modifierId) {
        this.modifierId = modifierId;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
