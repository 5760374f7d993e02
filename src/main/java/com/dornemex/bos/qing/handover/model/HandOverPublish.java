/*
 * Mutable bean for one published item in a hand-over. It holds its own id, the published item's
 * id, old and new names, type, path and path name, an int publish-to type and a hoSourceId string.
 * It has no logic beyond getters and setters, so no field is validated or derived.
 */
package com.dornemex.bos.qing.handover.model;

public class HandOverPublish {

    /**
     * Independent of pubId; nothing here ties the two together.
     */
    private String id;
    private String pubId;
    /**
     * The old and new names are stored side by side, and nothing requires them to differ.
     */
    private String pubOldName;
    private String pubNewName;
    private String pubType;
    private String pubPath;
    private String pubPathName;
    /**
     * Kept as an int here, while HandOverVO keeps publishToType as a String, so moving the value
     * between the two needs a conversion.
     */
    private int publishToType;
    /**
     * A plain string key; nothing here checks that it matches any HandOverSource id.
     */
    private String hoSourceId;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPubId() {
        return pubId;
    }

    public void setPubId(String pubId) {
        this.pubId = pubId;
    }

    public String getPubOldName() {
        return pubOldName;
    }

    public void setPubOldName(String pubOldName) {
        this.pubOldName = pubOldName;
    }

    public String getPubNewName() {
        return pubNewName;
    }

    public void setPubNewName(String pubNewName) {
        this.pubNewName = pubNewName;
    }

    public String getPubType() {
        return pubType;
    }

    public void setPubType(String pubType) {
        this.pubType = pubType;
    }

    public String getPubPath() {
        return pubPath;
    }

    public void setPubPath(String pubPath) {
        this.pubPath = pubPath;
    }

    public String getPubPathName() {
        return pubPathName;
    }

    public void setPubPathName(String pubPathName) {
        this.pubPathName = pubPathName;
    }

    public int getPublishToType() {
        return publishToType;
    }

    public void setPublishToType(int publishToType) {
        this.publishToType = publishToType;
    }

    public String getHoSourceId() {
        return hoSourceId;
    }


    public void setHoSourceId(String hoSourceId) {
        this.hoSourceId = hoSourceId;
    }
}
