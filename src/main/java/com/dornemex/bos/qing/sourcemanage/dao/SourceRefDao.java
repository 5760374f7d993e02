/*
 * Reads and writes rows of the source-ref table through an IDBExcuter, using the statements in
 * SQLConstant. The executor must be supplied by the constructor or by setDbExcuter before any
 * other call. SourceRefProviderFactory uses the no-arg constructor followed by the setter. Each
 * update stamps the row with the given user and the current time.
 */
package com.dornemex.bos.qing.sourcemanage.dao;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.dbmanage.model.DBConnectionPO;
import com.dornemex.bos.qing.sourcemanage.model.SourceRefPO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SourceRefDao {

	private IDBExcuter dbExcuter;

	/**
	 * Needed by SourceRefProviderFactory, which creates instances reflectively and then calls
	 * setDbExcuter.
	 */
	public SourceRefDao() {}
	
	public void setDbExcuter(IDBExcuter dbExcuter) {
		this.dbExcuter = dbExcuter;
	}
	public SourceRefDao(IDBExcuter dbExcuter) {
		this.dbExcuter = dbExcuter;
	}


	public String saveSourceRef(SourceRefPO sourceRefPO)
			throws AbstractQingIntegratedException, SQLException {
		String sql = SQLConstant.SAVE_SOURCE_REF;
		// Positions follow the INSERT column list: id, source id, ref id, type, hash code,
		// creator, create time, modifier, modify time, then path.
		Object[] params = new Object[10];
		int i = 0;
		params[i++] = sourceRefPO.getId();
		params[i++] = sourceRefPO.getSourceId();
		params[i++] = sourceRefPO.getRefId();
		params[i++] = sourceRefPO.getType();
		params[i++] = sourceRefPO.getHashCode();
		params[i++] = sourceRefPO.getCreatorId();
		params[i++] = sourceRefPO.getCreateTime();
		params[i++] = sourceRefPO.getModifierId();
		params[i++] = sourceRefPO.getModifyTime();
		params[i++] = sourceRefPO.getPath();
		dbExcuter.execute(sql, params);
		// The id comes from the PO as given; none is generated here.
		return sourceRefPO.getId();
	}

	public SourceRefPO loadSourceRefById(String id)  throws AbstractQingIntegratedException, SQLException{
		String sql = SQLConstant.LOAD_SOURCE_REF_BY_ID;
		return dbExcuter.query(sql, new Object[] { id },
				new ResultHandler<SourceRefPO>() {
					@Override
					public SourceRefPO handle(ResultSet rs) throws SQLException {
						// Only the first row is mapped, and no row gives null.
						if (rs.next()) {
							SourceRefPO sourceRefPO = new SourceRefPO();
							sourceRefPO.setId(rs.getString("FID"));
							sourceRefPO.setSourceId(rs.getString("FSOURCEID"));
							sourceRefPO.setRefId(rs.getString("FREFID"));
							// A NULL FTYPE reads as 0 through getInt.
							sourceRefPO.setType(rs.getInt("FTYPE"));
							sourceRefPO.setPath(rs.getString("FPATH"));
							sourceRefPO.setHashCode(rs.getString("FHASHCODE"));
							sourceRefPO.setCreateTime(rs
									.getTimestamp("FCREATETIME"));
							sourceRefPO.setCreatorId(rs.getString("FCREATORID"));
							sourceRefPO.setModifyTime(rs
									.getTimestamp("FMODIFYTIME"));
							sourceRefPO.setModifierId(rs
									.getString("FMODIFIERID"));
							return sourceRefPO;
						}
						return null;
					}
				});
	}

	public void deleteExistingSourceRef(String id)
			throws AbstractQingIntegratedException, SQLException{

		String sql = SQLConstant.DELETE_SOURCE_REF;
		dbExcuter.execute(sql, new Object[] { id });
	}
	
	/**
	 * Sends one DELETE per id as a single batch, with each id matched against FID.
	 */
	public void batchDeleteExistingSourceRef(List<String> needDeleteRefSourceIds) throws AbstractQingIntegratedException, SQLException {
		List<Object[]> paramsList = new ArrayList<Object[]>(needDeleteRefSourceIds.size());
		for (String id : needDeleteRefSourceIds) {
			paramsList.add(new Object[]{id});
		}
		dbExcuter.executeBatch(SQLConstant.DELETE_SOURCE_REF, paramsList);
	}

	
	/**
	 * Sets the ref id on every row carrying this hash code.
	 */
	public void updateRefToIdByHashCode(String refId, String hashCode, String userId)
			throws AbstractQingIntegratedException, SQLException {
		Object[] params = new Object[4];
		params[0] = refId;
		params[1] = userId;
		params[2] = new Date();// modifyTime
		params[3] = hashCode;
		String sql = SQLConstant.UPDATE_REFEID_BY_HASHCODE;
		dbExcuter.execute(sql, params);
	}

	/**
	 * Sets the path on every row with this ref id.
	 */
	public void updatePathByRefId(String refId, String path, String userId)
			throws AbstractQingIntegratedException, SQLException {
		Object[] params = new Object[4];
		params[0] = path;
		params[1] = userId;
		params[2] = new Date();
		params[3] = refId;
		String sql = SQLConstant.UPDATE_PATH_BY_REFID;
		dbExcuter.execute(sql, params);
	}
	
	/**
	 * Each connection's name becomes the new path and its id is the ref id matched. The whole
	 * batch shares one modify time.
	 */
	public void batchUpdatePathByRefId(List<DBConnectionPO> updateRefList, String userId)
			throws AbstractQingIntegratedException, SQLException {
		List<Object[]> paramsList = new ArrayList<Object[]>(updateRefList.size());
		Date now = new Date();// modifyTime
		for (DBConnectionPO po : updateRefList) {
			Object[] params = new Object[4];
			params[0] = po.getName();
			params[1] = userId;
			params[2] = now;
			params[3] = po.getId();
			paramsList.add(params);
		}
		dbExcuter.executeBatch(SQLConstant.UPDATE_PATH_BY_REFID, paramsList);
	}

	/**
	 * Replaces the hash code on every row with this ref id.
	 */
	public void updateHashCodeByRefId(String refId, String hashCode, String userId)
			throws AbstractQingIntegratedException, SQLException {
		Object[] params = new Object[4];
		params[0] = hashCode;
		params[1] = userId;
		params[2] = new Date();// modifyTime
		params[3] = refId;
		String sql = SQLConstant.UPDATE_HASHCODE_BY_REFID;
		dbExcuter.execute(sql, params);
	}

}
