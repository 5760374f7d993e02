/*
 * Holds one row of the T_QING_EXTRPT_REF table: the source and target of a reference, with the
 * target's id, full path and type, plus the owning user. ExtRptRefDaoImpl fills it from query
 * results and reads its target and user fields back for updates.
 */
package com.dornemex.bos.qing.extreport.dao;

public class ExtRptRefPO {

    private String id;
    private String refFromID;
    private String refFromType;
    private String refToID;
    private String refToFullPath;
    private String refToType;
    private String userID;
    /**
     * No column in the DAO's queries maps to this field, so objects the DAO loads leave it null.
     */
    private String refFromUid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRefFromID() {
		return refFromID;
	}

	public void setRefFromID(String refFromID) {
		this.refFromID = refFromID;
	}

	public String getRefFromType() {
		return refFromType;
	}

	public void setRefFromType(String refFromType) {
		this.refFromType = refFromType;
	}

	public String getRefToID() {
		return refToID;
	}

	public void setRefToID(String refToID) {
		this.refToID = refToID;
	}

	public String getRefToFullPath() {
		return refToFullPath;
	}

	public void setRefToFullPath(String refToFullPath) {
		this.refToFullPath = refToFullPath;
	}

	public String getRefToType() {
		return refToType;
	}

	public void setRefToType(String refToType) {
		this.refToType = refToType;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

    public String getRefFromUid() {
        return refFromUid;
    }

    public void setRefFromUid(String refFromUid) {
        this.refFromUid = refFromUid;
    }
}
