/*
 * Holds the storage columns that every macro shares and turns them into the view model. toMacro
 * asks MacroModelFactory for the view subclass matching the type. It then copies the identity,
 * description, type, multi-valued flag, creator and modifier ids, and the reference. Each non-null
 * Date becomes epoch milliseconds plus formatted text. The creator and modifier names and the
 * macro status are never set by toMacro and stay at their defaults in the returned view.
 */
package com.dornemex.bos.qing.macro.model.po;

import com.dornemex.bos.qing.macro.domain.MacroModelFactory;
import com.dornemex.bos.qing.macro.model.MacroType;
import com.dornemex.bos.qing.macro.model.vo.Macro;
import com.dornemex.bos.qing.macro.model.vo.Reference;
import com.dornemex.bos.qing.util.IntegratedHelper;

import java.util.Date;

/**
 * Storage form of the columns every macro has in T_QING_MACRO.
 */
public class MacroPO {

    private String fid;

    private String uid;

    private String name;

    private String desc;

    /**
     * toMacro hands this to the factory, so it decides which Macro subclass is built.
     */
    private MacroType type;

    private boolean multiValued;

    private String creatorId;

    private Date createTime;

    private String modifierId;

    private Date modifyTime;

    /**
     * Has a setter but no getter; its only reader is toMacro, which passes this same object to the
     * view.
     */
    private Reference reference;

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public MacroType getType() {
        return type;
    }

    public void setType(MacroType type) {
        this.type = type;
    }

    public boolean isMultiValued() {
        return multiValued;
    }

    public void setMultiValued(boolean multiValued) {
        this.multiValued = multiValued;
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

    public void setReference(Reference reference) {
        this.reference = reference;
    }

    /**
     * Builds the view class of this row's type, so an SQL row becomes an SQLMacro. Null times leave
     * both the milliseconds and the formatted text unset.
     */
    public Macro toMacro() {
        // getType() goes both to the factory and to setType below, so the view's type field agrees
        // with the subclass chosen.
        Macro macro = MacroModelFactory.getMacro(getType());
        macro.setFid(getFid());
        macro.setUid(getUid());
        macro.setName(getName());
        macro.setDesc(getDesc());
        macro.setType(getType());
        macro.setMultiValued(isMultiValued());
        macro.setCreatorId(getCreatorId());
        macro.setModifierId(getModifierId());
        macro.setReference(reference);
        // When a time is skipped, the view's long stays 0 and its text stays null, because those
        // are the defaults of Macro's fields.
        if (createTime != null) {
            macro.setCreateTime(createTime.getTime());
            macro.setCreateFormatTime(IntegratedHelper.formatDateTime(createTime));
        }
        if (modifyTime != null) {
            macro.setModifyTime(modifyTime.getTime());
            macro.setModifyFormatTime(IntegratedHelper.formatDateTime(modifyTime));
        }
        return macro;
    }
}
