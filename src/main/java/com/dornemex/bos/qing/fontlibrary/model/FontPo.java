/*
 * Pairs a font's stored fields, the ids of its creator and last modifier and two Date values, with
 * display strings for the same times and users that are filled in separately through their own
 * setters.
 */
package com.dornemex.bos.qing.fontlibrary.model;

import java.util.Date;

/**
 * One row of the font library table, with the formatted times and user names of the font list.
 */
public class FontPo {

    private String id;
    private String code;
    private String displayName;
    private String creatorId;
    private String modifierId;
    /**
     * Date is mutable and the getters return the stored instance, so a caller that changes it
     * changes this object.
     */
    private Date createTime;
    private Date modifyTime;
    /**
     * The formatted fields have setters only and nothing here derives them from the dates, so they
     * stay null until set and can disagree with createTime and modifyTime.
     */
    private String createFormatTime;
    private String modifyFormatTime;
    /**
     * Names are kept beside the ids without any link between them; setting an id does not change
     * its name.
     */
    private String creatorName;
    private String modifierName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getModifierId() {
        return modifierId;
    }

    public void setModifierId(String modifierId) {
        this.modifierId = modifierId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setCreateFormatTime(String createFormatTime) {
        this.createFormatTime = createFormatTime;
    }

    public void setModifyFormatTime(String modifyFormatTime) {
        this.modifyFormatTime = modifyFormatTime;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public void setModifierName(String modifierName) {
        this.modifierName = modifierName;
    }
}
