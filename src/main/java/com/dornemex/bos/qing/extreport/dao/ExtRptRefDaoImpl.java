/*
 * Reads and updates rows of the T_QING_EXTRPT_REF table, each of which records a reference from
 * one item to a target known by both an id and a full path. The four load methods find rows by
 * target id or by target full path. Each is limited to the IMAGE reference type, two of them also
 * to one user, and each maps every row into an ExtRptRefPO. updateRefIdAndFullPath points one
 * user's row at a new target, and refTime counts the rows that point at a target id. All SQL runs
 * through the IDBExcuter passed to the constructor.
 */
package com.dornemex.bos.qing.extreport.dao;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.imagelibrary.domian.IImageRefTimeAvailable;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ExtRptRefDaoImpl implements IExtRptRefDao, IImageRefTimeAvailable {
	/**
	 * Executor supplied by the caller; this DAO opens no connection or transaction of its own.
	 */
	private IDBExcuter excuter;

	/**
	 * Placeholder order is new target id, new full path, then row id and user id.
	 * updateRefIdAndFullPath adds its parameters in that order.
	 */
	private static final String T_QING_EXTRPT_REF_UPDATE_ID_AND_FULLPATH = "UPDATE T_QING_EXTRPT_REF SET FREFTOID = ?, FREFTOFULLPATH = ? "
            + "WHERE FID = ? AND FUSERID = ?";

	private static final String T_QING_EXTRPT_REF_SELECT_BY_FULLPATH_AND_USERID = "SELECT FID,FREFFROMID,FREFTOID,FREFTOFULLPATH,FUSERID,FREFFROMTYPE,FREFTOTYPE FROM T_QING_EXTRPT_REF "
            + "WHERE FREFTOFULLPATH = ? AND FREFTOTYPE = ? AND FUSERID = ?";
	private static final String T_QING_EXTRPT_REF_SELECT_BY_FULLPATH = "SELECT FID,FREFFROMID,FREFTOID,FREFTOFULLPATH,FUSERID,FREFFROMTYPE,FREFTOTYPE FROM T_QING_EXTRPT_REF "
            + "WHERE FREFTOFULLPATH = ? AND FREFTOTYPE = ?";
	private static final String T_QING_EXTRPT_REF_SELECT_BY_REFTOID_AND_USERID = "SELECT FID,FREFFROMID,FREFTOID,FREFTOFULLPATH,FUSERID,FREFFROMTYPE,FREFTOTYPE FROM T_QING_EXTRPT_REF "
            + "WHERE FREFTOID = ? AND FREFTOTYPE = ? AND FUSERID = ?";
	private static final String T_QING_EXTRPT_REF_SELECT_BY_REFTOID = "SELECT FID,FREFFROMID,FREFTOID,FREFTOFULLPATH,FUSERID,FREFFROMTYPE,FREFTOTYPE FROM T_QING_EXTRPT_REF "
            + "WHERE FREFTOID = ? AND FREFTOTYPE = ?";

	/**
	 * Unlike the selects above, this filters on target id alone, with no type or user condition.
	 */
	private static final String T_QING_EXTRPT_REF_GET_REF_TIMES = "SELECT FID FROM T_QING_EXTRPT_REF "
            + "WHERE FRefToId = ?";

	public ExtRptRefDaoImpl(IDBExcuter excuter) {
		this.excuter = excuter;
	}

	@Override
	public List<ExtRptRefPO> loadRefListByRefToId(String refToId, String userId)
			throws AbstractQingIntegratedException, SQLException {
		// Parameters follow the placeholder order: target id, then the IMAGE type code, then user
		// id.
		Object[] params = new Object[] { refToId, ExtRptRefTypeEnum.IMAGE.getType(), userId };
		return excuter.query(T_QING_EXTRPT_REF_SELECT_BY_REFTOID_AND_USERID, params,
				new ResultHandler<List<ExtRptRefPO>>() {

					@Override
					public List<ExtRptRefPO> handle(ResultSet rs) throws SQLException {
						// Returns an empty list, never null, when no row matches. The capacity of
						// 8 is only a sizing hint.
						List<ExtRptRefPO> extRptRefPOS = new ArrayList<ExtRptRefPO>(8);
						while (rs.next()) {
							ExtRptRefPO newExtRptRefPO = new ExtRptRefPO();
							newExtRptRefPO.setId(rs.getString("FID"));
							newExtRptRefPO.setRefFromID(rs.getString("FREFFROMID"));
							newExtRptRefPO.setRefFromType(rs.getString("FREFFROMTYPE"));
							newExtRptRefPO.setRefToFullPath(rs.getString("FREFTOFULLPATH"));
							newExtRptRefPO.setRefToID(rs.getString("FREFTOID"));
							newExtRptRefPO.setRefToType(rs.getString("FREFTOTYPE"));
							newExtRptRefPO.setUserID(rs.getString("FUSERID"));
							extRptRefPOS.add(newExtRptRefPO);
						}
						return extRptRefPOS;
					}
				});
	}

	@Override
	public List<ExtRptRefPO> loadRefListByRefToId(String refToId) throws AbstractQingIntegratedException, SQLException {
		// The same query without the user filter, so it returns rows of every user that point at
		// this id.
		Object[] params = new Object[] { refToId, ExtRptRefTypeEnum.IMAGE.getType() };
		return excuter.query(T_QING_EXTRPT_REF_SELECT_BY_REFTOID, params, new ResultHandler<List<ExtRptRefPO>>() {

			@Override
			public List<ExtRptRefPO> handle(ResultSet rs) throws SQLException {
				List<ExtRptRefPO> extRptRefPOS = new ArrayList<ExtRptRefPO>(8);
				while (rs.next()) {
					ExtRptRefPO newExtRptRefPO = new ExtRptRefPO();
					newExtRptRefPO.setId(rs.getString("FID"));
					newExtRptRefPO.setRefFromID(rs.getString("FREFFROMID"));
					newExtRptRefPO.setRefFromType(rs.getString("FREFFROMTYPE"));
					newExtRptRefPO.setRefToFullPath(rs.getString("FREFTOFULLPATH"));
					newExtRptRefPO.setRefToID(rs.getString("FREFTOID"));
					newExtRptRefPO.setRefToType(rs.getString("FREFTOTYPE"));
					newExtRptRefPO.setUserID(rs.getString("FUSERID"));
					extRptRefPOS.add(newExtRptRefPO);
				}
				return extRptRefPOS;
			}

		});
	}

	@Override
	public List<ExtRptRefPO> loadRefListByFullPath(String refToFullPath, String userId)
			throws AbstractQingIntegratedException, SQLException {
		// Matches on the stored full path instead of the id, still limited to IMAGE references and
		// to this user.
		Object[] params = new Object[] { refToFullPath, ExtRptRefTypeEnum.IMAGE.getType(), userId };
		return excuter.query(T_QING_EXTRPT_REF_SELECT_BY_FULLPATH_AND_USERID, params,
				new ResultHandler<List<ExtRptRefPO>>() {

					@Override
					public List<ExtRptRefPO> handle(ResultSet rs) throws SQLException {
						List<ExtRptRefPO> extRptRefPOS = new ArrayList<ExtRptRefPO>(8);
						while (rs.next()) {
							ExtRptRefPO newExtRptRefPO = new ExtRptRefPO();
							newExtRptRefPO.setId(rs.getString("FID"));
							newExtRptRefPO.setRefFromID(rs.getString("FREFFROMID"));
							newExtRptRefPO.setRefFromType(rs.getString("FREFFROMTYPE"));
							newExtRptRefPO.setRefToFullPath(rs.getString("FREFTOFULLPATH"));
							newExtRptRefPO.setRefToID(rs.getString("FREFTOID"));
							newExtRptRefPO.setRefToType(rs.getString("FREFTOTYPE"));
							newExtRptRefPO.setUserID(rs.getString("FUSERID"));
							extRptRefPOS.add(newExtRptRefPO);
						}
						return extRptRefPOS;
					}
				});
	}

	@Override
	public List<ExtRptRefPO> loadRefListByFullPath(String refToFullPath) throws AbstractQingIntegratedException,
			SQLException {
		// Full-path lookup across all users, still limited to IMAGE references.
		Object[] params = new Object[] { refToFullPath, ExtRptRefTypeEnum.IMAGE.getType() };
		return excuter.query(T_QING_EXTRPT_REF_SELECT_BY_FULLPATH, params, new ResultHandler<List<ExtRptRefPO>>() {

			@Override
			public List<ExtRptRefPO> handle(ResultSet rs) throws SQLException {
				List<ExtRptRefPO> extRptRefPOS = new ArrayList<ExtRptRefPO>(8);
				while (rs.next()) {
					// Each row becomes a new object. No selected column maps to refFromUid, so it
					// stays null.
					ExtRptRefPO newExtRptRefPO = new ExtRptRefPO();
					newExtRptRefPO.setId(rs.getString("FID"));
					newExtRptRefPO.setRefFromID(rs.getString("FREFFROMID"));
					newExtRptRefPO.setRefFromType(rs.getString("FREFFROMTYPE"));
					newExtRptRefPO.setRefToFullPath(rs.getString("FREFTOFULLPATH"));
					newExtRptRefPO.setRefToID(rs.getString("FREFTOID"));
					newExtRptRefPO.setRefToType(rs.getString("FREFTOTYPE"));
					newExtRptRefPO.setUserID(rs.getString("FUSERID"));
					extRptRefPOS.add(newExtRptRefPO);
				}
				return extRptRefPOS;
			}

		});
	}

	@Override
	public void updateRefIdAndFullPath(ExtRptRefPO extRptRefPO) throws AbstractQingIntegratedException, SQLException {
		// Values are added in the order of the SQL placeholders. Reordering them would write the
		// path into the id column or match the wrong row.
		List<Object> params = new ArrayList<Object>(4);
		params.add(extRptRefPO.getRefToID());
		params.add(extRptRefPO.getRefToFullPath());
		params.add(extRptRefPO.getId());
		params.add(extRptRefPO.getUserID());

		// Only a row whose id and user id both match is changed; if none matches, the statement
		// changes nothing.
		excuter.execute(T_QING_EXTRPT_REF_UPDATE_ID_AND_FULLPATH, params.toArray());
	}

	@Override
	public int refTime(String refToId) throws AbstractQingIntegratedException, SQLException {
		// Counts by walking every returned row: three referencing rows give 3, and none gives 0.
		// Every row with this target id counts, whatever its type or user.
		return excuter.query(T_QING_EXTRPT_REF_GET_REF_TIMES, new Object[] { refToId }, new ResultHandler<Integer>() {

			@Override
			public Integer handle(ResultSet rs) throws SQLException {
				int refTimes = 0;
				while (rs.next()) {
					refTimes += 1;
				}
				return refTimes;
			}
		});
	}
}
