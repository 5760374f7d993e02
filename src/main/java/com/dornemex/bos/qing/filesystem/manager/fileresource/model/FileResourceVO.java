/*
 * Holds one listed file resource. Every field is set through a setter, and concatInfo is the only
 * one with a getter in this class.
 */
package com.dornemex.bos.qing.filesystem.manager.fileresource.model;

/**
 * One stored file as the resource manager lists it.
 */
public class FileResourceVO {

    private String fromId;
    private String displayName;
    private String fileSizeNoFormat;
    /**
     * createDate holds the raw value and createDateFormat its display text; both are set
     * separately, so nothing keeps them in step.
     */
    private long createDate;
    private String createDateFormat;
    private String fromType;
    private String fromPath;
    private String fromPathName;
    /**
     * Whether the object the file came from still exists; false until set.
     */
    private boolean sourceExist;
    // The query's FROMPATH column: ids and names joined with '/'.
    private String concatInfo;

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setFileSizeNoFormat(String fileSizeNoFormat) {
        this.fileSizeNoFormat = fileSizeNoFormat;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public void setCreateDateFormat(String createDateFormat) {
        this.createDateFormat = createDateFormat;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public void setFromPath(String fromPath) {
        this.fromPath = fromPath;
    }

    public void setFromPathName(String fromPathName) {
        this.fromPathName = fromPathName;
    }

    public void setSourceExist(boolean sourceExist) {
        this.sourceExist = sourceExist;
    }

    public String getConcatInfo() {
        return concatInfo;
    }

    public void setConcatInfo(String concatInfo) {
        this.concatInfo = concatInfo;
    }
}
