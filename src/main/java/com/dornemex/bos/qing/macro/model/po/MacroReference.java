/*
 * Plain holder for one macro reference row, with a getter and setter per field and no checks, so
 * every value, null included, is stored and returned as given.
 */
package com.dornemex.bos.qing.macro.model.po;

/**
 * A T_QING_MACRO_REF row: how many times fromId refers to the macro toId (uid toPath).
 */
public class MacroReference {

    private String fromId;

    private String toId;

    private String toPath;

    private String creatorId;

    /**
     * Count of references from fromId to the macro; an int field, so it reads as zero until set.
     */
    private int refTime;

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

    public String getToPath() {
        return toPath;
    }

    public void setToPath(String toPath) {
        this.toPath = toPath;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public int getRefTime() {
        return refTime;
    }

    public void setRefTime(int refTime) {
        this.refTime = refTime;
    }
}
