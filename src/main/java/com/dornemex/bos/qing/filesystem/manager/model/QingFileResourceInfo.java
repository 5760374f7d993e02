package com.dornemex.bos.qing.filesystem.manager.model;

/**
 * What the T_QING_FILE_RESOURCE row of a persistent file records besides its name, size and user.
 */
public class QingFileResourceInfo {

    private String fromId;
    private ResourceFromType fromType;
    private String displayName;

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public ResourceFromType getFromType() {
        return fromType;
    }

    public void setFromType(ResourceFromType fromType) {
        this.fromType = fromType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
