/*
 * Mutable bean for one resource in a hand-over. It holds its own id, the resource id, old and new
 * names, a type string, the directory id and path name, and an operationId string. It has only
 * getters and setters, so every field can be null.
 */
package com.dornemex.bos.qing.handover.model;

public class HandOverSource {

    /**
     * Independent of sourceId; the class keeps no rule linking the two.
     */
    private String id;
    private String sourceId;
    private String sourceOldName;
    private String sourceNewName;
    /**
     * A free-form string here, with no check against SourceTypeEnum codes.
     */
    private String sourceType;
    private String sourcePathId;//目录id
    private String sourcePathName;
    /**
     * Kept as a plain string, with no object reference and no validation.
     */
    private String operationId;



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

    public String getSourceOldName() {
        return sourceOldName;
    }

    public void setSourceOldName(String sourceOldName) {
        this.sourceOldName = sourceOldName;
    }

    public String getSourceNewName() {
        return sourceNewName;
    }

    public void setSourceNewName(String sourceNewName) {
        this.sourceNewName = sourceNewName;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getSourcePathId() {
        return sourcePathId;
    }

    public void setSourcePathId(String sourcePathId) {
        this.sourcePathId = sourcePathId;
    }

    public String getSourcePathName() {
        return sourcePathName;
    }

    public void setSourcePathName(String sourcePathName) {
        this.sourcePathName = sourcePathName;
    }

    public String getOperationId() {
        return operationId;
    }

    public void setOperationId(String operationId) {
        this.operationId = operationId;
    }
}
