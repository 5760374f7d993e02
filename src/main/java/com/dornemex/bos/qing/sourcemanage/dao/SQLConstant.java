/*
 * SQL for the T_QING_M_EXISTING_SRC_REF table, used by SourceRefDao.
 */
package com.dornemex.bos.qing.sourcemanage.dao;

public class SQLConstant {

	/**
	 * SourceRefDao fills the ten placeholders in this column order, with FPATH last.
	 */
	public static final String SAVE_SOURCE_REF = "INSERT INTO T_QING_M_EXISTING_SRC_REF (FID, FSOURCEID, FREFID, FTYPE, FHASHCODE, FCREATORID, FCREATETIME,"
			+ "FMODIFIERID, FMODIFYTIME, FPATH) VALUES (?,?,?,?,?,?,?,?,?,?)";
	public static final String LOAD_SOURCE_REF_BY_ID = "SELECT FID, FSOURCEID, FREFID, FTYPE, FPATH, FHASHCODE, FCREATORID, FCREATETIME,"
			+ "FMODIFIERID, FMODIFYTIME FROM T_QING_M_EXISTING_SRC_REF WHERE FID = ?";
	public static final String DELETE_SOURCE_REF = "DELETE FROM T_QING_M_EXISTING_SRC_REF WHERE FID = ?";
	/**
	 * Each UPDATE takes the new value, the modifier id and the time, then the key matched in
	 * WHERE, which can match several rows.
	 */
	public static final String UPDATE_REFEID_BY_HASHCODE = "UPDATE T_QING_M_EXISTING_SRC_REF SET FREFID=?,FMODIFIERID=?,FMODIFYTIME=?  WHERE FHASHCODE=?";
	public static final String UPDATE_PATH_BY_REFID = "UPDATE T_QING_M_EXISTING_SRC_REF SET FPATH=?,FMODIFIERID=?,FMODIFYTIME=?  WHERE FREFID=?";
	public static final String UPDATE_HASHCODE_BY_REFID = "UPDATE T_QING_M_EXISTING_SRC_REF SET FHASHCODE=?,FMODIFIERID=?,FMODIFYTIME=?  WHERE FREFID=?";

}
