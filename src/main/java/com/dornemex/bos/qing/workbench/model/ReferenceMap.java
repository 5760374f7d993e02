/*
 * Stores one workbench reference as string entries in a HashMap, with typed getters and setters
 * that read and write fixed keys. Being a map, it can also carry extra keys and be copied or
 * serialized as a whole. A getter returns null when its key was never set, and each setter
 * overwrites the value stored before.
 */
package com.dornemex.bos.qing.workbench.model;

import java.util.HashMap;

/**
 * @description 用于存储工作台关联关系的类
 */
public class ReferenceMap extends HashMap<String, String> {

	private static final long serialVersionUID = 6738345165039527248L;
	private static final String KEY_ITEM_UID = "uid";
	/**
	 * Same text as Constants.REFTOID, so both name the same entry.
	 */
	private static final String KEY_ITEM_REFTOID = "refToId";
	private static final String KEY_ITEM_REFTYPE = "refType";
	private static final String KEY_ITEM_REFTOFULLPATH = "fullPath";
	private static final String KEY_ITEM_FILEKEY = "fileKey";
	private static final String KEY_ITEM_SCHEMAID = "schemaId";
	/**
	 * The name, id and outer id keys are public so callers can read or test those entries directly
	 * by key.
	 */
	public static final String KEY_ITEM_NAME = "name";
	// 工作台中的id
	public static final String REF_KEY = "id";
	// 关联关系中记录的外部id
	public static final String OUTER_REF_KEY = "outerRefKey";

    public void setUid(String value) {
        put(KEY_ITEM_UID, value);
    }

    public String getUid() {
        return get(KEY_ITEM_UID);
    }

	public void setRefToId(String value) {
		put(KEY_ITEM_REFTOID, value);
	}
	
	public String getRefToId() {
		return get(KEY_ITEM_REFTOID);
	}

	public void setRefToFullPath(String value) {
		put(KEY_ITEM_REFTOFULLPATH, value);
	}
	
	public String getRefToFullPath() {
		return get(KEY_ITEM_REFTOFULLPATH);
	}

	public void setRefType(String value) {
		put(KEY_ITEM_REFTYPE, value);
	}

	public String getRefType() {
		return get(KEY_ITEM_REFTYPE);
	}
	
	public void setFileKey(String value) {
		put(KEY_ITEM_FILEKEY, value);
	}
	
	public String getFileKey() {
		return get(KEY_ITEM_FILEKEY);
	}

	public void setSchemaId(String value) {
		put(KEY_ITEM_SCHEMAID, value);
	}
	
	public String getSchemaId() {
		return get(KEY_ITEM_SCHEMAID);
	}

	/**
	 * The workbench's own id lives under "id", separate from the outside id kept under
	 * outerRefKey.
	 */
	public void setRefKey(String refKey) {
		put(REF_KEY, refKey);
	}

	public String getRefKey() {
		return get(REF_KEY);
	}
	
	public void setOuterRefKey(String outerRefKey) {
		put(OUTER_REF_KEY, outerRefKey);
	}
	
	public String getOuterRefKey() {
		return get(OUTER_REF_KEY);
	}
	
	/**
	 * Reads the entry under the public KEY_ITEM_NAME key, the same one setRefName writes.
	 */
	public String getRefName() {
		return get(KEY_ITEM_NAME);
	}
	
	public void setRefName(String value) {
		put(KEY_ITEM_NAME, value);
	}

}
