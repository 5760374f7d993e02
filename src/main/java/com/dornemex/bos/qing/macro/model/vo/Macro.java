/*
 * Abstract base of the macro view models. It holds identity, description, type, multi-value flag,
 * creator and modifier ids and names, times, a reference and a status. Each concrete type supplies
 * convertToExportMacro to produce its export form. MacroPO.toMacro fills every field here except
 * the two names and the status.
 */
package com.dornemex.bos.qing.macro.model.vo;

import com.dornemex.bos.qing.imexport.model.resource.ExportMacro;
import com.dornemex.bos.qing.macro.model.MacroStatus;
import com.dornemex.bos.qing.macro.model.MacroType;

/**
 * View form shared by every macro type; times are epoch milliseconds plus their formatted text.
 */
public abstract class Macro {

    private String fid;

    private String uid;

    private String name;

    private String desc;

    private MacroType type;

    private boolean multiValued;

    private String creatorId;

    /**
     * Display name for creatorId; only a setter exists, and MacroPO.toMacro leaves it null.
     */
    private String creatorName;

    private String modifierId;

    private String modifierName;

    /**
     * Epoch milliseconds; 0 when the stored time was null, since toMacro then skips the setter.
     */
    private long createTime;

    private long modifyTime;

    /**
     * Text of createTime made by IntegratedHelper.formatDateTime; it stays null whenever
     * createTime was skipped.
     */
    private String createFormatTime;

    private String modifyFormatTime;

    private Reference reference;

    /**
     * Neither this class nor MacroPO.toMacro sets it, so it is null until some caller does.
     */
    private MacroStatus macroStatus;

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

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getModifierId() {
        return modifierId;
    }

    public void setModifierId(String modifierId) {
        this.modifierId = modifierId;
    }

    public void setModifierName(String modifierName) {
        this.modifierName = modifierName;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setCreateFormatTime(String createFormatTime) {
        this.createFormatTime = createFormatTime;
    }

    public void setModifyFormatTime(String modifyFormatTime) {
        this.modifyFormatTime = modifyFormatTime;
    }

    public void setReference(Reference reference) {
        this.reference = reference;
    }

    public MacroStatus getMacroStatus() {
        return macroStatus;
    }

    public void setMacroStatus(MacroStatus macroStatus) {
        this.macroStatus = macroStatus;
    }

    /**
     * Each subclass maps its own fields into an ExportMacro. Being protected, it is callable only
     * from subclasses and this package.
     */
    protected abstract ExportMacro convertToExportMacro();
}
