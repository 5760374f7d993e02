/*
 * One publish record as held in storage: identity, location, creator, parent chain, source and
 * target kinds, and two flags. PublishSourceDomainFactory reads its source type to pick a source
 * domain class.
 */
package com.dornemex.bos.qing.publish.model;

/**
 * 一条发布记录（T_QING_PUBLISH）
 */
public class PublishPO {
    private String id;
    private String name;
    /**
     * Location of the publish within its target.
     */
    private String path;
    private String schemaId;
    private String tagId;
    /**
     * The creating user's id.
     */
    private String creatorId;
    //父发布id，逗号分隔，由根到直接父发布
    private String parentPublishIdFullPath;
    /**
     * Key into PublishSourceDomainFactory's registry; confirmSourceTypeByPublishInfo returns this
     * value unchanged when no domain class is registered for it.
     */
    private PublishSourceEnum publishSourceType;
    /**
     * An integer code for the publish target kind.
     */
    private int publishTargetType;
    /**
     * Whether the publish carries its data with it.
     */
    private boolean carryData;
    /**
     * Marks a preset publish.
     */
    private boolean preset;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSchemaId() {
        return schemaId;
    }

    public void setSchemaId(String schemaId) {
        this.schemaId = schemaId;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getParentPublishIdFullPath() {
        return parentPublishIdFullPath;
    }

    public void setParentPublishIdFullPath(String parentPublishIdFullPath) {
        this.parentPublishIdFullPath = parentPublishIdFullPath;
    }

    public PublishSourceEnum getPublishSourceType() {
        return publishSourceType;
    }

    public void setPublishSourceType(PublishSourceEnum publishSourceType) {
        this.publishSourceType = publishSourceType;
    }

    public int getPublishTargetType() {
        return publishTargetType;
    }

    public void setPublishTargetType(int publishTargetType) {
        this.publishTargetType = publishTargetType;
    }

    public boolean isCarryData() {
        return carryData;
    }

    public void setCarryData(boolean carryData) {
        this.carryData = carryData;
    }

    public boolean isPreset() {
        return preset;
    }

    public void setPreset(boolean preset) {
        this.preset = preset;
    }
}
