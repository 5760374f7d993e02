/*
 * A publish node, with its tag, source, schema, publisher id and publish time.
 */
package com.dornemex.bos.qing.publish.target.analysiscenter.model;

/**
 * 分析中心树上的一条发布
 */
public class QingCenterMenuVO extends AbstractQingCenterVO {
    private String tagId;
    private String source;
    private String schemaId;
    /**
     * Publisher id; the data-screen loader turns it into a display name.
     */
    private String userId;
    /**
     * Raw numeric time of publication.
     */
    private long publishTime;

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSchemaId(String schemaId) {
        this.schemaId = schemaId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }
}
