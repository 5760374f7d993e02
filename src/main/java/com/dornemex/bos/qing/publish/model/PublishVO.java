/*
 * The display form of a publish returned to the front end, adding readable path text, source
 * names, creator name, timestamps in raw and formatted form, viewer lists and denied-operation
 * masks to the stored record fields. Most fields have only setters here, so their values are read
 * through JSON serialization.
 */
package com.dornemex.bos.qing.publish.model;

import java.util.List;
import java.util.Map;

/**
 * 发布信息的展示对象，以JSON返回前台
 */
public class PublishVO {
    private String id;
    private String name;
    private String path;
    /**
     * Readable form of path.
     */
    private String pathText;
    private String schemaId;
    private String tagId;
    private int publishTargetType;
    /**
     * Held as text here, whereas PublishPO holds an enum.
     */
    private String publishSourceType;
    private String publishSourceName;
    private String publishSourceGroupName;
    /**
     * Whether the current viewer may analyse this publish.
     */
    private boolean canAnalysis;
    private boolean carryData;
    private boolean preset;
    /**
     * Raw time value; createFormatTime holds its display text.
     */
    private long createTime;
    /**
     * Raw time value; updateFormatTime holds its display text.
     */
    private long updateTime;
    private String createFormatTime;
    private String updateFormatTime;
    private String creatorId;
    private String creatorName;
    /**
     * Users granted viewing, as value and text pairs.
     */
    private List<ValueTextPair> users;
    /**
     * Roles granted viewing, in the same pair form as users.
     */
    private List<ValueTextPair> roles;
    /**
     * Denied-operation masks keyed by string, in the bit form that OperCodeEnum tests.
     */
    private Map<String, Integer> noOperValueMap;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public void setPathText(String pathText) {
        this.pathText = pathText;
    }

    public void setSchemaId(String schemaId) {
        this.schemaId = schemaId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public void setPublishTargetType(int publishTargetType) {
        this.publishTargetType = publishTargetType;
    }

    public void setPublishSourceType(String publishSourceType) {
        this.publishSourceType = publishSourceType;
    }

    public void setPublishSourceName(String publishSourceName) {
        this.publishSourceName = publishSourceName;
    }

    public void setPublishSourceGroupName(String publishSourceGroupName) {
        this.publishSourceGroupName = publishSourceGroupName;
    }

    public void setCanAnalysis(boolean canAnalysis) {
        this.canAnalysis = canAnalysis;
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

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setCreateFormatTime(String createFormatTime) {
        this.createFormatTime = createFormatTime;
    }

    public void setUpdateFormatTime(String updateFormatTime) {
        this.updateFormatTime = updateFormatTime;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public void setUsers(List<ValueTextPair> users) {
        this.users = users;
    }

    public void setRoles(List<ValueTextPair> roles) {
        this.roles = roles;
    }

    public void setNoOperValueMap(Map<String, Integer> noOperValueMap) {
        this.noOperValueMap = noOperValueMap;
    }
}
