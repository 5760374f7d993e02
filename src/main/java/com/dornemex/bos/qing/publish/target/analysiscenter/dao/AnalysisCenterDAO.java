/*
 * Reads and writes a per-user folder tree of up to four levels, and the publish records filed in
 * it, through IDBExcuter with SQL assembled in each method. Folder names live in T_QING_CENTER,
 * where getUniqueQingCenterFID reuses one row per name for every user and level. Each row of
 * T_QING_CENTER_RELATION is one user folder: FCENTERID through FCENTERID3 hold the center ids of
 * levels 1 to 4, and a blank value marks an unused level. Saving and renaming resolve the name to
 * its center id, test the target slot for that id, then insert or rewrite relation rows. Tree and
 * list loaders join relations to names and publishes, widen the rows by the user's roles, and
 * return flat lists or maps.
 */
package com.dornemex.bos.qing.publish.target.analysiscenter.dao;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.exception.IntegratedRuntimeException;
import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.publish.model.PublishSourceEnum;
import com.dornemex.bos.qing.publish.model.PublishVO;
import com.dornemex.bos.qing.publish.target.analysiscenter.exception.ACFolderNameDuplicateException;
import com.dornemex.bos.qing.publish.target.analysiscenter.model.AbstractQingCenterVO;
import com.dornemex.bos.qing.publish.target.analysiscenter.model.QingCenterGroupVO;
import com.dornemex.bos.qing.publish.target.analysiscenter.model.QingCenterMenuVO;
import com.dornemex.bos.qing.util.CollectionUtils;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.StringUtils;
import com.dornemex.bos.qing.util.sqlcondition.InSqlConditionBuilder;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds only the context and executor given to the constructor. Methods that take no user id read
 * it from the context on each call. Others take userId, or the preset user id, as an argument and
 * never look at the context user. Every method builds and runs its own statements, so no call
 * order between methods is required, except where one method's result feeds another, as
 * loadPublishId does with findPublishPathByNames.
 */
public class AnalysisCenterDAO {
	/**
	 * Fixed center id of the shared default root folder. initDefaultGroup inserts it into
	 * T_QING_CENTER at most once for all users, then links each user to it at level 1.
	 */
	public static final String MY_QING_ANALYSIS_ID = "c81a0135-1157-41a4-8e08-de55179916c1";
	/**
	 * Value of addType that makes checkAddCenterGroupNameExist and saveCenterGroup put the new
	 * folder one level below the deepest filled level of the given VO. Any other value, null
	 * included, puts it beside that level instead. Both methods test addType the same way, so the
	 * duplicate check always looks at the slot the insert will fill.
	 */
	public static final String ADD_SUB = "ADD_SUB";
	/**
	 * Runs every statement in this class and generates the string ids for new rows. Each query
	 * passes its ResultSet to a ResultHandler, and the handler's return value is the query's
	 * result.
	 */
	private IDBExcuter dbExcuter;
	/**
	 * Supplies the current user id to the methods that take none, and the context for Messages
	 * lookups of localized folder text.
	 */
	private QingContext context;

	/**
	 * Compared with sType in getSourceCondition and loadPublishedInfosForExtReport. It is the same
	 * text as PublishSourceEnum.extreport.name(), since an enum's name() is its constant name.
	 */
	private static final String EXTREPORT = "extreport";
	private static final String SQUARE = "square";
	/**
	 * Compared with sType in getSourceCondition to choose the list that adds extreport to the
	 * default sources.
	 */
	private static final String ALL = "all";

	public AnalysisCenterDAO(QingContext context, IDBExcuter dbExcuter) {
		this.dbExcuter = dbExcuter;
		this.context = context;
	}

	/**
	 * 增加一个目录或子目录，校验是否重名
	 * @param centerVO
	 * @param newCenterGoupId
	 * @param addType 是否增加子目录
	 * @param userId 
	 * @return
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	private boolean checkAddCenterGroupNameExist(QingCenterGroupVO centerVO, final String newCenterGoupId, final String addType, String userId)
			throws AbstractQingIntegratedException, SQLException {
		// Looks for an existing relation of this user that holds newCenterGoupId in the slot the
		// new folder would fill, under the same ancestors. Names resolve to one center id, so a
		// hit means a sibling with the same name is already there. Deeper levels are left open, so
		// the folder's own subfolders also match. That still means the folder exists.
		String sqlCheck = "SELECT CR.FID FROM T_QING_CENTER_RELATION CR";
		List<Object> params = new ArrayList<Object>(10);
		// userId binds to FCREATORID, the first placeholder in every branch. The ancestor ids
		// follow, and the new id is always bound last.
		params.add(userId);
		String centerId1 = centerVO.getLevelId1();
		String centerId2 = centerVO.getLevelId2();
		String centerId3 = centerVO.getLevelId3();
		String centerId4 = centerVO.getLevelId4();
		
		// Sub-folder mode: the slot is one level below the deepest filled level. Example: levelId1
		// 'a', levelId2 'b', levelId3 blank binds user, 'a', 'b' and the new id to FCREATORID,
		// FCENTERID, FCENTERID1 and FCENTERID2. A level-4 VO falls into the levelId3 branch, so in
		// this mode it is checked against the level-4 slot beside it.
		if(StringUtils.isNotBlank(addType) && ADD_SUB.equals(addType)){
			//子目录相同目录不能重名
			if(StringUtils.isNotBlank(centerId3)){
				sqlCheck = sqlCheck + " WHERE CR.FCREATORID=? AND CR.FCENTERID=? AND CR.FCENTERID1=? AND CR.FCENTERID2=? AND CR.FCENTERID3=?";
				params.add(centerId1);
				params.add(centerId2);
				params.add(centerId3);
				params.add(newCenterGoupId);
			}else if(StringUtils.isNotBlank(centerId2)){
				sqlCheck = sqlCheck + " WHERE CR.FCREATORID=? AND CR.FCENTERID=? AND CR.FCENTERID1=? AND CR.FCENTERID2=?";
				params.add(centerId1);
				params.add(centerId2);
				params.add(newCenterGoupId);
			}else{
				// Only level 1 filled: the new folder would be level 2, so only FCENTERID1 is
				// compared with the new id, under the same level-1 id.
				sqlCheck = sqlCheck + " WHERE CR.FCREATORID=? AND CR.FCENTERID=? AND CR.FCENTERID1=?";
				params.add(centerId1);
				params.add(newCenterGoupId);
			}
		}else{
			//同级目录不能重名
			if (StringUtils.isNotBlank(centerId4)) {
				// Sibling mode: the slot is the deepest filled level itself, so its ancestors stay
				// fixed and that level is compared with the new id. Example: a level-4 folder
				// under 'a', 'b', 'c' binds 'a', 'b', 'c' and the new id to FCENTERID through
				// FCENTERID3.
				sqlCheck = sqlCheck + " WHERE CR.FCREATORID=? AND CR.FCENTERID=? AND CR.FCENTERID1=? AND CR.FCENTERID2=? AND CR.FCENTERID3=? ";
				params.add(centerId1);
				params.add(centerId2);
				params.add(centerId3);
				params.add(newCenterGoupId);
			} else {
				if (StringUtils.isNotBlank(centerId3)) {
					sqlCheck = sqlCheck + " WHERE CR.FCREATORID=? AND CR.FCENTERID=? AND CR.FCENTERID1=? AND CR.FCENTERID2=? ";
					params.add(centerId1);
					params.add(centerId2);
					params.add(newCenterGoupId);
				} else {
					if (StringUtils.isNotBlank(centerId2)) {
						sqlCheck = sqlCheck + " WHERE CR.FCREATORID=? AND CR.FCENTERID=? AND CR.FCENTERID1=?";
						params.add(centerId1);
						params.add(newCenterGoupId);
					} else {
						// Nothing below level 1 filled: the new folder is a root folder, so any
						// relation of the user whose FCENTERID equals the new id counts as a
						// clash, whatever its deeper levels.
						sqlCheck = sqlCheck + " WHERE CR.FCREATORID=? AND CR.FCENTERID=?";
						params.add(newCenterGoupId);
					}
				}
			}
		}
		// Returns true as soon as one row exists. The selected FID is never read, only whether a
		// row came back.
		return dbExcuter.query(sqlCheck, params.toArray(), new ResultHandler<Boolean>() {
			@Override
			public Boolean handle(ResultSet rs) throws SQLException {
				return rs.next();
			}
		});
	}

	/**
	 * 初始化默认的分析中心目录，系统预置的轻分析对应的虚拟根目录
	 * @param userId
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public void initDefaultGroup(String userId) throws AbstractQingIntegratedException, SQLException {
		// Two checked steps. First make sure the shared root center row exists, then make sure
		// this user has a level-1 relation to it. A repeat call for the same user finds both rows
		// and inserts nothing.
		boolean existsCenter = dbExcuter.query("SELECT 1 FROM T_QING_CENTER WHERE FID=?", new Object[] { MY_QING_ANALYSIS_ID },
				new ResultHandler<Boolean>() {
					@Override
					public Boolean handle(ResultSet rs) throws SQLException {
						return rs.next();
					}
				});
		if (!existsCenter) {
			// The root's name is looked up through Messages for the current context when the row
			// is first inserted, and it is stored as plain text. Later callers read that stored
			// name, whatever their own language.
			dbExcuter.execute(
					"INSERT INTO T_QING_CENTER(FID, FNAME) VALUES(?,?)",
					new Object[] { MY_QING_ANALYSIS_ID,
							Messages.getMLS(context, "myAnalysis", "我的轻分析", Messages.ProjectName.QING_THEME) });

		}

		// Empty level columns are stored as a single space, not NULL. This check therefore looks
		// for the user's root-level relation to the default root, with FCENTERID1=' '.
		String sql = "SELECT 1 FROM T_QING_CENTER_RELATION WHERE FCREATORID=? AND FCENTERID=? AND FCENTERID1=' '";
		boolean exists = dbExcuter.query(sql, new Object[] { userId, MY_QING_ANALYSIS_ID }, new ResultHandler<Boolean>() {
			@Override
			public Boolean handle(ResultSet rs) throws SQLException {
				return rs.next();
			}
		});
		// The relation lists only FCENTERID. Level columns 1 to 3 are left to the table defaults,
		// which the check above expects to read as ' ' on later calls.
		if (!exists) {
			// loadCenterGroups orders by CR.FCREATETIME ASC. This fixed early stamp therefore puts
			// the root ahead of folders saved by saveCenterGroup, which stamps the current time.
			Date now = new Date(631123200000L);// 1990/01/01 00:00:00
			sql = "INSERT INTO T_QING_CENTER_RELATION(FID, FCREATORID,FCENTERID,FCREATETIME,FUPDATETIME) VALUES(?,?,?,?,?)";
			// Creation and update times get the same fixed value, and the relation id comes from
			// the executor's generator for this table.
			dbExcuter.execute(sql, new Object[] { dbExcuter.genStringId("T_QING_CENTER_RELATION"), userId, MY_QING_ANALYSIS_ID, now, now });
		}

	}

	/**
	 * 加载分析中心目录
	 * @param userId
	 * @return
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public List<QingCenterGroupVO> loadCenterGroups(String userId) throws AbstractQingIntegratedException,
			SQLException {
		// One row per relation. Each LEFT JOIN turns a level id into its center row, so a level
		// holding ' ' finds no center, and its id and name come back null. The preset user's
		// relations are always left out by a literal spliced from
		// IntegratedHelper.getPresetUserId(). Rows come back oldest first.
		String sql = " SELECT CR.FID AS FRELATIONID, C1.FID as FCENTERID1, C1.FNAME as FCENTERNAME1, C2.FID as FCENTERID2, C2.FNAME as FCENTERNAME2, C3.FID as FCENTERID3, C3.FNAME as FCENTERNAME3, C4.FID as FCENTERID4, C4.FNAME as FCENTERNAME4 FROM T_QING_CENTER_RELATION CR " 
					+ " LEFT JOIN T_QING_CENTER C1 ON CR.FCENTERID = C1.FID "
					+ " LEFT JOIN T_QING_CENTER C2 ON CR.FCENTERID1 = C2.FID "
					+ " LEFT JOIN T_QING_CENTER C3 ON CR.FCENTERID2 = C3.FID "
					+ " LEFT JOIN T_QING_CENTER C4 ON CR.FCENTERID3 = C4.FID "
					+ " WHERE #1 CR.FCREATORID != '" + IntegratedHelper.getPresetUserId() + "' ORDER BY CR.FCREATETIME ASC ";
		Object[] params = null;
		// With a user id, the #1 marker becomes a bound creator test. With null or empty, the
		// marker is removed and params stays null, so the non-preset folders of every user are
		// returned.
		if (StringUtils.isNotEmpty(userId)) {
			params = new Object[] { userId };
			sql = sql.replace("#1", "CR.FCREATORID = ? AND");
		} else {
			sql = sql.replace("#1", "");
		}
		return dbExcuter.query(sql, params, new ResultHandler<List<QingCenterGroupVO>>() {
			@Override
			public List<QingCenterGroupVO> handle(ResultSet rs) throws SQLException {
				QingCenterGroupVO vo = null;
				List<QingCenterGroupVO> vos = new ArrayList<QingCenterGroupVO>(10);
				while (rs.next()) {
					vo = new QingCenterGroupVO();
					vo.setLevelId1(rs.getString("FCENTERID1"));
					vo.setLevelName1(rs.getString("FCENTERNAME1"));
					vo.setLevelId2(rs.getString("FCENTERID2"));
					vo.setLevelName2(rs.getString("FCENTERNAME2"));
					vo.setLevelId3(rs.getString("FCENTERID3"));
					vo.setLevelName3(rs.getString("FCENTERNAME3"));
					vo.setLevelId4(rs.getString("FCENTERID4"));
					vo.setLevelName4(rs.getString("FCENTERNAME4"));
					vo.setRelationId(rs.getString("FRELATIONID"));
					// The folder's own id and name come from its deepest non-blank level. Example:
					// ids a, b, null, null make the VO's id 'b' and its name the level-2 name,
					// while all four level fields are still copied.
					if (StringUtils.isNotBlank(rs.getString("FCENTERID4"))) {
						vo.setId(rs.getString("FCENTERID4"));
						vo.setName(rs.getString("FCENTERNAME4"));
					} else if (StringUtils.isNotBlank(rs.getString("FCENTERID3"))) {
						vo.setId(rs.getString("FCENTERID3"));
						vo.setName(rs.getString("FCENTERNAME3"));
					} else if (StringUtils.isNotBlank(rs.getString("FCENTERID2"))) {
						vo.setId(rs.getString("FCENTERID2"));
						vo.setName(rs.getString("FCENTERNAME2"));
					} else {
						vo.setId(rs.getString("FCENTERID1"));
						vo.setName(rs.getString("FCENTERNAME1"));
					}
					vos.add(vo);
				}
				return vos;
			}
		});
	}


	/**
	 * Maps a folder name to one T_QING_CENTER id and creates the row on first use. Every user and
	 * every level reuses that id for the same name. That is why the duplicate checks compare ids,
	 * not names, and why a rename puts a different id into relation rows instead of editing FNAME.
	 */
	private String getUniqueQingCenterFID(String groupName) throws AbstractQingIntegratedException, SQLException {
		String sql = "select FID FROM T_QING_CENTER where FNAME=?";
		String sFID = dbExcuter.query(sql, new Object[] { groupName }, new ResultHandler<String>() {
			@Override
			public String handle(ResultSet rs) throws SQLException {
				// If several rows share the name, the first row returned is used, and its FID is
				// the only column read.
				if (rs.next()) {
					return rs.getString("FID");
				}
				return null;
			}
		});
		// Null only when the name is new. A generated id and its center row are then created in
		// this call, and the new id is returned as if it had been found.
		if (sFID == null) {
			sFID = dbExcuter.genStringId("T_QING_CENTER");
			sql = "INSERT INTO T_QING_CENTER(FID, FNAME) VALUES(?,?)";
			Object[] params = new Object[] { sFID, groupName };
			dbExcuter.execute(sql, params);
		}
		return sFID;
	}
	
	/**
	 * 保存目录
	 * @param centerVO
	 * @return
	 * @throws AbstractQingIntegratedException
	 * @throws ACFolderNameDuplicateException
	 * @throws SQLException
	 */
	public QingCenterGroupVO saveCenterGroup(QingCenterGroupVO centerVO, String addType, String userId)
			throws AbstractQingIntegratedException, ACFolderNameDuplicateException, SQLException {
		// The name is turned into its shared center id first, because the duplicate check and
		// every relation column below hold center ids, never names.
		final String newCenterGoupId = getUniqueQingCenterFID(centerVO.getName()); // 分析中心目录ID

		// 新建目录目录名同级不能重名
		if(checkAddCenterGroupNameExist(centerVO, newCenterGoupId, addType, userId))
			throw new ACFolderNameDuplicateException();
		
		// Reached only when the slot is free. The relation gets its own generated id, separate
		// from the center id, and that relation id is what publishes store in FPATH.
		String sRelationId = dbExcuter.genStringId("T_QING_CENTER_RELATION");// 分析中心目录关系ID
		
		Date now = new Date(); //最新创建的目录更新时间设置为最新，排在后面
		
		/**
		 * 新建目录目录职级关系，保存到关系表中，默认为一级目录，新建目录选择父目录时改变级别
		 * fid:目录关系id
		 * fcreatorId:创建者id
		 * fCenterId:一级目录id
		 * fCenterId1:二级目录id
		 * fCenterId2:三级目录id
		 * fCenterId3:四级目录id
		 * fCreateTime:创建时间
		 * fUpdateTime:更新时间
		 */
		String sql = "";
		// Values follow the INSERT column order: relation id, creator, the filled ancestor ids,
		// the new id, and the two timestamps added after the branches. Each branch picks the
		// INSERT with exactly that many placeholders. Example: a new level-3 folder binds relation
		// id, user, id1, id2, new id, now, now, which is 7 values for 7 markers.
		List<Object> params = new ArrayList<Object>(10);
		params.add(sRelationId);
		params.add(userId);
		
		String centerId1 = centerVO.getLevelId1();
		String centerId2 = centerVO.getLevelId2();
		String centerId3 = centerVO.getLevelId3();
		String centerId4 = centerVO.getLevelId4();
		
		// ADD_SUB puts the new folder under the deepest filled level of levels 1 to 3. With
		// levelId3 set it becomes level 4. There is no fifth slot, so a level-4 VO in this mode
		// also takes this branch, and the new folder lands beside it at level 4.
		if(StringUtils.isNotBlank(addType) && ADD_SUB.equals(addType)){
			//子目录只存在3个级别
			if(StringUtils.isNotBlank(centerId3)){
				//父目录为3级，新建子目录成为4级
				params.add(centerId1);
				params.add(centerId2);
				params.add(centerId3);
				params.add(newCenterGoupId);
				
				// The caller's VO is updated in place, so the caller gets the new folder's level
				// ids, level name and parent id without reading the database again.
				centerVO.setParentId(centerId3);
				centerVO.setLevelId4(newCenterGoupId);
				centerVO.setLevelName4(centerVO.getName());
				sql = "INSERT INTO T_QING_CENTER_RELATION(FID, FCREATORID,FCENTERID,FCENTERID1,FCENTERID2,FCENTERID3,FCREATETIME,FUPDATETIME) VALUES(?,?,?,?,?,?,?,?)";
			}else if(StringUtils.isNotBlank(centerId2)){
				//父目录为2级，新建子目录成为3级
				params.add(centerId1);
				params.add(centerId2);
				params.add(newCenterGoupId);
				
				centerVO.setParentId(centerId2);
				centerVO.setLevelId3(newCenterGoupId);
				centerVO.setLevelName3(centerVO.getName());
				sql = "INSERT INTO T_QING_CENTER_RELATION(FID, FCREATORID,FCENTERID,FCENTERID1,FCENTERID2,FCREATETIME,FUPDATETIME) VALUES(?,?,?,?,?,?,?)";
			}else{
				//父目录为1级，新建子目录成为2级
				params.add(centerId1);
				params.add(newCenterGoupId);
				
				// The parent of a level-2 folder is the level-1 id. The new id goes into levelId2
				// and into the FCENTERID1 column.
				centerVO.setParentId(centerId1);
				centerVO.setLevelId2(newCenterGoupId);
				centerVO.setLevelName2(centerVO.getName());
				sql = "INSERT INTO T_QING_CENTER_RELATION(FID, FCREATORID,FCENTERID,FCENTERID1,FCREATETIME,FUPDATETIME) VALUES(?,?,?,?,?,?)";
			}
		}else{
			//同级目录
			if (StringUtils.isNotBlank(centerId4)) {
				//当前目录为4级，新建目录也成为4级
				params.add(centerId1);
				params.add(centerId2);
				params.add(centerId3);
				params.add(newCenterGoupId);
				
				// Sibling of a level-4 folder: ancestors a, b, c are kept and level 4 is replaced
				// by the new id, so the parent remains the level-3 id.
				centerVO.setParentId(centerId3);
				centerVO.setLevelId4(newCenterGoupId);
				centerVO.setLevelName4(centerVO.getName());
				sql = "INSERT INTO T_QING_CENTER_RELATION(FID, FCREATORID,FCENTERID,FCENTERID1,FCENTERID2,FCENTERID3,FCREATETIME,FUPDATETIME) VALUES(?,?,?,?,?,?,?,?)";
			} else {
				if (StringUtils.isNotBlank(centerId3)) {
					//当前目录为3级，新建目录也成为3级
					params.add(centerId1);
					params.add(centerId2);
					params.add(newCenterGoupId);
					
					centerVO.setParentId(centerId2);
					centerVO.setLevelId3(newCenterGoupId);
					centerVO.setLevelName3(centerVO.getName());
					sql = "INSERT INTO T_QING_CENTER_RELATION(FID, FCREATORID,FCENTERID,FCENTERID1,FCENTERID2,FCREATETIME,FUPDATETIME) VALUES(?,?,?,?,?,?,?)";
				} else {
					if (StringUtils.isNotBlank(centerId2)) {
						//当前目录为2级，新建目录也成为2级
						params.add(centerId1);
						params.add(newCenterGoupId);
						
						centerVO.setParentId(centerId1);
						centerVO.setLevelId2(newCenterGoupId);
						centerVO.setLevelName2(centerVO.getName());
						sql = "INSERT INTO T_QING_CENTER_RELATION(FID, FCREATORID,FCENTERID,FCENTERID1,FCREATETIME,FUPDATETIME) VALUES(?,?,?,?,?,?)";
					} else {
						//当前目录为1级，新建目录也成为1级
						params.add(newCenterGoupId);
						
						// A level-1 folder gets no parent id. levelId1 is overwritten with the new
						// id, and levels 2 to 4 are already blank in this branch.
						centerVO.setLevelId1(newCenterGoupId);
						centerVO.setLevelName1(centerVO.getName());
						sql = "INSERT INTO T_QING_CENTER_RELATION(FID, FCREATORID,FCENTERID,FCREATETIME,FUPDATETIME) VALUES(?,?,?,?,?)";
					}
				}
			}
		}
		// Both timestamps are the current time. They are added last to match the two trailing
		// placeholders of every INSERT chosen above.
		params.add(now);
		params.add(now);
		dbExcuter.execute(sql, params.toArray());
		
		// The returned VO is the same object passed in. It now carries the relation id and, as its
		// own id, the shared center id of the new name.
		centerVO.setRelationId(sRelationId);
		centerVO.setId(newCenterGoupId);
		return centerVO;
	}

	/**
	 * 删除当前用户的目录关系
	 * @param fidList
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public void deleteCenterGroup(List<String> fidList) throws AbstractQingIntegratedException, SQLException {
		// For n ids the IN list gets n placeholders, e.g. 3 ids give '?,?,?'. For a null or empty
		// list it stays the literal null, and IN (null) matches no row.
		String sqlInFid = "null";
		if (fidList != null && fidList.size() > 0) {
			StringBuilder sqlInFidBuilder = new StringBuilder();
			sqlInFidBuilder.append("?");
			for (int i = 1; i < fidList.size(); i++) {
				sqlInFidBuilder.append(",?");
			}
			sqlInFid = sqlInFidBuilder.toString();
		}

		ArrayList<Object> queryValue = new ArrayList<Object>();
		if (CollectionUtils.isNotEmpty(fidList))
			queryValue.addAll(fidList);
		// The current user id is bound after the ids, so only relations that user created are
		// removed, even if other users' relation ids are in the list.
		queryValue.add(context.getUserId());

		String sql = "DELETE T_QING_CENTER_RELATION WHERE FID IN (" + sqlInFid + ") and FCREATORID=?";
		dbExcuter.execute(sql, queryValue.toArray());
	}
	
	/**
	 * 更新分析中心目录时，更新其子目录id
	 * @param centerVO
	 * @param iLevel
	 * @return
	 * @throws ACFolderNameDuplicateException
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public Map<String, Object> updateCenterGroup(QingCenterGroupVO centerVO,
			final Integer iLevel) throws ACFolderNameDuplicateException,
			AbstractQingIntegratedException, SQLException {
		// A rename turns the new name into its shared center id, then writes that id into the
		// iLevel slot of every matching relation row. The renamed folder's subfolders share the
		// same prefix, so they move with it.
		final String  sFID = getUniqueQingCenterFID(centerVO.getName());

		// Same-slot check as for adding: a relation with the same ancestors that already holds the
		// new id means a sibling with that name exists.
		if(checkUpdateCenterGroupNameExist(centerVO, sFID, iLevel))
			throw new ACFolderNameDuplicateException();
		
		Map<String, Object> resultMap = new HashMap<String, Object>();
		
		// updateParams start with the new id, the update time and the level-1 id, matching SET
		// col=?, FUPDATETIME=? and WHERE FCENTERID=?. The deeper level ids follow in the branches,
		// and the creator id is added last, just before the UPDATE runs.
		List<Object> updateParams = new ArrayList<Object>();
		updateParams.add(sFID);
		updateParams.add(new Date());
		updateParams.add(centerVO.getLevelId1());
		
		String updateSql = "";
		String querySql = "SELECT CR.FID, C1.FID AS FCENTERID1, C1.FNAME AS FCENTERNAME1, C2.FID AS FCENTERID2, C2.FNAME AS FCENTERNAME2, C3.FID AS FCENTERID3, C3.FNAME AS FCENTERNAME3, C4.FID AS FCENTERID4, C4.FNAME AS FCENTERNAME4 FROM T_QING_CENTER_RELATION CR " +
					" LEFT JOIN T_QING_CENTER C1 ON  C1.FID=CR.FCENTERID" +
					" LEFT JOIN T_QING_CENTER C2 ON  C2.FID=CR.FCENTERID1" +
					" LEFT JOIN T_QING_CENTER C3 ON  C3.FID=CR.FCENTERID2" +
					" LEFT JOIN T_QING_CENTER C4 ON  C4.FID=CR.FCENTERID3"+
					" WHERE CR.FCREATORID = ?";
		// queryParams bind the creator first, then the same level ids as the UPDATE. The SELECT
		// therefore reads exactly the rows the UPDATE will change.
		List<Object> queryParams = new ArrayList<Object>();
		queryParams.add(context.getUserId());
		queryParams.add(centerVO.getLevelId1());
		
		// Level-4 example: folder a/b/c/d renamed to center id x. The UPDATE binds x, now, a, b,
		// c, d, user and sets FCENTERID3 to x only on rows whose four levels are a, b, c, d.
		if (iLevel.intValue() == 4) {
			updateSql = "UPDATE T_QING_CENTER_RELATION SET FCENTERID3=?, FUPDATETIME=? WHERE FCENTERID=? AND FCENTERID1=? AND FCENTERID2=? AND FCENTERID3=? AND FCREATORID=? ";
			updateParams.add(centerVO.getLevelId2());
			updateParams.add(centerVO.getLevelId3());
			updateParams.add(centerVO.getLevelId4());
			
			querySql = querySql+ " AND  CR.FCENTERID=? AND CR.FCENTERID1=? AND CR.FCENTERID2=? AND CR.FCENTERID3=?";
			queryParams.add(centerVO.getLevelId2());
			queryParams.add(centerVO.getLevelId3());
			queryParams.add(centerVO.getLevelId4());
		} else if (iLevel.intValue() == 3) {
			updateSql = "UPDATE T_QING_CENTER_RELATION SET FCENTERID2=?, FUPDATETIME=? WHERE  FCENTERID=? AND FCENTERID1=? AND FCENTERID2=? AND FCREATORID=?"; 
			updateParams.add(centerVO.getLevelId2());
			updateParams.add(centerVO.getLevelId3());
			
			querySql = querySql + " AND  CR.FCENTERID=? AND CR.FCENTERID1=? AND CR.FCENTERID2=?";
			queryParams.add(centerVO.getLevelId2());
			queryParams.add(centerVO.getLevelId3());
		} else if (iLevel.intValue() == 2) {
			updateSql = "UPDATE T_QING_CENTER_RELATION SET FCENTERID1=?, FUPDATETIME=? WHERE FCENTERID=? AND FCENTERID1=? AND FCREATORID=?";
			updateParams.add(centerVO.getLevelId2());
			
			querySql = querySql+" AND CR.FCENTERID=? AND CR.FCENTERID1=?";
			queryParams.add(centerVO.getLevelId2());
		} else {
			// Any iLevel other than 2, 3 or 4, including 1, renames a root folder. FCENTERID is
			// replaced in every relation of the user that starts with the old level-1 id, which
			// covers all its subfolders.
			updateSql = "UPDATE T_QING_CENTER_RELATION SET FCENTERID=?, FUPDATETIME=? WHERE FCENTERID=? AND FCREATORID=?"; 
			
			querySql = querySql+" AND CR.FCENTERID=?";
		}
		
		//先查询将受影响的数据
		List<QingCenterGroupVO> updateGroups = dbExcuter.query(querySql, queryParams.toArray(), new ResultHandler<List<QingCenterGroupVO>>(){
			@Override
			public List<QingCenterGroupVO> handle(ResultSet rs) throws SQLException {
				// Each row keeps the relation id, the level ids and the level names as they were
				// before the rename.
				List<QingCenterGroupVO> groups = new ArrayList<QingCenterGroupVO>(10);
				QingCenterGroupVO centerGroupVO = null;
				while(rs.next()){
					centerGroupVO = new QingCenterGroupVO();
					centerGroupVO.setRelationId(rs.getString("FID"));
					centerGroupVO.setLevelId1(rs.getString("FCENTERID1"));
					centerGroupVO.setLevelId2(rs.getString("FCENTERID2"));
					centerGroupVO.setLevelId3(rs.getString("FCENTERID3"));
					centerGroupVO.setLevelId4(rs.getString("FCENTERID4"));
					
					centerGroupVO.setLevelName1(rs.getString("FCENTERNAME1"));
					centerGroupVO.setLevelName2(rs.getString("FCENTERNAME2"));
					centerGroupVO.setLevelName3(rs.getString("FCENTERNAME3"));
					centerGroupVO.setLevelName4(rs.getString("FCENTERNAME4"));
					
					groups.add(centerGroupVO);
				}
				return groups;
			}
		});
		
		// The affected rows are read before the UPDATE runs, because afterwards they no longer
		// carry the old id and the same query would miss them.
		resultMap.put("updateGroups", updateGroups);
		
		//更新目录
		updateParams.add(context.getUserId());
		dbExcuter.execute(updateSql, updateParams.toArray());
	    
		// newCenterID is the shared center id that now fills the renamed slot, which the caller
		// can use in place of the old one.
		resultMap.put("newCenterID", sFID);
		return resultMap;
	}

	/**
	 * 编辑目录时查询是否重名
	 * @param centerVO
	 * @param newCenterGroupId
	 * @param iLevel
	 * @return
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	private Boolean checkUpdateCenterGroupNameExist(QingCenterGroupVO centerVO, final String newCenterGroupId, Integer iLevel) throws AbstractQingIntegratedException, SQLException {
		// Same slot test as checkAddCenterGroupNameExist, driven by the explicit iLevel instead of
		// the VO's filled levels. Level-3 example: binds user, levelId1, levelId2 and the new id
		// against FCREATORID, FCENTERID, FCENTERID1 and FCENTERID2. Any iLevel other than 2, 3 or
		// 4 tests the root slot, matching the fallback branch of updateCenterGroup.
		String sqlCheck = "SELECT FID FROM T_QING_CENTER_RELATION WHERE FCREATORID=? ";
		List<Object> params = new ArrayList<Object>();
		params.add(context.getUserId());
		
		String centerId1 = centerVO.getLevelId1();
		String centerId2 = centerVO.getLevelId2();
		String centerId3 = centerVO.getLevelId3();
		if (iLevel.intValue() == 4) {
			sqlCheck = sqlCheck + "AND  FCENTERID=? AND FCENTERID1=? AND FCENTERID2=? AND FCENTERID3=? ";
			params.add(centerId1);
			params.add(centerId2);
			params.add(centerId3);
			params.add(newCenterGroupId);
		}else if (iLevel.intValue() == 3) {
			sqlCheck = sqlCheck + "AND  FCENTERID=? AND FCENTERID1=? AND FCENTERID2=?";
			params.add(centerId1);
			params.add(centerId2);
			params.add(newCenterGroupId);
		} else if (iLevel.intValue() == 2) {
			sqlCheck = sqlCheck + "AND  FCENTERID=? AND FCENTERID1=?";
			params.add(centerId1);
			params.add(newCenterGroupId);
		} else {
			sqlCheck = sqlCheck + "AND FCENTERID=?";
			params.add(newCenterGroupId);
		}
		return dbExcuter.query(sqlCheck, params.toArray(), new ResultHandler<Boolean>() {
			@Override
			public Boolean handle(ResultSet rs) throws SQLException {
				return rs.next();
			}
		});
	}
	
	
	/**
	 * 轻分析模块的发布，获取左侧目录树
	 * @param roleIds
	 * @return
	 * @throws SQLException
	 * @throws AbstractQingIntegratedException
	 */
	public List<QingCenterGroupVO> loadPublishedInfos(Set<String> roleIds) throws SQLException, AbstractQingIntegratedException {
		// Lists the publishes the current user may see. Each becomes a folder entry holding that
		// publish, plus separate entries for the folder's ancestors.
		final String userId = this.context.getUserId();
		String sqlInQuestion = "null";//用于查询权限发布文件
		// One placeholder per role id. A null or empty set leaves IN (null), so the role arm of
		// the permission test matches nothing and only grants made to the user directly count.
		if (roleIds != null && roleIds.size() > 0) {
			StringBuilder sqlInQuestionBuilder = new StringBuilder();
			sqlInQuestionBuilder.append("?");
			for (int i = 1; i < roleIds.size(); i++) {
				sqlInQuestionBuilder.append(",?");
			}
			sqlInQuestion = sqlInQuestionBuilder.toString();
		}

		//发布至当前用户所有的发布对象
		//已用于发布的目录，查询权限发布文件，查询用户创建的发布文件
		String sql = "SELECT DISTINCT FID, FNAME, FTAGID, FSOURCE, FCREATETIME, DIRCREATETIME, PARENTID, FCREATORID, FCENTERID1, FCENTERNAME1, FCENTERID2, FCENTERNAME2, FCENTERID3, FCENTERNAME3, FCENTERID4, FCENTERNAME4 "
					+ " FROM ( SELECT P.FID, P.FNAME ,P.FTAGID,P.FSOURCE, P.FCREATETIME, CR.FCREATETIME AS DIRCREATETIME, P.FPATH AS PARENTID, P.FCREATORID, C1.FID AS FCENTERID1, C1.FNAME AS FCENTERNAME1, C2.FID AS FCENTERID2, C2.FNAME AS FCENTERNAME2, "
					+ " C3.FID AS FCENTERID3, C3.FNAME AS FCENTERNAME3, C4.FID AS FCENTERID4, C4.FNAME AS FCENTERNAME4"
					+ " FROM T_QING_PERMPUBLISH PERM "
					+ " INNER JOIN T_QING_PUBLISH P ON PERM.FPUBLISHID=P.FID "
					+ " INNER JOIN T_QING_CENTER_RELATION CR ON P.FPATH=CR.FID "
					+ " LEFT JOIN T_QING_CENTER C1 ON C1.FID=CR.FCENTERID "
					+ " LEFT JOIN T_QING_CENTER C2 ON C2.FID=CR.FCENTERID1 "
					+ " LEFT JOIN T_QING_CENTER C3 ON C3.FID=CR.FCENTERID2 "
					+ " LEFT JOIN T_QING_CENTER C4 ON C4.FID=CR.FCENTERID3 "
					+ " WHERE P.FTYPE='1' AND ((PERM.FVIEWERID =? AND PERM.FTYPE='0') OR (PERM.FVIEWERID IN (" + sqlInQuestion + ") AND PERM.FTYPE='1')) "
					+ " UNION "
					+ " SELECT P.FID, P.FNAME, P.FTAGID, P.FSOURCE, P.FCREATETIME AS FCREATETIME, CR.FCREATETIME AS DIRCREATETIME, P.FPATH AS PARENTID, P.FCREATORID, C1.FID AS FCENTERID1, C1.FNAME AS FCENTERNAME1, C2.FID AS FCENTERID2, C2.FNAME AS FCENTERNAME2, "
					+ " C3.FID AS FCENTERID3, C3.FNAME AS FCENTERNAME3, C4.FID AS FCENTERID4, C4.FNAME AS FCENTERNAME4 "
					+ " FROM T_QING_PUBLISH P "
					+ " INNER JOIN T_QING_CENTER_RELATION CR ON P.FPATH=CR.FID "
					+ " LEFT JOIN T_QING_CENTER C1 ON C1.FID=CR.FCENTERID "
					+ " LEFT JOIN T_QING_CENTER C2 ON C2.FID=CR.FCENTERID1 "
					+ " LEFT JOIN T_QING_CENTER C3 ON C3.FID=CR.FCENTERID2 "
					+ " LEFT JOIN T_QING_CENTER C4 ON C4.FID=CR.FCENTERID3 "
					+ "	WHERE  P.FTYPE='1' AND P.FCREATORID=? ";
		// The first SELECT takes publishes granted to the user directly (PERM.FTYPE '0') or
		// through a role (PERM.FTYPE '1'). The second takes publishes the user created. Both need
		// a folder relation through the INNER JOIN on FPATH, and UNION drops rows the arms share.
		ArrayList<Object> queryValue = new ArrayList<Object>();
		// Bind order follows the SQL text: user id for PERM.FVIEWERID, each role id for the IN
		// list, then user id for P.FCREATORID. Values for the admin union are added after these.
		queryValue.add(userId);
		if (CollectionUtils.isNotEmpty(roleIds))
			queryValue.addAll(roleIds);
		queryValue.add(userId);
		
		// Both role flags are read once. Together they decide whether the preset user's publishes
		// are added, and which sources those may have.
		boolean isCurrentUserInQingAdminRole = IntegratedHelper.isCurrentUserInQingAdminRole();
		boolean isPresetManagePermission = IntegratedHelper.checkExtReportPresetManagePermission(context);
		
		//系统管理员或预置文件管理员权限
		if (isCurrentUserInQingAdminRole || isPresetManagePermission) {
			/**
			 * 管理员获取预置用户创建的发布到目录树
			 * 预置文件夹取到目录树都是预置管理员这个特殊用户创建发布的
			 */
			sql += " UNION "
					+ " SELECT P.FID, P.FNAME, P.FTAGID, P.FSOURCE, P.FCREATETIME, CR.FCREATETIME AS DIRCREATETIME, P.FPATH AS PARENTID, P.FCREATORID, C1.FID AS FCENTERID1, C1.FNAME AS FCENTERNAME1, C2.FID AS FCENTERID2, C2.FNAME AS FCENTERNAME2, "
					+ " C3.FID AS FCENTERID3, C3.FNAME AS FCENTERNAME3, C4.FID AS FCENTERID4, C4.FNAME AS FCENTERNAME4 "
					+ " FROM T_QING_PUBLISH P "
					+ " INNER JOIN T_QING_CENTER_RELATION CR ON P.FPATH=CR.FID "
					+ " LEFT JOIN T_QING_CENTER C1 ON CR.FCENTERID = C1.FID "
					+ " LEFT JOIN T_QING_CENTER C2 ON CR.FCENTERID1 = C2.FID "
					+ " LEFT JOIN T_QING_CENTER C3 ON CR.FCENTERID2 = C3.FID "
					+ " LEFT JOIN T_QING_CENTER C4 ON CR.FCENTERID3 = C4.FID "
					+ " WHERE P.FCREATORID = ?";
			//预置用户id
			queryValue.add(IntegratedHelper.getPresetUserId());
			//同时拥有预置文件管理员&系统管理员时,预置快照+预置起草文件均展示
			if(isCurrentUserInQingAdminRole && !isPresetManagePermission){
				//系统管理员拥有全部预置文件的权限，不包含预置报表
				sql += " AND P.FSOURCE != ?";
				// The bound value is the enum constant's name, the same text the other queries
				// write inline as 'extreport'. With both flags set, neither extra condition is
				// added, so every preset publish is included.
				queryValue.add(PublishSourceEnum.extreport.name());
			}else if(isPresetManagePermission && !isCurrentUserInQingAdminRole){
				//预置管理员只能看见预置快照
				sql += " AND FSOURCE = ?";
				// Preset-manage without admin: only the preset user's extreport publishes are
				// added. This condition names FSOURCE without the P alias.
				queryValue.add(PublishSourceEnum.extreport.name());
			}
		}
		
		sql += " ) T  WHERE T.FID IS NOT NULL "; // 防止出现FID为空的情况
		// Folders come in the order their relations were created, and publishes inside a folder by
		// publish time. The handler keeps this order in the flat list it returns.
		sql += " ORDER BY T.DIRCREATETIME ASC, T.FCREATETIME ASC";

		return dbExcuter.query(sql, queryValue.toArray(), new ResultHandler<List<QingCenterGroupVO>>() {
			@Override
			public List<QingCenterGroupVO> handle(ResultSet rs) throws SQLException {
				QingCenterMenuVO centerVO = null;
				QingCenterGroupVO groupVO = null;
				List<QingCenterGroupVO> vos = new ArrayList<QingCenterGroupVO>(); // 存放目录树
				// Each row adds one to four entries: new entries for the ancestors of the
				// publish's folder, then that folder holding the publish as its only child.
				// Several publishes in one folder therefore repeat the same folder and ancestor
				// entries. The orderPath, made of slash-joined center ids, tells which folder an
				// entry stands for.
				while (rs.next()) {
					String publishId = rs.getString("FID");
					String centerId1 = rs.getString("FCENTERID1");
					String centerId2 = rs.getString("FCENTERID2");
					String centerId3 = rs.getString("FCENTERID3");
					String centerId4 = rs.getString("FCENTERID4");
					String centerName1 = rs.getString("FCENTERNAME1");
					String centerName2 = rs.getString("FCENTERNAME2");
					String centerName3 = rs.getString("FCENTERNAME3");
					String centerName4 = rs.getString("FCENTERNAME4");
					centerVO = new QingCenterMenuVO();
					centerVO.setId(publishId); // 发布id
					centerVO.setName(rs.getString("FNAME")); // 发布名称
					centerVO.setTagId(rs.getString("FTAGID")); // 实际资源id
					centerVO.setSource(rs.getString("FSOURCE"));
					
					centerVO.setParentId(rs.getString("PARENTID")); // 所属目录关系id
					// A publish is marked preset when its creator is the preset user. The ancestor
					// entries built below carry no preset flag in this method.
					centerVO.setPreset(IntegratedHelper.getPresetUserId().equals(rs.getString("FCREATORID")));
					// A publish's orderPath is its own id, while folders use their center-id path,
					// so each kind of entry has its own key.
					centerVO.setOrderPath(publishId); // 排序路径
					
					List<AbstractQingCenterVO> childrens = new ArrayList<AbstractQingCenterVO>();
					childrens.add(centerVO);
					
					groupVO = new QingCenterGroupVO();// 目录信息
					groupVO.setLevelId1(centerId1); // 一级目录id
					groupVO.setLevelName1(centerName1);
					groupVO.setLevelId2(centerId2);
					groupVO.setLevelName2(centerName2);
					groupVO.setLevelId3(centerId3); // 三级目录id
					groupVO.setLevelName3(centerName3);
					groupVO.setLevelId4(centerId4);
					groupVO.setLevelName4(centerName4);
					// The folder's relation id is the publish's FPATH, which the SQL joins to
					// CR.FID.
					groupVO.setRelationId(rs.getString("PARENTID"));
					
					// Level-4 example with ids a, b, c, d: the list gets ancestor entries with
					// orderPaths a, a/b and a/b/c, then the a/b/c/d folder whose parent id is c
					// and whose child is the publish.
					if (StringUtils.isNotBlank(centerId4)) {
						/**
						 * 发布文件所在目录及其各级父目录，每层写入一条数据
						 */
						groupVO.setId(centerId4); // 四级目录id
						groupVO.setName(centerName4);
						groupVO.setChildren(childrens);
						groupVO.setParentId(centerId3);
						groupVO.setOrderPath(centerId1 + "/" + centerId2 + "/" +centerId3+"/"+centerId4);
						
						QingCenterGroupVO groupParent1 = new QingCenterGroupVO();
						groupParent1.setLevelId1(centerId1);
						groupParent1.setLevelName1(centerName1);
						groupParent1.setId(centerId1);
						groupParent1.setName(centerName1);
						groupParent1.setOrderPath(centerId1);
						vos.add(groupParent1);

						QingCenterGroupVO groupParent2 = new QingCenterGroupVO();
						groupParent2.setLevelId1(centerId1);
						groupParent2.setLevelName1(centerName1);
						groupParent2.setLevelId2(centerId2);
						groupParent2.setLevelName2(centerName2);
						groupParent2.setId(centerId2);
						groupParent2.setName(centerName2);
						groupParent2.setParentId(centerId1);
						groupParent2.setOrderPath(centerId1 + "/" + centerId2);
						vos.add(groupParent2);
						
						QingCenterGroupVO groupParent3 = new QingCenterGroupVO();
						groupParent3.setLevelId1(centerId1);
						groupParent3.setLevelName1(centerName1);
						groupParent3.setLevelId2(centerId2);
						groupParent3.setLevelName2(centerName2);
						groupParent3.setLevelId3(centerId3);
						groupParent3.setLevelName3(centerName3);
						groupParent3.setId(centerId3);
						groupParent3.setName(centerName3);
						groupParent3.setParentId(centerId2);
						groupParent3.setOrderPath(centerId1 + "/" + centerId2+ "/" + centerId3);
						vos.add(groupParent3);
					} else if (StringUtils.isNotBlank(centerId3)) {
						groupVO.setId(centerId3); // 三级目录id
						groupVO.setName(centerName3);
						groupVO.setChildren(childrens);
						groupVO.setParentId(centerId2);
						groupVO.setOrderPath(centerId1 + "/" + centerId2+ "/" + centerId3);

						QingCenterGroupVO groupParent1 = new QingCenterGroupVO();
						groupParent1.setLevelId1(centerId1);
						groupParent1.setLevelName1(centerName1);
						groupParent1.setId(centerId1);
						groupParent1.setName(centerName1);
						groupParent1.setOrderPath(centerId1);
						vos.add(groupParent1);

						QingCenterGroupVO groupParent2 = new QingCenterGroupVO();
						groupParent2.setLevelId1(centerId1);
						groupParent2.setLevelName1(centerName1);
						groupParent2.setLevelId2(centerId2);
						groupParent2.setLevelName2(centerName2);
						groupParent2.setId(centerId2);
						groupParent2.setName(centerName2);
						groupParent2.setParentId(centerId1);
						groupParent2.setOrderPath(centerId1 + "/" + centerId2);
						vos.add(groupParent2);
					}else if (StringUtils.isNotBlank(centerId2)) {
						groupVO.setId(centerId2); // 二级目录id
						groupVO.setName(centerName2);
						groupVO.setChildren(childrens);
						groupVO.setParentId(centerId1);
						groupVO.setOrderPath(centerId1 + "/" + centerId2);

						QingCenterGroupVO groupParent = new QingCenterGroupVO();
						groupParent.setLevelId1(centerId1);
						groupParent.setLevelName1(centerName1);
						groupParent.setId(centerId1);
						groupParent.setName(centerName1);
						groupParent.setOrderPath(centerId1);
						vos.add(groupParent);
					} else {
						// A level-1 folder gets no parent id and no ancestor entries. Only the
						// folder with its publish is added.
						groupVO.setId(centerId1); // 一级目录id
						groupVO.setName(centerName1);
						groupVO.setChildren(childrens);
						groupVO.setOrderPath(centerId1);
					}
					vos.add(groupVO);
				}
				return vos;
			}
		});

	}
	
	/**
	 * 数据大屏和轻报表发布目录列表，即按照权限来取相关发布目录
	 * @param roleIds 当前用户所拥有的权限
	 * @param sType 获取文件的类型
	 */
	public List<AbstractQingCenterVO> loadPublishedInfosForDsb(Set<String> roleIds, String sType) throws SQLException, AbstractQingIntegratedException {
		// Plain source filter: no ext-report join and no preset snapshot union. sType picks the
		// source list through getSourceCondition and also decides which preset union may be added.
		return loadPublishedInfosFor(roleIds, sType, false, false);
	}
	
	
	/**
	 * 预置轻报表起草文件或预置轻报表快照左侧目录，获取目前所拥有的有权限发布的目录
	 * @param roleIds 当前用户所拥有的权限
	 * @param isPresetSnap 是否预置轻报表快照
	 */
	public List<AbstractQingCenterVO> loadPublishedInfosForExtReport(Set<String> roleIds, boolean isPresetSnap) throws SQLException, AbstractQingIntegratedException {
		// Always asks for extreport publishes and adds the join to T_QING_EXTRPT_INFO, so only
		// publishes whose tag id has an ext-report row come back. isPresetSnap decides whether the
		// preset user's extreport publishes are added as well.
		return loadPublishedInfosFor(roleIds, EXTREPORT, true, isPresetSnap);
	}

	/**
	 * 1、获取当前能查看的所有文件夹目录结构
	 * 2、用户如果有预置文件权限，则将所拥有的文件夹目录职级补全；
	 * 3、用户自己创建的文件夹，则通过文件夹目录创建者进行判断
	 * @param roleIds	当前用户拥有的角色id
	 * @param sType 	文件类型
	 * @param extReportJoin 如果是预置轻报表起草或轻报表快照
	 * @param isPresetSnap  如果是预置轻报表快照
	 * @return
	 * @throws SQLException
	 * @throws AbstractQingIntegratedException
	 */
	private List<AbstractQingCenterVO> loadPublishedInfosFor(Set<String> roleIds, String sType, boolean extReportJoin,final boolean isPresetSnap) throws SQLException, AbstractQingIntegratedException {
		// Same permission union as loadPublishedInfos, narrowed by publish source and optionally
		// by the ext-report join, then flattened by handleResult. Unlike loadPublishedInfos, the
		// preset unions here choose rows by the folder creator, CR.FCREATORID, rather than the
		// publish creator.
		final String userId = this.context.getUserId();
		String sqlInQuestion = "null";//用于查询权限发布文件
		// Same placeholder building as loadPublishedInfos: n role ids give n markers, and none
		// leaves IN (null).
		if (roleIds != null && roleIds.size() > 0) {
			StringBuilder sqlInQuestionBuilder = new StringBuilder();
			sqlInQuestionBuilder.append("?");
			for (int i = 1; i < roleIds.size(); i++) {
				sqlInQuestionBuilder.append(",?");
			}
			sqlInQuestion = sqlInQuestionBuilder.toString();
		}

		//发布至当前用户所有的发布对象
		String extReportJoinSql = " INNER JOIN T_QING_EXTRPT_INFO E ON P.FTAGID=E.FID";
		String sql = "SELECT DISTINCT FID, FNAME, FTAGID, FSOURCE, FCREATETIME, FCREATORID, FSCHEMAID, FPATH, FCENTERID1, FCENTERNAME1, FCENTERID2, FCENTERNAME2, FCENTERID3, FCENTERNAME3, FCENTERID4, FCENTERNAME4 "
					+ " FROM ( SELECT P.FID, P.FNAME ,P.FTAGID,P.FSOURCE, P.FCREATETIME, P.FCREATORID, P.FSCHEMAID, P.FPATH , C1.FID AS FCENTERID1, C1.FNAME AS FCENTERNAME1, C2.FID AS FCENTERID2, C2.FNAME AS FCENTERNAME2, "
					+ " C3.FID AS FCENTERID3, C3.FNAME AS FCENTERNAME3, C4.FID AS FCENTERID4, C4.FNAME AS FCENTERNAME4"
					+ " FROM T_QING_PERMPUBLISH PERM "
					+ " INNER JOIN T_QING_PUBLISH P ON PERM.FPUBLISHID=P.FID "
					+ (extReportJoin ? extReportJoinSql : "")
					+ " INNER JOIN T_QING_CENTER_RELATION CR ON P.FPATH=CR.FID "
					+ " LEFT JOIN T_QING_CENTER C1 ON C1.FID=CR.FCENTERID "
					+ " LEFT JOIN T_QING_CENTER C2 ON C2.FID=CR.FCENTERID1 "
					+ " LEFT JOIN T_QING_CENTER C3 ON C3.FID=CR.FCENTERID2 "
					+ " LEFT JOIN T_QING_CENTER C4 ON C4.FID=CR.FCENTERID3 "
					+ " WHERE P.FTYPE='1' AND "
					+ "((PERM.FVIEWERID =? AND PERM.FTYPE='0') OR (PERM.FVIEWERID IN (" + sqlInQuestion + ") AND PERM.FTYPE='1')) "
					+ " AND (P.FSOURCE IN( '"+getSourceCondition(sType)+ "')) "
					+ " UNION "
					+ " SELECT P.FID, P.FNAME, P.FTAGID, P.FSOURCE, P.FCREATETIME, P.FCREATORID, P.FSCHEMAID, P.FPATH , C1.FID AS FCENTERID1, C1.FNAME AS FCENTERNAME1, C2.FID AS FCENTERID2, C2.FNAME AS FCENTERNAME2, "
					+ " C3.FID AS FCENTERID3, C3.FNAME AS FCENTERNAME3, C4.FID AS FCENTERID4, C4.FNAME AS FCENTERNAME4 "
					+ " FROM T_QING_PUBLISH P "
					+ (extReportJoin ? extReportJoinSql : "")
					+ " INNER JOIN T_QING_CENTER_RELATION CR ON P.FPATH=CR.FID "
					+ " LEFT JOIN T_QING_CENTER C1 ON C1.FID=CR.FCENTERID "
					+ " LEFT JOIN T_QING_CENTER C2 ON C2.FID=CR.FCENTERID1 "
					+ " LEFT JOIN T_QING_CENTER C3 ON C3.FID=CR.FCENTERID2 "
					+ " LEFT JOIN T_QING_CENTER C4 ON C4.FID=CR.FCENTERID3 "
					+ "	WHERE  P.FTYPE='1' AND P.FCREATORID=? "
					+ " AND (P.FSOURCE IN( '"+getSourceCondition(sType)+ "'))";//按照发布文件类型进行过滤
		// Binds user id, role ids, then user id. Each preset union below adds the preset user id
		// after these, and at most one of them runs for a given set of flags and sType.
		ArrayList<Object> queryValue = new ArrayList<Object>();
		queryValue.add(userId);
		if (CollectionUtils.isNotEmpty(roleIds))
			queryValue.addAll(roleIds);
		queryValue.add(userId);

		boolean isCurrentUserInQingAdminRole = IntegratedHelper.isCurrentUserInQingAdminRole();
		boolean isPresetManagePermission = IntegratedHelper.checkExtReportPresetManagePermission(context);

		// Without the ext-report join, the source type decides which role may add the preset
		// user's folders. With the join, this block is skipped, and only the isPresetSnap block
		// below can add them.
		if (!extReportJoin) {
			//如果文件类型为预置轻报表快照和预置轻报表起草时，对角色类型提出更高要求
			if (!PublishSourceEnum.extreport.name().equals(sType)
					&& !PublishSourceEnum.all.name().equals(sType)) {
				//系统管理员权限-默认按照发布的文件内容查询文件，不包括预置报表内容
				if (isCurrentUserInQingAdminRole) {
					// For an admin and a source type other than extreport or all, the preset
					// user's publishes are added, except extreport and dashboard ones. This arm
					// does not apply the getSourceCondition list, so any other source passes.
					sql += " UNION "
							+ " SELECT P.FID, P.FNAME ,P.FTAGID,P.FSOURCE, P.FCREATETIME, P.FCREATORID, P.FSCHEMAID, P.FPATH , C1.FID AS FCENTERID1, C1.FNAME AS FCENTERNAME1, C2.FID AS FCENTERID2, C2.FNAME AS FCENTERNAME2, "
							+ "C3.FID AS FCENTERID3, C3.FNAME AS FCENTERNAME3, C4.FID AS FCENTERID4, C4.FNAME AS FCENTERNAME4 "
							+ " FROM T_QING_PUBLISH P "
							+ " INNER JOIN T_QING_CENTER_RELATION CR ON P.FPATH=CR.FID "
							+ " LEFT JOIN T_QING_CENTER C1 ON CR.FCENTERID = C1.FID "
							+ " LEFT JOIN T_QING_CENTER c2 ON cr.FCENTERID1 = c2.FID "
							+ " LEFT JOIN T_QING_CENTER c3 ON cr.FCENTERID2 = c3.FID "
							+ " LEFT JOIN T_QING_CENTER c4 ON cr.FCENTERID3 = c4.FID "
							+ "	WHERE CR.FCREATORID = ?"
							+ " AND (P.FSOURCE != '"+ PublishSourceEnum.extreport.name()+"') AND (P.FSOURCE != '"+ PublishSourceEnum.dashboard.name()+"')";
					queryValue.add(IntegratedHelper.getPresetUserId());
				}
			}else{
				// For extreport or all, only a user with preset-manage permission gets the preset
				// user's extreport publishes.
				if (isPresetManagePermission) {
					//只有预置文件管理员能查询预置快照
					sql += " UNION "
							+ " SELECT P.FID, P.FNAME ,P.FTAGID,P.FSOURCE, P.FCREATETIME, P.FCREATORID, P.FSCHEMAID, P.FPATH , C1.FID AS FCENTERID1, C1.FNAME AS FCENTERNAME1, C2.FID AS FCENTERID2, C2.FNAME AS FCENTERNAME2, "
							+ "C3.FID AS FCENTERID3, C3.FNAME AS FCENTERNAME3, C4.FID AS FCENTERID4, C4.FNAME AS FCENTERNAME4 "
							+ " FROM T_QING_PUBLISH P "
							+ " INNER JOIN T_QING_CENTER_RELATION CR ON P.FPATH=CR.FID "
							+ " LEFT JOIN T_QING_CENTER C1 ON CR.FCENTERID = C1.FID "
							+ " LEFT JOIN T_QING_CENTER c2 ON cr.FCENTERID1 = c2.FID "
							+ " LEFT JOIN T_QING_CENTER c3 ON cr.FCENTERID2 = c3.FID "
							+ " LEFT JOIN T_QING_CENTER c4 ON cr.FCENTERID3 = c4.FID "
							+ "	WHERE CR.FCREATORID = ? AND (P.FSOURCE = '"+ PublishSourceEnum.extreport.name()+"')";
					queryValue.add(IntegratedHelper.getPresetUserId());
				}
			}

		}

		//在请求轻报表快照的Publish时，如果包含快照，需要把预置快照查询出来
		if (PublishSourceEnum.extreport.name().equals(sType)&& isPresetManagePermission&&isPresetSnap) {
				// Reached from loadPublishedInfosForExtReport when isPresetSnap is true and the
				// user may manage presets. loadPublishedInfosForDsb always passes false for
				// isPresetSnap, so it never gets here.
				sql += " UNION "
						+ " SELECT P.FID, P.FNAME ,P.FTAGID,P.FSOURCE, P.FCREATETIME, P.FCREATORID, P.FSCHEMAID, P.FPATH , C1.FID AS FCENTERID1, C1.FNAME AS FCENTERNAME1, C2.FID AS FCENTERID2, C2.FNAME AS FCENTERNAME2, "
						+ "C3.FID AS FCENTERID3, C3.FNAME AS FCENTERNAME3, C4.FID AS FCENTERID4, C4.FNAME AS FCENTERNAME4 "
						+ " FROM T_QING_PUBLISH P "
						+ " INNER JOIN T_QING_CENTER_RELATION CR ON P.FPATH=CR.FID "
						+ " LEFT JOIN T_QING_CENTER C1 ON CR.FCENTERID = C1.FID "
						+ " LEFT JOIN T_QING_CENTER c2 ON cr.FCENTERID1 = c2.FID "
						+ " LEFT JOIN T_QING_CENTER c3 ON cr.FCENTERID2 = c3.FID "
						+ " LEFT JOIN T_QING_CENTER c4 ON cr.FCENTERID3 = c4.FID "
						+ "	WHERE CR.FCREATORID = ? AND (P.FSOURCE = '"+ PublishSourceEnum.extreport.name()+"')";
				queryValue.add(IntegratedHelper.getPresetUserId());
		}

		sql += " ) T  WHERE T.FID IS NOT NULL ";// 防止出现FID为空的情况
		// Newest publish first. handleResult keeps that order in the list it builds.
		sql += " ORDER BY T.FCREATETIME DESC";

		return dbExcuter.query(sql, queryValue.toArray(), new ResultHandler<List<AbstractQingCenterVO>>() {
			@Override
			public List<AbstractQingCenterVO> handle(ResultSet rs) throws SQLException {
				return handleResult(rs);
			}
		});
	}

	/**
	 *获取文件的发布来源
	 */
	private String getSourceCondition(String sType){
		//预置文件和预置快照文件类型过滤要区分开
		String sourceCondition = PublishSourceEnum.subject.name()+
				"','"+PublishSourceEnum.bill.name()+
				"','"+PublishSourceEnum.control.name()+
				"','"+PublishSourceEnum.report.name();
		// Returns the inside of a quoted IN list, and the caller adds the outer quotes. The
		// default subject','bill','control','report becomes
		// IN('subject','bill','control','report'). extreport replaces it with extreport alone, and
		// all adds extreport to the default. Only enum names are spliced into the SQL, whatever
		// sType holds.
		if(EXTREPORT.equals(sType)){
			sourceCondition= PublishSourceEnum.extreport.name();
		}
		//查询出全部发布
		else if(ALL.equals(sType)){
			sourceCondition = sourceCondition + "','" + PublishSourceEnum.extreport.name();
		}
		return sourceCondition;
	}

	/**
	 * 拼装一个4级目录中的每一层目录
	 */
	private List<AbstractQingCenterVO> handleResult(ResultSet rs) throws SQLException {
		// Flattens each row into folder entries the same way as loadPublishedInfos. It also copies
		// schema id, creator id, parent relation and publish time onto the publish, and marks the
		// publish and every folder entry preset when the creator is the preset user.
		QingCenterMenuVO centerMenuvo = null;
		QingCenterGroupVO centerGroupvo = null;
		List<AbstractQingCenterVO> arrCenterGroup = new ArrayList<AbstractQingCenterVO>(10); //存放目录树

		while (rs.next()) {
			//发布表目录详细信息
			centerMenuvo = new QingCenterMenuVO();
			centerMenuvo.setId(rs.getString("FID"));
			centerMenuvo.setName(rs.getString("FNAME"));
			centerMenuvo.setTagId(rs.getString("FTAGID"));
			centerMenuvo.setSource(rs.getString("FSOURCE"));
			centerMenuvo.setSchemaId(rs.getString("FSCHEMAID"));
			centerMenuvo.setUserId(rs.getString("FCREATORID"));
			centerMenuvo.setParentId(rs.getString("FPATH"));
			centerMenuvo.setPreset(IntegratedHelper.getPresetUserId().equals(rs.getString("FCREATORID")));
			// FCREATETIME is read as a timestamp and stored as epoch milliseconds.
			centerMenuvo.setPublishTime(rs.getTimestamp("FCREATETIME").getTime());
			
			String publishId = rs.getString("FID");
			String centerId1 = rs.getString("FCENTERID1");
			String centerId2 = rs.getString("FCENTERID2");
			String centerId3 = rs.getString("FCENTERID3");
			String centerId4 = rs.getString("FCENTERID4");
			String centerName1 = rs.getString("FCENTERNAME1");
			String centerName2 = rs.getString("FCENTERNAME2");
			String centerName3 = rs.getString("FCENTERNAME3");
			String centerName4 = rs.getString("FCENTERNAME4");
			
			centerMenuvo.setOrderPath(publishId); // 排序路径
			List<AbstractQingCenterVO> childrens = new ArrayList<AbstractQingCenterVO>();
			childrens.add(centerMenuvo);
			
			//构造一个4级树，每层目录为一条数据，不完整
			centerGroupvo = new QingCenterGroupVO();// 目录信息
			centerGroupvo.setLevelId1(centerId1); // 一级目录id
			centerGroupvo.setLevelName1(centerName1);
			centerGroupvo.setLevelId2(centerId2);
			centerGroupvo.setLevelName2(centerName2);
			centerGroupvo.setLevelId3(centerId3); // 三级目录id
			centerGroupvo.setLevelName3(centerName3);
			centerGroupvo.setLevelId4(centerId4);
			centerGroupvo.setLevelName4(centerName4);
			centerGroupvo.setRelationId(rs.getString("FPATH"));
			centerGroupvo.setPreset(IntegratedHelper.getPresetUserId().equals(rs.getString("FCREATORID")));
			// Level-4 row a, b, c, d gives ancestor entries a, a/b and a/b/c, then the a/b/c/d
			// folder holding the publish. A level-2 row gives only a, then a/b.
			if (StringUtils.isNotBlank(centerId4)) {
				/**
				 * centerGroupvo为底层目录，将发布到该目录中的文件放入树
				 * 为了构造一个目录树，每层目录也放入该树
				 */
				centerGroupvo.setId(centerId4); // 四级目录id
				centerGroupvo.setName(centerName4);
				centerGroupvo.setChildren(childrens);
				centerGroupvo.setParentId(centerId3);
				centerGroupvo.setOrderPath(centerId1 + "/" + centerId2 + "/" + centerId3+ "/" + centerId4);

				QingCenterGroupVO groupParent1 = new QingCenterGroupVO();
				groupParent1.setLevelId1(centerId1);
				groupParent1.setLevelName1(centerName1);
				groupParent1.setId(centerId1);
				groupParent1.setName(centerName1);
				groupParent1.setOrderPath(centerId1);
				groupParent1.setPreset(IntegratedHelper.getPresetUserId().equals(rs.getString("FCREATORID")));
				arrCenterGroup.add(groupParent1);

				QingCenterGroupVO groupParent2 = new QingCenterGroupVO();
				groupParent2.setLevelId1(centerId1);
				groupParent2.setLevelName1(centerName1);
				groupParent2.setLevelId2(centerId2);
				groupParent2.setLevelName2(centerName2);
				groupParent2.setId(centerId2);
				groupParent2.setName(centerName2);
				groupParent2.setParentId(centerId1);
				groupParent2.setOrderPath(centerId1 + "/" + centerId2);
				groupParent2.setPreset(IntegratedHelper.getPresetUserId().equals(rs.getString("FCREATORID")));
				arrCenterGroup.add(groupParent2);

				QingCenterGroupVO groupParent3 = new QingCenterGroupVO();
				groupParent3.setLevelId1(centerId1);
				groupParent3.setLevelName1(centerName1);
				groupParent3.setLevelId2(centerId2);
				groupParent3.setLevelName2(centerName2);
				groupParent3.setLevelId3(centerId3);
				groupParent3.setLevelName3(centerName3);
				groupParent3.setId(centerId3);
				groupParent3.setName(centerName3);				
				groupParent3.setParentId(centerId2);
				groupParent3.setPreset(IntegratedHelper.getPresetUserId().equals(rs.getString("FCREATORID")));
				groupParent3.setOrderPath(centerId1 + "/" + centerId2 + "/" + centerId3);
				arrCenterGroup.add(groupParent3);
			} else if (StringUtils.isNotBlank(centerId3)) {
				centerGroupvo.setId(centerId3); // 三级目录id
				centerGroupvo.setName(centerName3);
				centerGroupvo.setChildren(childrens);
				centerGroupvo.setParentId(centerId2);
				centerGroupvo.setOrderPath(centerId1 + "/" + centerId2+ "/" + centerId3);

				QingCenterGroupVO groupParent1 = new QingCenterGroupVO();
				groupParent1.setLevelId1(centerId1);
				groupParent1.setLevelName1(centerName1);
				groupParent1.setId(centerId1);
				groupParent1.setName(centerName1);
				groupParent1.setOrderPath(centerId1);
				groupParent1.setPreset(IntegratedHelper.getPresetUserId().equals(rs.getString("FCREATORID")));
				arrCenterGroup.add(groupParent1);

				QingCenterGroupVO groupParent2 = new QingCenterGroupVO();
				groupParent2.setLevelId1(centerId1);
				groupParent2.setLevelName1(centerName1);
				groupParent2.setLevelId2(centerId2);
				groupParent2.setLevelName2(centerName2);
				groupParent2.setId(centerId2);
				groupParent2.setName(centerName2);
				groupParent2.setParentId(centerId1);
				groupParent2.setPreset(IntegratedHelper.getPresetUserId().equals(rs.getString("FCREATORID")));
				groupParent2.setOrderPath(centerId1 + "/" + centerId2);
				arrCenterGroup.add(groupParent2);
			} else if (StringUtils.isNotBlank(centerId2)) {
				centerGroupvo.setId(centerId2); // 二级目录id
				centerGroupvo.setName(centerName2);
				centerGroupvo.setChildren(childrens);
				centerGroupvo.setParentId(centerId1);
				centerGroupvo.setOrderPath(centerId1 + "/" + centerId2);

				QingCenterGroupVO groupParent = new QingCenterGroupVO();
				groupParent.setLevelId1(centerId1);
				groupParent.setLevelName1(centerName1);
				groupParent.setId(centerId1);
				groupParent.setName(centerName1);
				groupParent.setPreset(IntegratedHelper.getPresetUserId().equals(rs.getString("FCREATORID")));
				groupParent.setOrderPath(centerId1);
				arrCenterGroup.add(groupParent);
			} else {
				centerGroupvo.setId(centerId1); // 一级目录id
				centerGroupvo.setName(centerName1);
				centerGroupvo.setChildren(childrens);
				centerGroupvo.setOrderPath(centerId1);
			}
			// In every branch, the folder holding the publish is added after its ancestors, so a
			// parent entry always comes before its child in the list.
			arrCenterGroup.add(centerGroupvo);
		}
		return arrCenterGroup;
	}

	/**
	 * 获取当前用户一个目录下的发布文件
	 */
	public List<PublishVO> loadPublishInfos(String pathId) throws SQLException, AbstractQingIntegratedException {
		// Lists the current user's publishes of FTYPE '1' filed directly in one folder relation,
		// oldest first, each with a display name for its source.
		StringBuilder sqlSelect = new StringBuilder();
		sqlSelect.append(" SELECT P.FID, P.FTYPE, P.FSOURCE, P.FNAME, P.FPATH,")
						.append(" P.FSCHEMAID, P.FANALYSIS, P.FTAGID, P.FCARRYDATA, THEME.FNAME AS THEMENAME, EXTRPT.FNAME AS EXTRPTNAME")
						.append(" FROM T_QING_PUBLISH P")
						.append(" LEFT JOIN T_QING_THEME THEME ON THEME.FID = P.FTAGID")
						.append(" LEFT JOIN T_QING_EXTRPT_INFO EXTRPT ON EXTRPT.FID = P.FTAGID")
						.append(" WHERE P.FTYPE=? AND P.FCREATORID=? AND P.FPATH=?")
						.append(" ORDER BY P.FCREATETIME");
		// FTYPE is bound as the string "1", matching the '1' literal the tree queries use.
		Object[] params = new Object[] { "1", context.getUserId(), pathId };

		List<PublishVO> listVO = dbExcuter.query(sqlSelect.toString(), params, new ResultHandler<List<PublishVO>>() {
			@Override
			public List<PublishVO> handle(ResultSet rs) throws SQLException {
				List<PublishVO> listVO = new ArrayList<PublishVO>(10);
				PublishVO vo = null;
				while (rs.next()) {
					// The LEFT JOINs to themes and ext reports can repeat a publish. Only a row
					// equal to the previous one is skipped, which relies on repeats arriving next
					// to each other.
					String fid = rs.getString("fid");
					// 跳过重复的fid
					if (vo != null && fid.equals(vo.getId())) {
						continue;
					}
					vo = new PublishVO();
					vo.setId(fid);
					vo.setPublishTargetType(rs.getInt("FTYPE"));
					vo.setName(rs.getString("FNAME"));
					vo.setPath(rs.getString("FPATH"));
					vo.setSchemaId(rs.getString("FSCHEMAID"));
					vo.setCanAnalysis(rs.getBoolean("FANALYSIS"));
					vo.setCarryData(rs.getBoolean("FCARRYDATA"));
					vo.setPublishSourceType(rs.getString("FSOURCE"));
					String publishSourceType = rs.getString("FSOURCE");
					// Source name: theme name for dashboard and subject, form display name for
					// bill and report, ext-report name for extreport, and the raw tag id for
					// anything else.
					if (PublishSourceEnum.dashboard.name().equals(publishSourceType)
							|| PublishSourceEnum.subject.name().equals(publishSourceType)) {
						vo.setPublishSourceName(rs.getString("THEMENAME"));
					} else if (PublishSourceEnum.bill.name().equals(publishSourceType)
							|| PublishSourceEnum.report.name().equals(publishSourceType)) {
						// ResultHandler.handle may only throw SQLException, so the helper's
						// runtime exception is wrapped and leaves query as a SQLException whose
						// cause is the original.
						try {
							vo.setPublishSourceName(IntegratedHelper.queryFormDisplayName(rs.getString("FTAGID")));
						} catch (IntegratedRuntimeException e) {
							throw new SQLException(e);
						}
					} else if (PublishSourceEnum.extreport.name().equals(publishSourceType)) {
						vo.setPublishSourceName(rs.getString("EXTRPTNAME"));
					} else {
						vo.setPublishSourceName(rs.getString("FTAGID"));
					}
					vo.setTagId(rs.getString("FTAGID"));
					listVO.add(vo);
				}
				return listVO;
			}
		});
		return listVO;
	}

	/**
	 * 获取目录id
	 * @param userId
	 * @param catalogName
	 * @return
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public String getCatalogId(String userId, String catalogName)
			throws AbstractQingIntegratedException, SQLException {
		// 根据名字查询FID
		String sql = "SELECT C.FID FROM T_QING_CENTER C, T_QING_CENTER_RELATION R " + " WHERE ((C.FID = R.FCENTERID) OR (C.FID = R.FCENTERID1) OR (C.FID = R.FCENTERID2) OR (C.FID = R.FCENTERID3) ) " + " AND R.FCREATORID = ? AND C.FNAME = ?";
		// Finds a center id whose name matches and that sits at any of the four levels of one of
		// the user's relations. Only the first match is returned, and null means the user has no
		// folder with that name. It serves as the fallback id for the saveCenterName methods.
		return dbExcuter.query(sql, new Object[] { userId, catalogName }, new ResultHandler<String>() {
			@Override
			public String handle(ResultSet rs) throws SQLException {
				if (rs.next()) {
					return rs.getString("FID");
				}
				return null;
			}
		});
	}

	/**
	 * 返回一个分析目录关系下名字
	 * @param fid
	 * @return
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public List<String> getGroupNameByCenterGroupFid(String fid) throws AbstractQingIntegratedException, SQLException {
		String userId = context.getUserId();
		// step1:查询出中心父目录ids
		String selectCenterIdSQL = "SELECT FCENTERID, FCENTERID1, FCENTERID2, FCENTERID3 FROM T_QING_CENTER_RELATION WHERE FID = ? AND FCREATORID = ?";
		// Reads the four level ids of the user's relation. A relation of another user, or an
		// unknown id, gives an empty list. A level stored as ' ' is not null, so it is kept, but
		// it finds no center row in step 2.
		List<String> centerIds = dbExcuter.query(selectCenterIdSQL, new Object[] { fid, userId }, new ResultHandler<List<String>>() {
			@Override
			public List<String> handle(ResultSet rs) throws SQLException {
				List<String> results = new ArrayList<String>(4);
				if (rs.next()) {
					// Only the first matching row is read, and it yields at most four ids.
					String result = null;
					if ((result = rs.getString("FCENTERID")) != null)
						results.add(result);
					if ((result = rs.getString("FCENTERID1")) != null)
						results.add(result);
					if ((result = rs.getString("FCENTERID2")) != null)
						results.add(result);
					if ((result = rs.getString("FCENTERID3")) != null)
						results.add(result);
				}
				return results;
			}
		});
		// Without level ids there is nothing to look up, and an IN list with no values cannot be
		// built.
		if (centerIds.isEmpty()) {
			return new ArrayList<String>(0);
		}
		// step2:根据ids查找目录名称
		String selectNameSQL = "SELECT FNAME FROM T_QING_CENTER WHERE FID in (" + getListParamStrInSQL(centerIds) + ")";
		// The names query has no ORDER BY, so names come back in the order the database returns
		// them, which can differ from level order.
		return dbExcuter.query(selectNameSQL, centerIds.toArray(), new ResultHandler<List<String>>() {
			@Override
			public List<String> handle(ResultSet rs) throws SQLException {
				List<String> results = new ArrayList<String>(4);
				String result = null;
				while (rs.next()) {
					if ((result = rs.getString("FNAME")) != null)
						results.add(result);
				}
				return results;
			}
		});
	}

	/**
	 * 根据id查询目录
	 * @param fId
	 * @return
	 * @throws SQLException
	 * @throws AbstractQingIntegratedException
	 */
	public QingCenterGroupVO getQingCerterCatalog(String fId) throws SQLException, AbstractQingIntegratedException{
		// Returns only the id and name of one center row, or null when no row has that id. The
		// VO's level fields and relation id stay unset.
		String sql = "SELECT FID, FNAME FROM T_QING_CENTER WHERE FID = ?";
		return dbExcuter.query(sql, new Object[] { fId }, new ResultHandler<QingCenterGroupVO>(){
			@Override
			public QingCenterGroupVO handle(ResultSet rs) throws SQLException {
				QingCenterGroupVO qingCenterGroupVO = null;
				if(rs.next()){
					qingCenterGroupVO = new QingCenterGroupVO();
					qingCenterGroupVO.setId(rs.getString("FID"));
					qingCenterGroupVO.setName(rs.getString("FNAME"));
				}
				return qingCenterGroupVO;
			}
			
		});
	}
	
	/**
	 * 用于发布时根据目录及文件名称查询发布id，做验证
	 * @return
	 * @throws AbstractQingIntegratedException 
	 */
	public String loadPublishId(String centerName1, String centerName2, String centerName3, String centerName4, String publishName, String userId, int type, String publishSource) throws AbstractQingIntegratedException, SQLException {
		// A blank level-1 name means no folder can match, so no query runs.
		if(StringUtils.isBlank(centerName1)){
			return null;
		}
		// Matches a publish by name, creator, type and folder relation, and skips any whose source
		// equals publishSource. The folder relation id comes from findPublishPathByNames. When
		// that is null, FPATH compared with a null bind matches nothing, and the method returns
		// null.
		String sql = "SELECT PUB.FID FROM T_QING_PUBLISH PUB WHERE PUB.FNAME = ? AND PUB.FCREATORID=? AND PUB.FTYPE=? AND PUB.FPATH= ? AND PUB.FSOURCE != ?";
		String fpath = findPublishPathByNames(centerName1, centerName2, centerName3, centerName4, userId);
		List<Object> params = new ArrayList<Object>();
		params.add(publishName);
		params.add(userId);
		// type is compared as text, so 1 becomes "1".
		params.add(String.valueOf(type));
		params.add(fpath);
		params.add(publishSource);
		return dbExcuter.query(sql, params.toArray(), new ResultHandler<String>(){

			@Override
			public String handle(ResultSet rs) throws SQLException {
				if(rs.next()){
					return rs.getString("FID");
				}
				return null;
			}});
	}

	/**
	 * 根据分层的目录名详情查询发布文件的目录
	 * @param centerName1
	 * @param centerName2
	 * @param centerName3
	 * @param centerName4
	 * @param userId
	 * @return
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public String findPublishPathByNames(String centerName1, String centerName2, String centerName3, String centerName4, String userId) throws AbstractQingIntegratedException, SQLException {
		if(StringUtils.isBlank(centerName1)){
			return null;
		}
		// Turns the names into center ids with one lookup, then finds the user's relation whose
		// levels equal them. The relation's FID is returned, or null when none matches.
		String sql = "SELECT FID FROM  T_QING_CENTER_RELATION CR WHERE FCREATORID=? ";
		List<Object> params = new ArrayList<Object>();
		params.add(userId);

		//根据路径全称查找发布路径
		List<String> groupNames = new ArrayList<String>();
		if(StringUtils.isNotBlank(centerName4)){
			groupNames.add(centerName1);
			groupNames.add(centerName2);
			groupNames.add(centerName3);
			groupNames.add(centerName4);
			// All names go through one IN query. A name with no center row maps to null and binds
			// as null, which matches no relation.
			Map<String, String> groupMap = findGroupIdByName(groupNames);
			if(groupMap != null){
				String centerId1 = groupMap.get(centerName1);
				String centerId2 = groupMap.get(centerName2);
				String centerId3 = groupMap.get(centerName3);
				String centerId4 = groupMap.get(centerName4);
				params.add(centerId1);
				params.add(centerId2);
				params.add(centerId3);
				params.add(centerId4);
				sql+= (" AND CR.FCENTERID=? AND CR.FCENTERID1=? AND CR.FCENTERID2=? AND CR.FCENTERID3=?");
			}
		}else if(StringUtils.isNotBlank(centerName3)){
			groupNames.add(centerName1);
			groupNames.add(centerName2);
			groupNames.add(centerName3);
			Map<String, String> groupMap = findGroupIdByName(groupNames);
			if(groupMap != null){
				String centerId1 = groupMap.get(centerName1);
				String centerId2 = groupMap.get(centerName2);
				String centerId3 = groupMap.get(centerName3);
				params.add(centerId1);
				params.add(centerId2);
				params.add(centerId3);
				// For a three-level path the fourth level must be ' ', which picks the folder's
				// own relation rather than one of its subfolders. Example: names A, B, C with ids
				// a, b, c bind a, b, c and require FCENTERID3 to be ' '.
				sql+= (" AND CR.FCENTERID=? AND CR.FCENTERID1=? AND CR.FCENTERID2=? AND CR.FCENTERID3=' '");
			}
		}else if(StringUtils.isNotBlank(centerName2)){
			groupNames.add(centerName1);
			groupNames.add(centerName2);
			Map<String, String> groupMap = findGroupIdByName(groupNames);
			if(groupMap != null){
				String centerId1 = groupMap.get(centerName1);
				String centerId2 = groupMap.get(centerName2);
				params.add(centerId1);
				params.add(centerId2);
				sql+= (" AND CR.FCENTERID=? AND CR.FCENTERID1=? AND CR.FCENTERID2=' '");
			}
		}else{
			groupNames.add(centerName1);
			Map<String, String> groupMap = findGroupIdByName(groupNames);
			if(groupMap != null){
				String centerId1 = groupMap.get(centerName1);
				params.add(centerId1);
				sql+= (" AND CR.FCENTERID=? AND CR.FCENTERID1=' '");
			}
		}
		return dbExcuter.query(sql, params.toArray(), new ResultHandler<String>(){

			@Override
			public String handle(ResultSet rs) throws SQLException {
				if(rs.next()){
					return rs.getString("FID");
				}
				return null;
			}});

	}

	/**
	 * 根据目录名查目录id
	 * @param groupNames
	 * @return
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	private Map<String, String> findGroupIdByName(final List<String> groupNames) throws AbstractQingIntegratedException, SQLException {
		// Returns null for a null or empty list. Otherwise it returns a map from name to center
		// id, without entries for names that have no row.
		if(groupNames == null || groupNames.size() == 0)
			return null;
		String sqlInName = "null";
		if (groupNames != null && groupNames.size() > 0) {
			StringBuilder sqlInNameBuilder = new StringBuilder();
			sqlInNameBuilder.append("?");
			for (int i = 1; i < groupNames.size(); i++) {
				sqlInNameBuilder.append(",?");
			}
			sqlInName = sqlInNameBuilder.toString();
		}
		// One placeholder per name. Repeated names give repeated markers, and IN still matches
		// each row once.
		String sql = "SELECT FID, FNAME FROM T_QING_CENTER WHERE FNAME IN (" + sqlInName + ")";
		return dbExcuter.query(sql, groupNames.toArray(), new ResultHandler<Map<String, String>>(){
			@Override
			public Map<String, String> handle(ResultSet rs) throws SQLException {
				Map<String, String> groupMap = new HashMap<String, String>(4);
				while(rs.next()){
					// If two center rows share a name, the one read last wins.
					groupMap.put(rs.getString("FNAME"), rs.getString("FID"));
				}
				return groupMap;
			}});
	}

	/**
	 * 查询所有预置文件夹
	 */
	public List<QingCenterGroupVO> loadCenterPresetGroups() throws AbstractQingIntegratedException, SQLException {

		// Both role flags here come from QingContext.getCurrent(), not from the context field.
		boolean isCurrentUserInQingAdminRole = IntegratedHelper.isCurrentUserInQingAdminRole();
		boolean isPresetManagePermission = IntegratedHelper.checkExtReportPresetManagePermission(QingContext.getCurrent());

		String dataTypeStr = "";
		String type = "";
		// Preset-manage only: keeps folders whose publishes are extreport. The IS NULL arm also
		// keeps folders with no publish, for which the LEFT JOIN leaves P.FSOURCE null.
		if (isPresetManagePermission && !isCurrentUserInQingAdminRole) {
			//如果是预置文件管理员，则不能包含其他文件类型
			dataTypeStr = " AND (P.FSOURCE = ? or P.FSOURCE is NULL)";
			type = PublishSourceEnum.extreport.name();
		}else if(isCurrentUserInQingAdminRole && !isPresetManagePermission){
			//如果是系统管理员，则不能包含轻报表快照
			dataTypeStr = " AND P.FSOURCE != ? ";
			// Admin only: drops joined rows whose publish is extreport. With both flags or
			// neither, no source filter is added and type stays empty.
			type =  PublishSourceEnum.extreport.name();
		}



		// 联表查询预置用户的4级目录，每条关系得出一条4级目录信息
		String sql = " SELECT DISTINCT CR.FID AS FRELATIONID, C1.FID as FCENTERID1, C1.FNAME as FCENTERNAME1, C2.FID as FCENTERID2, C2.FNAME as FCENTERNAME2, C3.FID as FCENTERID3, C3.FNAME as FCENTERNAME3, C4.FID as FCENTERID4, C4.FNAME as FCENTERNAME4, CR.FCREATETIME FROM T_QING_CENTER_RELATION CR "
				+ " LEFT JOIN T_QING_CENTER C1 ON CR.FCENTERID = C1.FID "
				+ " LEFT JOIN T_QING_CENTER C2 ON CR.FCENTERID1 = C2.FID "
				+ " LEFT JOIN T_QING_CENTER C3 ON CR.FCENTERID2 = C3.FID "
				+ " LEFT JOIN T_QING_CENTER C4 ON CR.FCENTERID3 = C4.FID "
				+ " LEFT JOIN T_QING_PUBLISH P ON CR.FID = P.FPATH "
				+ " WHERE CR.FCREATORID = ?"+dataTypeStr+" ORDER BY CR.FCREATETIME ASC ";

		// DISTINCT folds the one-row-per-publish output of the publish join back to one row per
		// relation. CR.FCREATETIME is in the select list, so it can be used in ORDER BY next to
		// DISTINCT. The preset user id fills the creator placeholder.
		ArrayList<Object> queryValue = new ArrayList<Object>();
		queryValue.add(IntegratedHelper.getPresetUserId());

		// The source value is bound only when a filter was chosen, matching the single extra ? in
		// dataTypeStr.
		if (!StringUtils.isEmpty(type)) {
			queryValue.add(type);
		}


		return dbExcuter.query(sql, queryValue.toArray(), new ResultHandler<List<QingCenterGroupVO>>() {
			@Override
			public List<QingCenterGroupVO> handle(ResultSet rs) throws SQLException {
				QingCenterGroupVO vo = null;
				List<QingCenterGroupVO> vos = new ArrayList<QingCenterGroupVO>(10);
				while (rs.next()) {
					vo = new QingCenterGroupVO();
					vo.setLevelId1(rs.getString("FCENTERID1"));
					vo.setLevelName1(rs.getString("FCENTERNAME1"));
					vo.setLevelId2(rs.getString("FCENTERID2"));
					vo.setLevelName2(rs.getString("FCENTERNAME2"));
					vo.setLevelId3(rs.getString("FCENTERID3"));
					vo.setLevelName3(rs.getString("FCENTERNAME3"));
					vo.setLevelId4(rs.getString("FCENTERID4"));
					vo.setLevelName4(rs.getString("FCENTERNAME4"));
					// Every folder here belongs to the preset user, so each is marked preset. Id
					// and name come from the deepest non-blank level, as in loadCenterGroups.
					vo.setPreset(true);
					vo.setRelationId(rs.getString("FRELATIONID"));
					if (StringUtils.isNotBlank(rs.getString("FCENTERID4"))) {
						vo.setId(rs.getString("FCENTERID4"));
						vo.setName(rs.getString("FCENTERNAME4"));
					} else if (StringUtils.isNotBlank(rs.getString("FCENTERID3"))) {
						vo.setId(rs.getString("FCENTERID3"));
						vo.setName(rs.getString("FCENTERNAME3"));
					} else if (StringUtils.isNotBlank(rs.getString("FCENTERID2"))) {
						vo.setId(rs.getString("FCENTERID2"));
						vo.setName(rs.getString("FCENTERNAME2"));
					} else {
						vo.setId(rs.getString("FCENTERID1"));
						vo.setName(rs.getString("FCENTERNAME1"));
					}
					vos.add(vo);
				}
				return vos;
			}
		});
	}

	/**
	 * 加载预置目录下文件夹内容
	 */
	public List<PublishVO> loadPresetPublishInfos(String pathId) throws AbstractQingIntegratedException, SQLException {
		// Same listing as loadPublishInfos, but for the preset user's publishes in the given
		// folder relation, each marked preset.
		StringBuilder sqlSelect = new StringBuilder();
		sqlSelect.append("SELECT P.FID, P.FTYPE, P.FSOURCE, P.FNAME, P.FPATH, QC.FNAME AS PATHTEXT, ")
						.append(" P.FSCHEMAID, P.FANALYSIS, P.FTAGID, P.FCARRYDATA, THEME.FNAME AS THEMENAME, EXTRPT.FNAME AS EXTRPTNAME")
						.append(" FROM T_QING_PUBLISH P")
						.append(" LEFT JOIN T_QING_THEME THEME ON THEME.FID = P.FTAGID")
						.append(" LEFT JOIN T_QING_EXTRPT_INFO EXTRPT ON EXTRPT.FID = P.FTAGID")
						.append(" LEFT JOIN T_QING_CENTER QC ON QC.FID = P.FPATH")
						.append(" WHERE P.FTYPE=? AND P.FCREATORID=? AND P.FPATH=?")
						.append(" ORDER BY P.FCREATETIME");
		// Bound as type "1", the preset user id and the folder relation id, in the order of the
		// WHERE clause.
		Object[] params = new Object[] { "1", IntegratedHelper.getPresetUserId(), pathId };

		List<PublishVO> listVO = dbExcuter.query(sqlSelect.toString(), params, new ResultHandler<List<PublishVO>>() {
			@Override
			public List<PublishVO> handle(ResultSet rs) throws SQLException {
				List<PublishVO> listVO = new ArrayList<PublishVO>();
				PublishVO vo = null;
				while (rs.next()) {
					String fid = rs.getString("FID");
					// 跳过重复的fid
					if (vo != null && fid.equals(vo.getId())) {
						continue;
					}
					vo = new PublishVO();
					vo.setId(fid);
					vo.setPublishTargetType(rs.getInt("FTYPE"));
					vo.setName(rs.getString("FNAME"));
					vo.setPath(rs.getString("FPATH"));
					vo.setSchemaId(rs.getString("FSCHEMAID"));
					vo.setCanAnalysis(rs.getBoolean("FANALYSIS"));
					vo.setCarryData(rs.getBoolean("FCARRYDATA"));
					vo.setPublishSourceType(rs.getString("FSOURCE"));
					String publishSourceType = rs.getString("FSOURCE");
					if (PublishSourceEnum.dashboard.name().equals(publishSourceType)
							|| PublishSourceEnum.subject.name().equals(publishSourceType)) {
						vo.setPublishSourceName(rs.getString("THEMENAME"));
					} else if (PublishSourceEnum.bill.name().equals(publishSourceType)
							|| PublishSourceEnum.report.name().equals(publishSourceType)) {
						try {
							vo.setPublishSourceName(IntegratedHelper.queryFormDisplayName(rs.getString("FTAGID")));
						} catch (IntegratedRuntimeException e) {
							throw new SQLException(e);
						}
					} else if (PublishSourceEnum.extreport.name().equals(publishSourceType)) {
						vo.setPublishSourceName(rs.getString("EXTRPTNAME"));
					} else {
						vo.setPublishSourceName(rs.getString("FTAGID"));
					}
					vo.setTagId(rs.getString("FTAGID"));
					vo.setPreset(true);
					listVO.add(vo);
				}
				return listVO;
			}
		});
		return listVO;
	}


	/**
	 * 根据目录id查询其完整目录名路径
	 * @param publishPath
	 * @return
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public String findPublishNameByPath(String publishPath) throws AbstractQingIntegratedException, SQLException{
		// Joins level names from level 1 down to the deepest non-blank one. Example: A, B, blank,
		// blank gives "A/B". A blank publishPath gives "" without a query.
		String pathFullName = "";
		if(StringUtils.isNotBlank(publishPath)){
			QingCenterGroupVO centerGroup = loadCenterGroupByPublishPath(publishPath);
			if(null==centerGroup){
				return pathFullName;
			}
			if(StringUtils.isNotBlank(centerGroup.getLevelName4())){
				pathFullName = centerGroup.getLevelName1() + "/" + centerGroup.getLevelName2() + "/" +centerGroup.getLevelName3()+"/"+centerGroup.getLevelName4();
			}else if(StringUtils.isNotBlank(centerGroup.getLevelName3())){
				pathFullName = centerGroup.getLevelName1() + "/" + centerGroup.getLevelName2() + "/" +centerGroup.getLevelName3();
			}else if(StringUtils.isNotBlank(centerGroup.getLevelName2())){
				pathFullName = centerGroup.getLevelName1() + "/" + centerGroup.getLevelName2() ;
			}else if(StringUtils.isNotBlank(centerGroup.getLevelName1())){
				pathFullName = centerGroup.getLevelName1();
			}

		}
		return pathFullName;

	}
	
	/**
	 * 查询目录详细信息
	 */
	public QingCenterGroupVO loadCenterGroupByPublishPath(String path) throws AbstractQingIntegratedException, SQLException{
		// Loads one relation by its id, with the name of each level. The handler always returns a
		// VO: with no match it is empty, and otherwise its id and name follow the deepest
		// non-blank level, as in loadCenterGroups.
		final String sql = "SELECT CR.FID AS FRELATIONID, C1.FID AS FCENTERID1, C1.FNAME AS FCENTERNAME1 , C2.FID AS FCENTERID2, C2.FNAME AS FCENTERNAME2,C3.FID AS FCENTERID3, C3.FNAME AS FCENTERNAME3 , C4.FID AS FCENTERID4, C4.FNAME AS FCENTERNAME4 "
				+ " FROM T_QING_CENTER_RELATION CR "
				+ " LEFT JOIN T_QING_CENTER C1 ON CR.FCENTERID = C1.FID "
				+ " LEFT JOIN T_QING_CENTER C2 ON CR.FCENTERID1 = C2.FID "
				+ " LEFT JOIN T_QING_CENTER C3 ON CR.FCENTERID2 = C3.FID "
				+ " LEFT JOIN T_QING_CENTER C4 ON CR.FCENTERID3 = C4.FID"
				+ " WHERE CR.FID = ? ";
		return dbExcuter.query(sql, new Object[]{path}, new ResultHandler<QingCenterGroupVO>(){
			@Override
			public QingCenterGroupVO handle(ResultSet rs) throws SQLException {
				QingCenterGroupVO vo = new QingCenterGroupVO();
				while (rs.next()) {
					vo.setRelationId(rs.getString("FRELATIONID"));
					vo.setLevelId1(rs.getString("FCENTERID1"));
					vo.setLevelName1(rs.getString("FCENTERNAME1"));
					vo.setLevelId2(rs.getString("FCENTERID2"));
					vo.setLevelName2(rs.getString("FCENTERNAME2"));
					vo.setLevelId3(rs.getString("FCENTERID3"));
					vo.setLevelName3(rs.getString("FCENTERNAME3"));
					vo.setLevelId4(rs.getString("FCENTERID4"));
					vo.setLevelName4(rs.getString("FCENTERNAME4"));

					if (StringUtils.isNotBlank(rs.getString("FCENTERID4"))) {
						vo.setId(rs.getString("FCENTERID4"));
						vo.setName(rs.getString("FCENTERNAME4"));
					} else if (StringUtils.isNotBlank(rs.getString("FCENTERID3"))) {
						vo.setId(rs.getString("FCENTERID3"));
						vo.setName(rs.getString("FCENTERNAME3"));
					} else if (StringUtils.isNotBlank(rs.getString("FCENTERID2"))) {
						vo.setId(rs.getString("FCENTERID2"));
						vo.setName(rs.getString("FCENTERNAME2"));
					} else {
						vo.setId(rs.getString("FCENTERID1"));
						vo.setName(rs.getString("FCENTERNAME1"));
					}
				}
				return vo;
			}
		});
	}

	/**
	 * 1、根据目录的id集合返回路径全称集合，
	 * 2、使用Map<FID,FName>
	 * @param pathSet 完整的目录集合
	 * @return
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public Map<String, String> loadCenterGroupByPathBatch(final Set<String> pathSet) throws AbstractQingIntegratedException, SQLException {
		// Maps each relation id to a display string: a localized prefix, " : ", then the non-blank
		// level names joined by '/', e.g. "<prefix> : A/B". Ids with no relation row get no entry.
		StringBuilder paramBuilder = new StringBuilder();

		String sql = "SELECT CR.FID AS FRELATIONID, C1.FID AS FCENTERID1, C1.FNAME AS FCENTERNAME1 , C2.FID AS FCENTERID2, C2.FNAME AS FCENTERNAME2,C3.FID AS FCENTERID3, C3.FNAME AS FCENTERNAME3 , C4.FID AS FCENTERID4, C4.FNAME AS FCENTERNAME4 "
					+" FROM T_QING_CENTER_RELATION CR "
					+" LEFT JOIN T_QING_CENTER C1 ON CR.FCENTERID = C1.FID "
					+" LEFT JOIN T_QING_CENTER C2 ON CR.FCENTERID1 = C2.FID "
					+" LEFT JOIN T_QING_CENTER C3 ON CR.FCENTERID2 = C3.FID "
					+" LEFT JOIN T_QING_CENTER C4 ON CR.FCENTERID3 = C4.FID"
					+" WHERE CR.FID IN (";
		
		paramBuilder.append(sql);

		// Adds "?," per id, then removes the last comma, so 3 ids give (?,?,?). The removal
		// expects pathSet to hold at least one id.
		for(int i = 0;i<pathSet.size();i++){
			paramBuilder.append("?,");
		}

		paramBuilder.deleteCharAt(paramBuilder.length()-1);
		paramBuilder.append(")");

		// Bound values follow pathSet's own iteration order. Only the count has to match the
		// markers, since IN ignores order.
		Map<String,String> res = dbExcuter.query(paramBuilder.toString(), pathSet.toArray(), new ResultHandler<Map<String,String>>(){

			@Override
			public Map<String,String> handle(ResultSet rs) throws SQLException {
				Map<String,String> res = new HashMap<String,String>(16);

				while(rs.next()){
					StringBuilder currentPath = new StringBuilder();
					// The prefix is looked up through Messages for the current context once per
					// row.
					currentPath.append(Messages.getMLS(context,"qingAnalysisCenter","数据工作台阅览夹", Messages.ProjectName.QING_THEME));
					currentPath.append(" : ");
					final String fcentername1 = rs.getString("FCENTERNAME1");
	                final String fcentername2 = rs.getString("FCENTERNAME2");
	                final String fcentername3 = rs.getString("FCENTERNAME3");
	                final String fcentername4 = rs.getString("FCENTERNAME4");
	                
	                if (StringUtils.isNotBlank(fcentername1)) {
	                    currentPath.append(fcentername1);
	                }
	                if (StringUtils.isNotBlank(fcentername2)) {
	                    currentPath.append("/").append(fcentername2);
	                }
	                if (StringUtils.isNotBlank(fcentername3)) {
	                    currentPath.append("/").append(fcentername3);
	                }
	                if (StringUtils.isNotBlank(fcentername4)) {
	                    currentPath.append("/").append(fcentername4);
	                }

					
					res.put(rs.getString("FRELATIONID"),currentPath.toString());
				}

				return res;
			}

		});

		return res;

	}

	/**
	 * 加载发布信息
	 */
	public PublishVO loadPublishInfo(String userId, String fid) throws AbstractQingIntegratedException, SQLException {
		// Loads one publish only if userId created it, and returns null otherwise.
		String sql = " SELECT FNAME, FID, FTAGID, FTYPE, FPATH, FSOURCE, FCARRYDATA, FCREATETIME, FUPDATETIME, FTIME FROM T_QING_PUBLISH  WHERE FCREATORID=? AND FID=?";
		ArrayList<Object> queryValue = new ArrayList<Object>();
		queryValue.add(userId);
		queryValue.add(fid);

		PublishVO vo = dbExcuter.query(sql, queryValue.toArray(), new ResultHandler<PublishVO>() {
			@Override
			public PublishVO handle(ResultSet rs) throws SQLException {
				PublishVO vo = null;
				if (rs.next()) {
					vo = new PublishVO();
					vo.setId(fid);
					vo.setPublishTargetType(rs.getInt("FTYPE"));
					vo.setName(rs.getString("FNAME"));
					vo.setTagId(rs.getString("FTAGID"));
					vo.setCarryData(rs.getBoolean("FCARRYDATA"));
					// Preset is decided from the userId argument. The query already requires
					// FCREATORID to equal it.
					vo.setPreset(IntegratedHelper.getPresetUserId().equals(userId));
					vo.setCreateTime(rs.getTimestamp("FCREATETIME").getTime());
					vo.setUpdateTime(rs.getTimestamp("FUPDATETIME").getTime());
					vo.setCreateFormatTime(IntegratedHelper.formatDateTime(rs.getTimestamp("FCREATETIME")));
					vo.setUpdateFormatTime(IntegratedHelper.formatDateTime(rs.getTimestamp("FUPDATETIME")));
					String publishSourceType = rs.getString("FSOURCE");
					vo.setPublishSourceType(publishSourceType);
					vo.setPath(rs.getString("FPATH")); // 所属文件夹的地址
				}
				return vo;
			}
		});
		if (vo == null) {
			return null;
		}
		// The folder path text is built from the relation in FPATH by joining non-blank level
		// names with '/', e.g. "A/B/C".
		QingCenterGroupVO qingCenterGroupVO = loadCenterGroupByPublishPath(vo.getPath());
		if (qingCenterGroupVO == null) {
			return vo;
		}
		String pathText = null;
		if (StringUtils.isNotBlank(qingCenterGroupVO.getLevelName1())) {
			pathText = qingCenterGroupVO.getLevelName1();
		}
		if (StringUtils.isNotBlank(qingCenterGroupVO.getLevelName2())) {
			pathText += ("/" + qingCenterGroupVO.getLevelName2());
		}
		if (StringUtils.isNotBlank(qingCenterGroupVO.getLevelName3())) {
			pathText += ("/" + qingCenterGroupVO.getLevelName3());
		}
		if (StringUtils.isNotBlank(qingCenterGroupVO.getLevelName4())) {
			pathText += ("/" + qingCenterGroupVO.getLevelName4());
		}
		vo.setPathText(pathText);
		return vo;
	}


	/**
	 * 删除分析中心一级目录排序
	 */
	public void deleteCenterGroupPublishOrder() throws AbstractQingIntegratedException, SQLException {
		// Removes every saved order row of the current user.
		String userid = context.getUserId();
		String sql = "DELETE T_QING_CENTER_PUBLISH_ORDER WHERE FCREATORID=?";
		dbExcuter.execute(sql, new Object[] { userid });
	}

	/**
	 * 保存分析中心一级目录的目录顺序
	 */
	public void saveCenterGroupPublishOrder(List<String> arrCenterGroupId) throws AbstractQingIntegratedException, SQLException {
		// Writes one order row per id, each with its own generated id and the current user as
		// creator.
		String sql = "INSERT INTO T_QING_CENTER_PUBLISH_ORDER(FID,FCREATORID,FPATH,FPATHINDEX) VALUES(?,?,?,?)";
		String userid = context.getUserId();

		// Indexes count down from the list size. For [x, y, z], x gets 3, y gets 2 and z gets 1,
		// so the first id has the highest index. Rows already saved are left in place;
		// deleteCenterGroupPublishOrder is the method that clears them.
		int index = arrCenterGroupId.size();
		for (String centerGroup : arrCenterGroupId) {
			String sFID = dbExcuter.genStringId("T_QING_CENTER_PUBLISH_ORDER");
			Object[] params = new Object[] { sFID, userid, centerGroup, index };
			index--;
			dbExcuter.execute(sql, params);
		}
	}

	/**
	 * 获取分析中心一级目录排序
	 */
	public Map<String, Integer> loadCenterGroupPublishOrder() throws AbstractQingIntegratedException, SQLException {
		// Maps FPATH to its saved index. If a path has several rows, the one read last wins.
		String userid = context.getUserId();
		String sql = "SELECT CO.FPATH, CO.FPATHINDEX FROM T_QING_CENTER_PUBLISH_ORDER CO WHERE CO.FCREATORID = ? ";
			
		return dbExcuter.query(sql, new Object[]{userid}, new ResultHandler<Map<String, Integer>>() {
			@Override
			public Map<String, Integer> handle(ResultSet rs) throws SQLException {
				Map<String, Integer> map = new HashMap<String, Integer>(16);
				while(rs.next()){
					map.put(rs.getString("FPATH"), rs.getInt("FPATHINDEX"));
				}
				return map;
			}
		});
	}
		
	
	/**
	 * 删除指定用户创建的目录中没有发布文件的空目录
	 */
	public void deleteEmptyCenterGroupByUserId(final String userId) throws AbstractQingIntegratedException, SQLException {

		//查询发布的目录，并组装成QingCenterGroupVO
		final String queryPublishCenterGroupsql = "SELECT DISTINCT CR.FID AS FRELATIONID, CR.FCENTERID AS FCENTERID1, CR.FCENTERID1 AS FCENTERID2, CR.FCENTERID2 AS FCENTERID3, CR.FCENTERID3 AS FCENTERID4 FROM T_QING_PUBLISH T JOIN  T_QING_CENTER_RELATION CR ON T.FPATH = CR.FID AND CR.FCREATORID = T.FCREATORID "+
				"WHERE T.FCREATORID = ?";
		// Three steps: collect the relations that hold at least one of the user's publishes,
		// collect all the user's relations, then keep every relation that is such a folder or one
		// of its ancestors and delete the rest. Level ids are read straight from the relation
		// table, so unused levels come back as stored, not as joined names.
		List<QingCenterGroupVO> publishedCenterGroups = dbExcuter.query(queryPublishCenterGroupsql, new Object[]{userId}, new ResultHandler<List<QingCenterGroupVO>>(){
			@Override
			public List<QingCenterGroupVO> handle(ResultSet rs)throws SQLException {

				List<QingCenterGroupVO> arrCenterGroup = new ArrayList<QingCenterGroupVO>(10);
				QingCenterGroupVO centerGroupVo = null;

				while (rs.next()) {
					centerGroupVo = new QingCenterGroupVO();// 目录信息
					centerGroupVo.setRelationId(rs.getString("FRELATIONID"));
					centerGroupVo.setLevelId1(rs.getString("FCENTERID1")); // 一级目录id
					centerGroupVo.setLevelId2(rs.getString("FCENTERID2"));
					centerGroupVo.setLevelId3(rs.getString("FCENTERID3")); // 三级目录id
					centerGroupVo.setLevelId4(rs.getString("FCENTERID4"));
					arrCenterGroup.add(centerGroupVo);
				}
				return arrCenterGroup;
			}
		}
				);

		//查询当前用户创建的目录结构
		final String queryAllCenterGroupsql = "SELECT CR.FID AS FRELATIONID, CR.FCENTERID AS FCENTERID1, CR.FCENTERID1 AS FCENTERID2, CR.FCENTERID2 AS FCENTERID3, CR.FCENTERID3 AS FCENTERID4 FROM T_QING_CENTER_RELATION CR "+
				"WHERE CR.FCREATORID = ?";
		// Every relation the user created, whether or not it holds publishes. These are the
		// candidates for deletion.
		List<QingCenterGroupVO> allCenterGroups = dbExcuter.query(queryAllCenterGroupsql, new Object[]{userId}, new ResultHandler<List<QingCenterGroupVO>>(){
			@Override
			public List<QingCenterGroupVO> handle(ResultSet rs)throws SQLException {

				List<QingCenterGroupVO> arrCenterGroup = new ArrayList<QingCenterGroupVO>(10);
				QingCenterGroupVO centerGroupVo = null;

				while (rs.next()) {
					centerGroupVo = new QingCenterGroupVO();// 目录信息
					centerGroupVo.setRelationId(rs.getString("FRELATIONID"));
					centerGroupVo.setLevelId1(rs.getString("FCENTERID1")); // 一级目录id
					centerGroupVo.setLevelId2(rs.getString("FCENTERID2"));
					centerGroupVo.setLevelId3(rs.getString("FCENTERID3")); // 三级目录id
					centerGroupVo.setLevelId4(rs.getString("FCENTERID4"));

					arrCenterGroup.add(centerGroupVo);
				}
				return arrCenterGroup;
			}
		}
				);

		//从当前用户创建的目录结构中查找目录
		//如果目录是某个发布目录本身或其上级目录，则将其关系ID添加到需保留的目录中
		Set<String> needKeepRelationIdSet = new HashSet<String>();
		// Every published folder is tested against every relation. A relation is kept once any
		// published folder lies at it or below it, and the set holds each relation id once.
		for(QingCenterGroupVO sourceGroup : publishedCenterGroups){
			for(QingCenterGroupVO targetGroup: allCenterGroups){
				boolean bGroupNeedKeep = checkGroupNeedKeep(sourceGroup,targetGroup);
				if(bGroupNeedKeep){
					needKeepRelationIdSet.add(targetGroup.getRelationId());
				}
			}
		}

		// 组装空目录反向SQL
		String sqlInFid = "null";//用于删除多目录
		// One placeholder per kept id. The creator id is added after them to fill the final ?, so
		// the bound list is the kept ids followed by userId.
		if(needKeepRelationIdSet.size() > 0){
			  StringBuilder sqlInFidBuilder = new StringBuilder();  
			  sqlInFidBuilder.append("?");
			  for (int i = 1; i < needKeepRelationIdSet.size(); i++) {
			  sqlInFidBuilder.append(",?");
			  }
			  sqlInFid=sqlInFidBuilder.toString();
		}

		//删除空目录
		String deleteEmptySql = "DELETE FROM T_QING_CENTER_RELATION WHERE FID NOT IN("+sqlInFid+") AND FCREATORID=? ";
		List<String> needKeppFidList = new ArrayList<String>(needKeepRelationIdSet);
		needKeppFidList.add(userId);
		dbExcuter.execute(deleteEmptySql, needKeppFidList.toArray());
	}

	/**
	 * Returns true when targetGroup is sourceGroup itself or one of its ancestors: the target's
	 * deepest non-blank level, and every level above it, must equal the source's. Example: target
	 * a/b with source a/b/c/d matches on levels 1 and 2 and is kept. Target a/x does not match.
	 */
	private boolean checkGroupNeedKeep(QingCenterGroupVO sourceGroup,QingCenterGroupVO targetGroup){

		//判断目录是否需要保留
		if (StringUtils.isNotBlank(targetGroup.getLevelId4())) {
			if(targetGroup.getLevelId4().equals(sourceGroup.getLevelId4()) && targetGroup.getLevelId3().equals(sourceGroup.getLevelId3()) && targetGroup.getLevelId2().equals(sourceGroup.getLevelId2())&& targetGroup.getLevelId1().equals(sourceGroup.getLevelId1())){
				return true;
			}
		} else if (StringUtils.isNotBlank(targetGroup.getLevelId3())) {
			if(targetGroup.getLevelId3().equals(sourceGroup.getLevelId3()) && targetGroup.getLevelId2().equals(sourceGroup.getLevelId2())&& targetGroup.getLevelId1().equals(sourceGroup.getLevelId1())){
				return true;
			}
		} else if (StringUtils.isNotBlank(targetGroup.getLevelId2())) {
			if(targetGroup.getLevelId2().equals(sourceGroup.getLevelId2())&& targetGroup.getLevelId1().equals(sourceGroup.getLevelId1())){
				return true;
			}
		} else {
			if(targetGroup.getLevelId1().equals(sourceGroup.getLevelId1())){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 保存一级目录，已存在时返回同名目录id
	 * @param centerInfo
	 * @return
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public String saveCenterName1(QingCenterGroupVO centerInfo, String userId) throws AbstractQingIntegratedException, SQLException {
		// Creates a level-1 folder in sibling mode, since addType is null. With only the name set,
		// saveCenterGroup takes its level-1 branch, and levelId1 holds the new id. On a duplicate,
		// the existing id for that name is looked up instead, so repeat calls give the same id.
		String categoryId = null;
		try {
			QingCenterGroupVO analysisCenterVO = saveCenterGroup(centerInfo, null, userId);
			centerInfo.setRelationId(analysisCenterVO.getRelationId());
			categoryId = analysisCenterVO.getLevelId1();
		} catch (ACFolderNameDuplicateException e) {
			categoryId = getCatalogId(userId, centerInfo.getName());
		}
		return categoryId;
	}

	/**
	 * 保存二级子目录，已存在时返回同名目录id
	 * @param centerInfo
	 * @return
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public String saveCenterName2(QingCenterGroupVO centerInfo, String userId) throws AbstractQingIntegratedException, SQLException {
		String categoryId = null;
		try {
			// ADD_SUB with levelId1 set and deeper levels blank creates a level-2 folder, whose id
			// is read from levelId2. saveCenterGroup changes the caller's VO in place.
			QingCenterGroupVO analysisCenterVO = saveCenterGroup(centerInfo, ADD_SUB, userId);
			centerInfo.setRelationId(analysisCenterVO.getRelationId());
			categoryId = analysisCenterVO.getLevelId2();
		} catch (ACFolderNameDuplicateException e) {
			categoryId = getCatalogId(userId, centerInfo.getName());
		}
		return categoryId;
	}

	public String saveCenterName3(QingCenterGroupVO centerInfo, String userId) throws AbstractQingIntegratedException, SQLException {
		String categoryId = null;
		try {
			// Expects levels 1 and 2 set and level 3 blank, so ADD_SUB creates level 3 and
			// levelId3 holds its id.
			QingCenterGroupVO analysisCenterVO = saveCenterGroup(centerInfo, ADD_SUB, userId);
			centerInfo.setRelationId(analysisCenterVO.getRelationId());
			categoryId = analysisCenterVO.getLevelId3();
		} catch (ACFolderNameDuplicateException e) {
			// On a duplicate, getCatalogId searches the name across all levels of the user's
			// folders, not only level 3. Since a name maps to one center id, it returns that
			// shared id.
			categoryId = getCatalogId(userId, centerInfo.getName());
		}
		return categoryId;
	}

	public String saveCenterName4(QingCenterGroupVO centerInfo, String userId) throws AbstractQingIntegratedException, SQLException {
		String categoryId = null;
		try {
			// Expects levels 1 to 3 set, so ADD_SUB takes its deepest branch and creates level 4.
			QingCenterGroupVO analysisCenterVO = saveCenterGroup(centerInfo, ADD_SUB, userId);
			centerInfo.setRelationId(analysisCenterVO.getRelationId());
			categoryId = analysisCenterVO.getLevelId4();
		} catch (ACFolderNameDuplicateException e) {
			categoryId = getCatalogId(userId, centerInfo.getName());
		}
		return categoryId;
	}
	
	/**
	 * 1、获取所有预置文件夹下的所有文件
	 * 2、获取当前的Publish列表
	 * 3、组装Publish列表数据
	 * @param presetUserId 预置用户id
	 * @return
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public List<PublishVO> loadAllPresetPublishInfos(String presetUserId)
			throws AbstractQingIntegratedException, SQLException {
		// 获取扩展报表目录名
		final Map<String, String> extRptGroupIdMapFullPath = getExtRptGroupIdMapFullPath(presetUserId);

		// Lists every preset publish of FTYPE '1', newest first, with source and group names. The
		// selected columns, the joins and the source filter all depend on the current user's
		// roles.
		StringBuilder sqlSelect = new StringBuilder();

        boolean isCurrentUserInQingAdminRole = IntegratedHelper.isCurrentUserInQingAdminRole();
        boolean isExtReportPresetManagePermission = IntegratedHelper.checkExtReportPresetManagePermission(QingContext.getCurrent());
        String dataFieldStr = "";
        String dataSourceStr = "";
        String dataTypeStr = "";

        // Preset-manage only: ext-report columns and joins, and only extreport publishes. The
        // filter keeps the handler out of the theme branch, whose columns this select list lacks.
        if (isExtReportPresetManagePermission && !isCurrentUserInQingAdminRole) {
            dataFieldStr = " EXTRPT.FNAME AS EXTRPTNAME, TQEG.FNAME AS EXTRPTGROUPNAME, TQEG.FID AS EXTRPTGROUPID ";
            dataSourceStr = " LEFT JOIN T_QING_EXTRPT_INFO EXTRPT ON EXTRPT.FID = P.FTAGID LEFT JOIN T_QING_EXTRPT_GROUP TQEG ON TQEG.FID = EXTRPT.FGROUPID";
            dataTypeStr = " AND P1.FSOURCE = '"+PublishSourceEnum.extreport.name()+"'";
        } else if (isCurrentUserInQingAdminRole && !isExtReportPresetManagePermission) {
            // Admin only: theme columns and joins, and no extreport publishes. EXTRPTNAME and
            // EXTRPTGROUPID are not selected here and are never read.
            dataFieldStr = " THEME.FNAME AS THEMENAME, TQTG.FNAME AS THEMEGROUPNAME";
            dataSourceStr = " LEFT JOIN T_QING_THEME THEME ON THEME.FID = P.FTAGID LEFT JOIN T_QING_THEME_GROUP TQTG ON TQTG.FID = THEME.FTHEMEGROUPID";
            dataTypeStr = " AND P1.FSOURCE != '"+PublishSourceEnum.extreport.name()+"'";
        } else {
            // Both roles or neither: every column and join, and no source filter.
            dataFieldStr = " THEME.FNAME AS THEMENAME, TQTG.FNAME AS THEMEGROUPNAME, EXTRPT.FNAME AS EXTRPTNAME, TQEG.FNAME AS EXTRPTGROUPNAME, TQEG.FID AS EXTRPTGROUPID ";
            dataSourceStr = " LEFT JOIN T_QING_THEME THEME ON THEME.FID = P.FTAGID LEFT JOIN T_QING_THEME_GROUP TQTG ON TQTG.FID = THEME.FTHEMEGROUPID LEFT JOIN T_QING_EXTRPT_INFO EXTRPT ON EXTRPT.FID = P.FTAGID LEFT JOIN T_QING_EXTRPT_GROUP TQEG ON TQEG.FID = EXTRPT.FGROUPID";
        }
		// The inner SELECT filters publishes first, then the outer joins add names. QC joins FPATH
		// to a center id, and PATHTEXT is selected but not read by the handler.
		sqlSelect.append("SELECT P.FID, P.FTYPE, P.FSOURCE, P.FNAME, P.FPATH, QC.FNAME AS PATHTEXT, P.FCREATETIME, P.FUPDATETIME,  ")
		.append(" P.FSCHEMAID, P.FANALYSIS, P.FTAGID, P.FCARRYDATA,")
		.append(dataFieldStr)
		.append(" FROM (SELECT P1.FID, P1.FTYPE, P1.FSOURCE, P1.FNAME, P1.FPATH, P1.FCREATETIME, P1.FUPDATETIME,")
		.append(" P1.FSCHEMAID, P1.FANALYSIS, P1.FTAGID, P1.FCARRYDATA ")
			.append(" FROM T_QING_PUBLISH P1")
			.append(" WHERE P1.FTYPE=? AND P1.FCREATORID=?")
			.append(dataTypeStr).append(") P")
			.append(dataSourceStr)
			.append(" LEFT JOIN T_QING_CENTER QC ON QC.FID = P.FPATH")
			.append(" ORDER BY P.FCREATETIME DESC");
		Object[] params = new Object[] { "1", presetUserId};

		List<PublishVO> listVO = dbExcuter.query(sqlSelect.toString(), params, new ResultHandler<List<PublishVO>>() {
			@Override
			public List<PublishVO> handle(ResultSet rs) throws SQLException {
				List<PublishVO> listVO = new ArrayList<PublishVO>();
				Map<String, String> publishSourceGroupIdMap = new HashMap<String, String>(16);
				PublishVO vo = null;
				// Bill and report group names cannot be read from the row. Each such publish id is
				// mapped to its tag id here, and all of them are resolved in one call after the
				// loop.
				while (rs.next()) {
					String fid = rs.getString("FID");
					// 跳过重复的fid
					if (vo != null && fid.equals(vo.getId())) {
						continue;
					}
					vo = new PublishVO();
					vo.setId(fid);
					vo.setPublishTargetType(rs.getInt("FTYPE"));
					vo.setName(rs.getString("FNAME"));
					vo.setPath(rs.getString("FPATH"));
					vo.setSchemaId(rs.getString("FSCHEMAID"));
					vo.setCanAnalysis(rs.getBoolean("FANALYSIS"));
					vo.setCarryData(rs.getBoolean("FCARRYDATA"));
					vo.setPublishSourceType(rs.getString("FSOURCE"));
					String publishSourceType = rs.getString("FSOURCE");
                    vo.setCreateTime(rs.getTimestamp("FCREATETIME").getTime());
                    vo.setUpdateTime(rs.getTimestamp("FUPDATETIME").getTime());
                    vo.setCreateFormatTime(IntegratedHelper.formatDateTime(rs.getTimestamp("FCREATETIME")));
                    vo.setUpdateFormatTime(IntegratedHelper.formatDateTime(rs.getTimestamp("FUPDATETIME")));
                    if (PublishSourceEnum.dashboard.name().equals(publishSourceType)
					|| PublishSourceEnum.subject.name().equals(publishSourceType)) {
						vo.setPublishSourceName(rs.getString("THEMENAME"));
                        vo.setPublishSourceGroupName(rs.getString("THEMEGROUPNAME"));
                    } else if (PublishSourceEnum.bill.name().equals(publishSourceType)
                        || PublishSourceEnum.report.name().equals(publishSourceType)) {
                        try {
                            vo.setPublishSourceName(IntegratedHelper.queryFormDisplayName(rs.getString("FTAGID")));
                            publishSourceGroupIdMap.put(fid, rs.getString("FTAGID"));
                        } catch (IntegratedRuntimeException e) {
                            throw new SQLException(e);
                        }
					} else if (PublishSourceEnum.extreport.name().equals(publishSourceType)) {
						vo.setPublishSourceName(rs.getString("EXTRPTNAME"));
						// Ext-report group path comes from the map built before the query, keyed
						// by group id. It is null when the group is not one the preset user
						// created.
						vo.setPublishSourceGroupName(extRptGroupIdMapFullPath.get(rs.getString("EXTRPTGROUPID")));
                    } else {
						vo.setPublishSourceName(rs.getString("FTAGID"));
					}
					vo.setTagId(rs.getString("FTAGID"));
					vo.setPreset(true);
					listVO.add(vo);
				}

                // One batch lookup turns form ids into full group paths. Each bill or report
                // publish then takes the path of its tag id.
                Map<String, String> publishSourceGroupNameMap = IntegratedHelper.queryFormFullPath(publishSourceGroupIdMap.values());
                for (PublishVO publishVO : listVO) {
                    String publishSourceGroupId = publishSourceGroupIdMap.get(publishVO.getId());
                    if (publishSourceGroupId != null) {
                        publishVO.setPublishSourceGroupName(publishSourceGroupNameMap.get(publishSourceGroupId));
                    }
                }
				return listVO;
			}
		});
		return listVO;
	}

	/**
	 * 1、获取所有文件夹下的所有文件
	 * 2、获取当前的Publish列表
	 * 3、组装Publish列表数据
	 * @param userId
	 * @return
	 * @throws SQLException
	 * @throws AbstractQingIntegratedException
	 */
	public List<PublishVO> loadAllPublishInfos(String userId) throws SQLException, AbstractQingIntegratedException {
		// 获取扩展报表目录名
		final Map<String, String> extRptGroupIdMapFullPath = getExtRptGroupIdMapFullPath(userId);

		// Same listing as loadAllPresetPublishInfos for one user, with every column and join and
		// no role-based filter. Entries are not marked preset.
		StringBuilder sqlSelect = new StringBuilder();
		sqlSelect.append("SELECT P.FID, P.FTYPE, P.FSOURCE, P.FNAME, P.FPATH, P.FCREATETIME, P.FUPDATETIME, ")
		.append(" P.FSCHEMAID, P.FANALYSIS, P.FTAGID, P.FCARRYDATA, THEME.FNAME AS THEMENAME, TQTG.FNAME AS THEMEGROUPNAME, EXTRPT.FNAME AS EXTRPTNAME, TQEG.FNAME AS EXTRPTGROUPNAME, TQEG.FID AS EXTRPTGROUPID ")
		.append(" FROM (SELECT P1.FID, P1.FTYPE, P1.FSOURCE, P1.FNAME, P1.FPATH, P1.FCREATETIME, P1.FUPDATETIME, ")
		.append(" P1.FSCHEMAID, P1.FANALYSIS, P1.FTAGID, P1.FCARRYDATA FROM T_QING_PUBLISH P1")
			.append(" WHERE P1.FTYPE=? AND P1.FCREATORID=? ) P")
			.append(" LEFT JOIN T_QING_THEME THEME ON THEME.FID = P.FTAGID")
			.append(" LEFT JOIN T_QING_THEME_GROUP TQTG ON TQTG.FID = THEME.FTHEMEGROUPID")
			.append(" LEFT JOIN T_QING_EXTRPT_INFO EXTRPT ON EXTRPT.FID = P.FTAGID")
			.append(" LEFT JOIN T_QING_EXTRPT_GROUP TQEG ON TQEG.FID = EXTRPT.FGROUPID")
			.append(" ORDER BY P.FCREATETIME DESC");
		// Type "1" and the user id fill the two placeholders of the inner SELECT.
		Object[] params = new Object[] { "1", userId };

		List<PublishVO> listVO = dbExcuter.query(sqlSelect.toString(), params, new ResultHandler<List<PublishVO>>() {
			@Override
			public List<PublishVO> handle(ResultSet rs) throws SQLException {
				List<PublishVO> listVO = new ArrayList<PublishVO>(10);
				Map<String, String> publishSourceGroupIdMap = new HashMap<String, String>(16);
				PublishVO vo = null;
				while (rs.next()) {
					String fid = rs.getString("fid");
					// 跳过重复的fid
					if (vo != null && fid.equals(vo.getId())) {
						continue;
					}
					vo = new PublishVO();
					vo.setId(fid);
					vo.setPublishTargetType(rs.getInt("FTYPE"));
					vo.setName(rs.getString("FNAME"));
					vo.setPath(rs.getString("FPATH"));
					vo.setSchemaId(rs.getString("FSCHEMAID"));
					vo.setCanAnalysis(rs.getBoolean("FANALYSIS"));
					vo.setCarryData(rs.getBoolean("FCARRYDATA"));
					vo.setPublishSourceType(rs.getString("FSOURCE"));
					String publishSourceType = rs.getString("FSOURCE");
                    vo.setCreateTime(rs.getTimestamp("FCREATETIME").getTime());
                    vo.setUpdateTime(rs.getTimestamp("FUPDATETIME").getTime());
                    vo.setCreateFormatTime(IntegratedHelper.formatDateTime(rs.getTimestamp("FCREATETIME")));
                    vo.setUpdateFormatTime(IntegratedHelper.formatDateTime(rs.getTimestamp("FUPDATETIME")));
                    if (PublishSourceEnum.dashboard.name().equals(publishSourceType)
							|| PublishSourceEnum.subject.name().equals(publishSourceType)) {
						vo.setPublishSourceName(rs.getString("THEMENAME"));
                        vo.setPublishSourceGroupName(rs.getString("THEMEGROUPNAME"));
                    } else if (PublishSourceEnum.bill.name().equals(publishSourceType)
                        || PublishSourceEnum.report.name().equals(publishSourceType)) {
                        try {
                            vo.setPublishSourceName(IntegratedHelper.queryFormDisplayName(rs.getString("FTAGID")));
                            publishSourceGroupIdMap.put(fid, rs.getString("FTAGID"));
                        } catch (IntegratedRuntimeException e) {
                            throw new SQLException(e);
                        }
					} else if (PublishSourceEnum.extreport.name().equals(publishSourceType)) {
						vo.setPublishSourceName(rs.getString("EXTRPTNAME"));
						vo.setPublishSourceGroupName(extRptGroupIdMapFullPath.get(rs.getString("EXTRPTGROUPID")));
                    } else {
						vo.setPublishSourceName(rs.getString("FTAGID"));
					}
					vo.setTagId(rs.getString("FTAGID"));
					listVO.add(vo);
				}

                Map<String, String> publishSourceGroupNameMap = IntegratedHelper.queryFormFullPath(publishSourceGroupIdMap.values());
                for (PublishVO publishVO : listVO) {
                    String publishSourceGroupId = publishSourceGroupIdMap.get(publishVO.getId());
                    if (publishSourceGroupId != null) {
                        publishVO.setPublishSourceGroupName(publishSourceGroupNameMap.get(publishSourceGroupId));
                    }
                }
				return listVO;
			}
		});
		return listVO;
	}

	/**
	 * 生成Where从句
	 * 根据bi轻分析的左侧树，动态生成需要的分类的where从句
	 * @param isCurrentUserInQingAdminRole
	 * @param isExtReportPresetManagePermission
	 * @param currentType 获取所有为null
	 * @return
	 */
	public String generateWhereClause(boolean isCurrentUserInQingAdminRole, boolean isExtReportPresetManagePermission, String currentType) {
		// With currentType null, both roles give no filter, admin only excludes extreport, and
		// anything else keeps only extreport. dashboard and moduleLonger need the admin role,
		// extreport needs preset-manage, and without it AND 1=0 returns no rows. Any other type
		// gives no filter. The clause starts with AND and has no leading space.
		String whereClause = "";
		if (currentType == null) {
			whereClause = (isCurrentUserInQingAdminRole && isExtReportPresetManagePermission) ? "" : (isCurrentUserInQingAdminRole && !isExtReportPresetManagePermission) ?  "AND P.FSOURCE != 'extreport'" : "AND P.FSOURCE = 'extreport'";
		} else if ("dashboard".equals(currentType)) {
			whereClause = isCurrentUserInQingAdminRole ? "AND P.FSOURCE = 'dashboard'" : "AND 1=0";
		} else if ("extreport".equals(currentType)) {
			whereClause = isExtReportPresetManagePermission ? "AND P.FSOURCE = 'extreport'" : "AND 1=0";
		} else if ("moduleLonger".equals(currentType)) {
			whereClause = isCurrentUserInQingAdminRole ? "AND (P.FSOURCE = 'bill' OR P.FSOURCE = 'subject')" : "AND 1=0";
		}
		return whereClause;
	}

	/**
	 * 预置文件夹下指定范围内的总数
	 * @param presetUserId
	 * @param pathId
	 * @param searchText
	 * @param currentType
	 * @return
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public Integer loadAllPresetPublishInfosByPaginationCount(final String presetUserId, String pathId, String searchText, String currentType) throws AbstractQingIntegratedException, SQLException {

		boolean isCurrentUserInQingAdminRole = IntegratedHelper.isCurrentUserInQingAdminRole();
		boolean isExtReportPresetManagePermission = IntegratedHelper.checkExtReportPresetManagePermission(QingContext.getCurrent());

		StringBuilder sqlStringBuilder = new StringBuilder();
		// Counts one folder's preset publishes with the same role and type filter as the paged
		// list, so the count and the pages agree.
		String selectClause = "SELECT COUNT(1) AS RPESETPUBLISHINFOCOUNT FROM T_QING_PUBLISH P WHERE P.FTYPE = ? AND P.FCREATORID = ? AND P.FPATH = ?";
		String whereClause = generateWhereClause(isCurrentUserInQingAdminRole, isExtReportPresetManagePermission, currentType);

		sqlStringBuilder.append(selectClause).append(whereClause);

		ArrayList<Object> queryValue = new ArrayList<Object>();
		queryValue.add("1");
		queryValue.add(presetUserId);
		queryValue.add(pathId);

		// Search ignores case: both name and pattern are upper-cased, e.g. "sal" binds "%SAL%".
		if (StringUtils.isNotBlank(searchText)) {
			sqlStringBuilder.append(" AND (UPPER(P.FNAME) LIKE ?)");
			queryValue.add("%" + searchText.toUpperCase() + "%");
		}

		return dbExcuter.query(sqlStringBuilder.toString(), queryValue.toArray(), new ResultHandler<Integer>() {
			@Override
			public Integer handle(ResultSet rs) throws SQLException {
				if (rs.next()) {
					return rs.getInt("RPESETPUBLISHINFOCOUNT");
				}
				return 0;
			}
		});
	}

	/**
	 *分页显示当前用户拥有的全部预置文件夹的对象
	 */
	public List<PublishVO> loadAllPresetPublishInfosByPagination(final String presetUserId, String pathId, final Integer pageSize, final Integer offSet, String searchText, String currentType, String sortField, String sortOrder) throws SQLException, AbstractQingIntegratedException {

		// The role checks here choose which joins and columns are selected. Rows are filtered by
		// currentType and by role, as in the count query.
		Map<String, String> extRptGroupIdMapFullPath = getExtRptGroupIdMapFullPath(presetUserId);

        boolean isCurrentUserInQingAdminRole = IntegratedHelper.isCurrentUserInQingAdminRole();
        boolean isExtReportPresetManagePermission = IntegratedHelper.checkExtReportPresetManagePermission(QingContext.getCurrent());

        String dataFieldStr = "";
        String dataSourceStr = "";
        // Preset-manage only selects just the ext-report columns, admin only just the theme
        // columns, and otherwise both sets.
        if (isExtReportPresetManagePermission && !isCurrentUserInQingAdminRole) {
            dataFieldStr = " EXTRPT.FNAME AS EXTRPTNAME, TQEG.FNAME AS EXTRPTGROUPNAME, TQEG.FID AS EXTRPTGROUPID ";
            dataSourceStr = " LEFT JOIN T_QING_EXTRPT_INFO EXTRPT ON EXTRPT.FID = P.FTAGID LEFT JOIN T_QING_EXTRPT_GROUP TQEG ON TQEG.FID = EXTRPT.FGROUPID";
        } else if (isCurrentUserInQingAdminRole && !isExtReportPresetManagePermission) {
            dataFieldStr = " THEME.FNAME AS THEMENAME, TQTG.FNAME AS THEMEGROUPNAME";
            dataSourceStr = " LEFT JOIN T_QING_THEME THEME ON THEME.FID = P.FTAGID LEFT JOIN T_QING_THEME_GROUP TQTG ON TQTG.FID = THEME.FTHEMEGROUPID";
        } else {
            dataFieldStr = " THEME.FNAME AS THEMENAME, TQTG.FNAME AS THEMEGROUPNAME, EXTRPT.FNAME AS EXTRPTNAME, TQEG.FNAME AS EXTRPTGROUPNAME, TQEG.FID AS EXTRPTGROUPID ";
            dataSourceStr = " LEFT JOIN T_QING_THEME THEME ON THEME.FID = P.FTAGID LEFT JOIN T_QING_THEME_GROUP TQTG ON TQTG.FID = THEME.FTHEMEGROUPID LEFT JOIN T_QING_EXTRPT_INFO EXTRPT ON EXTRPT.FID = P.FTAGID LEFT JOIN T_QING_EXTRPT_GROUP TQEG ON TQEG.FID = EXTRPT.FGROUPID";
        }

        StringBuilder sqlSelect = new StringBuilder();
        // The template starts with a TOP %s,%s marker that is either filled or removed before the
        // WHERE text is added.
        sqlSelect.append("SELECT TOP %s,%s P.FID, P.FTYPE, P.FSOURCE, P.FNAME, P.FPATH, P.FCREATETIME, P.FUPDATETIME, ")
                .append(" P.FSCHEMAID, P.FANALYSIS, P.FTAGID, P.FCARRYDATA, ")
                .append(dataFieldStr)
                .append(" FROM (SELECT P1.FID, P1.FTYPE, P1.FSOURCE, P1.FNAME, P1.FPATH, P1.FCREATETIME, P1.FUPDATETIME, ")
                .append(" P1.FSCHEMAID, P1.FANALYSIS, P1.FTAGID, P1.FCARRYDATA FROM T_QING_PUBLISH P1");

        String sql = sqlSelect.toString();
        // String.format fills the marker with pageSize first and offSet second, so 20 and 40 give
        // TOP 20,40. It runs before the search clause is added, and the search pattern is a bound
        // value, so no other % reaches format. Either value null removes the marker and returns
        // every row.
        String result = (offSet == null || pageSize == null) ? sql.replace("TOP %s,%s", "") : String.format(sql, pageSize, offSet);
        sqlSelect = new StringBuilder(result);

		// currentType is null, "dashboard", "extreport" or "moduleLonger". Any other value takes
		// the null branch, which has no source filter, so the page matches the count query.
		if (currentType == null || (!currentType.equals("dashboard") && !currentType.equals("extreport") && !currentType.equals("moduleLonger"))) {
			// Each branch closes the inner SELECT with ) P. The search adds one more placeholder,
			// matching the params built below.
			if (searchText != null && searchText.length() > 0) {
				sqlSelect.append(" WHERE P1.FTYPE=? AND P1.FCREATORID=? AND P1.FPATH=? AND (UPPER(P1.FNAME) LIKE ?)) P");
			}else {
				sqlSelect.append(" WHERE P1.FTYPE=? AND P1.FCREATORID=? AND P1.FPATH=?) P");
			}
		} else if(currentType.equals("dashboard")) {
			if (searchText != null && searchText.length() > 0) {
				sqlSelect.append(" WHERE P1.FTYPE=? AND P1.FCREATORID=? AND P1.FPATH=? AND P1.FSOURCE = 'dashboard' AND (UPPER(P1.FNAME) LIKE ?)) P");
			}else {
				sqlSelect.append(" WHERE P1.FTYPE=? AND P1.FCREATORID=? AND P1.FPATH=? AND P1.FSOURCE = 'dashboard') P");
			}
		}else if(currentType.equals("extreport")) {
			if (searchText != null && searchText.length() > 0) {
				sqlSelect.append(" WHERE P1.FTYPE=? AND P1.FCREATORID=? AND P1.FPATH=? AND P1.FSOURCE = 'extreport' AND (UPPER(P1.FNAME) LIKE ?)) P");
			}else {
				sqlSelect.append(" WHERE P1.FTYPE=? AND P1.FCREATORID=? AND P1.FPATH=? AND P1.FSOURCE = 'extreport') P");
			}
		}
		else if(currentType.equals("moduleLonger")) {
			if (searchText != null && searchText.length() > 0) {
				sqlSelect.append(" WHERE P1.FTYPE=? AND P1.FCREATORID=? AND P1.FPATH=? AND (P1.FSOURCE = 'bill' OR P1.FSOURCE = 'subject') AND (UPPER(P1.FNAME) LIKE ?)) P");
			}else {
				sqlSelect.append(" WHERE P1.FTYPE=? AND P1.FCREATORID=? AND P1.FPATH=? AND (P1.FSOURCE = 'bill' OR P1.FSOURCE = 'subject')) P");
			}
		}

		// A null sortField or sortOrder falls back to newest first.
		if (sortField == null || sortOrder == null) {
			sortField = "createTime";
			sortOrder = "DESC";
		}

		// Only fixed text reaches ORDER BY: createTime selects P.FCREATETIME and any other field
		// P.FNAME; DESC in any case gives DESC, and anything else ASC.
		String sqlSortFieldAndOrder = new StringBuilder(" ORDER BY ")
				.append(sortField.equals("createTime") ? "P.FCREATETIME " : "P.FNAME ")
				.append(sortOrder.equalsIgnoreCase("DESC") ? "DESC" : "ASC")
				.toString();

        // The outer WHERE 1=1 lets generateWhereClause, which begins with AND, follow directly.
        StringBuilder sqlSelectOfEnd = new StringBuilder(dataSourceStr).append(" WHERE 1=1 ")
                .append(generateWhereClause(isCurrentUserInQingAdminRole, isExtReportPresetManagePermission, currentType))
                .append(sqlSortFieldAndOrder);
		sqlSelect = sqlSelect.append(sqlSelectOfEnd);

		// Three values for type, creator and folder, plus the upper-cased search pattern when
		// there is search text. The order follows the placeholders in the inner WHERE.
		Integer n = (searchText != null && searchText.length() > 0) ? 4 : 3;
		Object[] params = new Object[n];
		params[0] = "1";
		params[1] = presetUserId;
		params[2] = pathId;
		if (searchText != null && searchText.length() > 0) {
			params[3] = "%" + searchText.toUpperCase() + "%";
		}
		List<PublishVO> listVO = dbExcuter.query(sqlSelect.toString(), params, new ResultHandler<List<PublishVO>>() {
			@Override
			public List<PublishVO> handle(ResultSet rs) throws SQLException {
				List<PublishVO> listVO = new ArrayList<PublishVO>();
                Map<String, String> publishSourceGroupIdMap = new HashMap<String, String>(16);
				PublishVO vo = null;
				while (rs.next()) {
					String fid = rs.getString("FID");
					// 跳过重复的fid
					if (vo != null && fid.equals(vo.getId())) {
						continue;
					}
					vo = new PublishVO();
					vo.setId(fid);
					vo.setPublishTargetType(rs.getInt("FTYPE"));
					vo.setName(rs.getString("FNAME"));
					vo.setPath(rs.getString("FPATH"));
					vo.setSchemaId(rs.getString("FSCHEMAID"));
					vo.setCanAnalysis(rs.getBoolean("FANALYSIS"));
					vo.setCarryData(rs.getBoolean("FCARRYDATA"));
					vo.setPublishSourceType(rs.getString("FSOURCE"));
					String publishSourceType = rs.getString("FSOURCE");
					vo.setCreateTime(rs.getTimestamp("FCREATETIME").getTime());
					vo.setCreateFormatTime(IntegratedHelper.formatDateTime(rs.getTimestamp("FCREATETIME")));
                    vo.setUpdateTime(rs.getTimestamp("FUPDATETIME").getTime());
                    vo.setUpdateFormatTime(IntegratedHelper.formatDateTime(rs.getTimestamp("FUPDATETIME")));
                    if (PublishSourceEnum.dashboard.name().equals(publishSourceType)
							|| PublishSourceEnum.subject.name().equals(publishSourceType)) {
						vo.setPublishSourceName(rs.getString("THEMENAME"));
                        vo.setPublishSourceGroupName(rs.getString("THEMEGROUPNAME"));
                    } else if (PublishSourceEnum.bill.name().equals(publishSourceType)
                        || PublishSourceEnum.report.name().equals(publishSourceType)) {
                        try {
                            vo.setPublishSourceName(IntegratedHelper.queryFormDisplayName(rs.getString("FTAGID")));
                            publishSourceGroupIdMap.put(fid, rs.getString("FTAGID"));
                        } catch (IntegratedRuntimeException e) {
                            throw new SQLException(e);
                        }
					} else if (PublishSourceEnum.extreport.name().equals(publishSourceType)) {
						vo.setPublishSourceName(rs.getString("EXTRPTNAME"));
						vo.setPublishSourceGroupName(extRptGroupIdMapFullPath.get(rs.getString("EXTRPTGROUPID")));
                    } else {
						vo.setPublishSourceName(rs.getString("FTAGID"));
					}
					vo.setTagId(rs.getString("FTAGID"));
					vo.setPreset(true);
					listVO.add(vo);
				}

                // As in loadAllPresetPublishInfos, bill and report group paths are filled in one
                // batch after all rows are read.
                Map<String, String> publishSourceGroupNameMap = IntegratedHelper.queryFormFullPath(publishSourceGroupIdMap.values());
                for (PublishVO publishVO : listVO) {
                    String publishSourceGroupId = publishSourceGroupIdMap.get(publishVO.getId());
                    if (publishSourceGroupId != null) {
                        publishVO.setPublishSourceGroupName(publishSourceGroupNameMap.get(publishSourceGroupId));
                    }
                }
				return listVO;
			}
		});
		return listVO;
	}

	/**
	 * 当前用户文件夹下指定范围内的总数
	 * @param userId
	 * @param pathId
	 * @param searchText
	 * @param currentType
	 * @return
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public Integer loadAllPublishInfosByPaginationCount(String userId, String pathId, String searchText, String currentType) throws AbstractQingIntegratedException, SQLException {

		// Counts one folder's publishes of the user for the paged list, with the same type filter
		// and search as loadAllPublishInfosByPagination and no role check.
		StringBuilder sqlStringBuilder = new StringBuilder();
		String selectClause = "SELECT COUNT(1) AS PUBLISHINFOCOUNT FROM T_QING_PUBLISH P WHERE P.FTYPE = ? AND P.FCREATORID = ? AND P.FPATH = ?";
		String whereClause = "";
		// A null type counts every source, and an unrecognized type also leaves the clause empty.
		if (currentType == null) {
			whereClause = "";
		} else if(currentType.equals("dashboard")) {
			whereClause = "AND P.FSOURCE = 'dashboard'";
		} else if(currentType.equals("extreport")) {
			whereClause = "AND P.FSOURCE = 'extreport'";
		} else if(currentType.equals("moduleLonger")) {
			whereClause = "AND (P.FSOURCE = 'bill' OR P.FSOURCE = 'subject')";
		}
		sqlStringBuilder.append(selectClause).append(whereClause);

		// n is 4 only when there is search text, which adds the LIKE placeholder.
		Integer n = (searchText != null && searchText.length() > 0) ? 4 : 3;
		Object[] params = new Object[n];
		params[0] = "1";
		params[1] = userId;
		params[2] = pathId;
		if (searchText != null && searchText.length() > 0) {
			sqlStringBuilder.append(" AND (UPPER(P.FNAME) LIKE ?)");
			params[3] = "%" + searchText.toUpperCase() + "%";
		}

		return dbExcuter.query(sqlStringBuilder.toString(), params, new ResultHandler<Integer>() {
			@Override
			public Integer handle(ResultSet rs) throws SQLException {
				if (rs.next()) {
					return rs.getInt("PUBLISHINFOCOUNT");
				}
				return 0;
			}
		});
	}

	/**
	 * 分页显示当前用户文件夹下的发布对象
	 */
	public List<PublishVO> loadAllPublishInfosByPagination(String userId, String pathId, final Integer pageSize, final Integer offSet, String searchText, String currentType, String sortField, String sortOrder) throws SQLException, AbstractQingIntegratedException {

		// 获取扩展报表目录名
		final Map<String, String> extRptGroupIdMapFullPath = getExtRptGroupIdMapFullPath(userId);

		// As in the preset variant, null sort inputs fall back to newest first, and only fixed
		// column names and directions reach ORDER BY.
		if (sortField == null || sortOrder == null) {
			sortField = "createTime";
			sortOrder = "DESC";
		}

		String sqlSortFieldAndOrder = new StringBuilder(" ORDER BY ")
				.append(sortField.equals("createTime") ? "P.FCREATETIME " : "P.FNAME ")
				.append(sortOrder.equalsIgnoreCase("DESC") ? "DESC" : "ASC")
				.toString();

		StringBuilder sqlSelect = new StringBuilder();
		sqlSelect.append("SELECT TOP %s,%s P.FID, P.FTYPE, P.FSOURCE, P.FNAME, P.FPATH, P.FCREATETIME, P.FUPDATETIME, ")
				.append(" P.FSCHEMAID, P.FANALYSIS, P.FTAGID, P.FCARRYDATA, THEME.FNAME AS THEMENAME, TQTG.FNAME AS THEMEGROUPNAME, EXTRPT.FNAME AS EXTRPTNAME, TQEG.FNAME AS EXTRPTGROUPNAME, TQEG.FID AS EXTRPTGROUPID ")
				.append(" FROM (SELECT P1.FID, P1.FTYPE, P1.FSOURCE, P1.FNAME, P1.FPATH, P1.FCREATETIME, P1.FUPDATETIME, ")
				.append(" P1.FSCHEMAID, P1.FANALYSIS, P1.FTAGID, P1.FCARRYDATA FROM T_QING_PUBLISH P1");

		String sql = sqlSelect.toString();
		// Paging applies when the offset is not negative and the size is positive. A size of 0
		// returns every row.
		String result = (offSet != null && pageSize != null && offSet.intValue() >= 0 && pageSize.intValue() > 0) ? String.format(sql, pageSize, offSet) : sql.replace("TOP %s,%s", "");
		// String.format fills pageSize, then offSet, e.g. TOP 20,40. The search pattern is bound
		// later, so the template carries no other %.
		sqlSelect = new StringBuilder(result);

		// The joins and the ORDER BY form one tail, added after whichever inner WHERE the type
		// picks.
		StringBuilder sqlSelectOfEnd = new StringBuilder();
		sqlSelectOfEnd.append(" LEFT JOIN T_QING_THEME THEME ON THEME.FID = P.FTAGID")
				.append(" LEFT JOIN T_QING_THEME_GROUP TQTG ON TQTG.FID = THEME.FTHEMEGROUPID")
				.append(" LEFT JOIN T_QING_EXTRPT_INFO EXTRPT ON EXTRPT.FID = P.FTAGID")
				.append(" LEFT JOIN T_QING_EXTRPT_GROUP TQEG ON TQEG.FID = EXTRPT.FGROUPID")
				.append(sqlSortFieldAndOrder);

		// Each type branch writes the inner WHERE and closes it with ) P before the tail.
		// dashboard, extreport and moduleLonger add a fixed source test.
		if (currentType == null) {
			if (searchText != null && searchText.length() > 0) {
				sqlSelect.append(" WHERE P1.FTYPE=? AND P1.FCREATORID=? AND P1.FPATH=? AND (UPPER(P1.FNAME) LIKE ?)) P").append(sqlSelectOfEnd);
			}else {
				sqlSelect.append(" WHERE P1.FTYPE=? AND P1.FCREATORID=? AND P1.FPATH=?) P").append(sqlSelectOfEnd);
			}
		} else if(currentType.equals("dashboard")) {
			if (searchText != null && searchText.length() > 0) {
				sqlSelect.append(" WHERE P1.FTYPE=? AND P1.FCREATORID=? AND P1.FPATH=? AND P1.FSOURCE = 'dashboard' AND (UPPER(P1.FNAME) LIKE ?)) P").append(sqlSelectOfEnd);
			}else {
				sqlSelect.append(" WHERE P1.FTYPE=? AND P1.FCREATORID=? AND P1.FPATH=? AND P1.FSOURCE = 'dashboard') P").append(sqlSelectOfEnd);
			}
		} else if(currentType.equals("extreport")) {
			if (searchText != null && searchText.length() > 0) {
				sqlSelect.append(" WHERE P1.FTYPE=? AND P1.FCREATORID=? AND P1.FPATH=? AND P1.FSOURCE = 'extreport' AND (UPPER(P1.FNAME) LIKE ?)) P").append(sqlSelectOfEnd);
			}else {
				sqlSelect.append(" WHERE P1.FTYPE=? AND P1.FCREATORID=? AND P1.FPATH=? AND P1.FSOURCE = 'extreport') P").append(sqlSelectOfEnd);
			}
		} else if(currentType.equals("moduleLonger")) {
			if (searchText != null && searchText.length() > 0) {
				sqlSelect.append(" WHERE P1.FTYPE=? AND P1.FCREATORID=? AND P1.FPATH=? AND (P1.FSOURCE = 'bill' OR P1.FSOURCE = 'subject') AND (UPPER(P1.FNAME) LIKE ?)) P").append(sqlSelectOfEnd);
			}else {
				sqlSelect.append(" WHERE P1.FTYPE=? AND P1.FCREATORID=? AND P1.FPATH=? AND (P1.FSOURCE = 'bill' OR P1.FSOURCE = 'subject')) P").append(sqlSelectOfEnd);
			}
		}

		// Type "1", user id and folder id, plus the upper-cased pattern when searching, in
		// placeholder order.
		Integer n = (searchText != null && searchText.length() > 0) ? 4 : 3;
		Object[] params = new Object[n];
		params[0] = "1";
		params[1] = userId;
		params[2] = pathId;
		if (searchText != null && searchText.length() > 0) {
			params[3] = "%" + searchText.toUpperCase() + "%";
		}
		List<PublishVO> listVO = dbExcuter.query(sqlSelect.toString(), params, new ResultHandler<List<PublishVO>>() {
			@Override
			public List<PublishVO> handle(ResultSet rs) throws SQLException {
				List<PublishVO> listVO = new ArrayList<PublishVO>(10);
				Map<String, String> publishSourceGroupIdMap = new HashMap<String, String>(16);
				PublishVO vo = null;
				while (rs.next()) {
					String fid = rs.getString("fid");
					// 跳过重复的fid
					if (vo != null && fid.equals(vo.getId())) {
						continue;
					}
					vo = new PublishVO();
					vo.setId(fid);
					vo.setPublishTargetType(rs.getInt("FTYPE"));
					vo.setName(rs.getString("FNAME"));
					vo.setPath(rs.getString("FPATH"));
					vo.setSchemaId(rs.getString("FSCHEMAID"));
					vo.setCanAnalysis(rs.getBoolean("FANALYSIS"));
					vo.setCarryData(rs.getBoolean("FCARRYDATA"));
					vo.setPublishSourceType(rs.getString("FSOURCE"));
					String publishSourceType = rs.getString("FSOURCE");
					vo.setCreateTime(rs.getTimestamp("FCREATETIME").getTime());
					vo.setCreateFormatTime(IntegratedHelper.formatDateTime(rs.getTimestamp("FCREATETIME")));
					vo.setUpdateTime(rs.getTimestamp("FUPDATETIME").getTime());
					vo.setUpdateFormatTime(IntegratedHelper.formatDateTime(rs.getTimestamp("FUPDATETIME")));
					if (PublishSourceEnum.dashboard.name().equals(publishSourceType)
							|| PublishSourceEnum.subject.name().equals(publishSourceType)) {
						vo.setPublishSourceName(rs.getString("THEMENAME"));
						vo.setPublishSourceGroupName(rs.getString("THEMEGROUPNAME"));
					} else if (PublishSourceEnum.bill.name().equals(publishSourceType)
							|| PublishSourceEnum.report.name().equals(publishSourceType)) {
						try {
							vo.setPublishSourceName(IntegratedHelper.queryFormDisplayName(rs.getString("FTAGID")));
							publishSourceGroupIdMap.put(fid, rs.getString("FTAGID"));
						} catch (IntegratedRuntimeException e) {
							throw new SQLException(e);
						}
					} else if (PublishSourceEnum.extreport.name().equals(publishSourceType)) {
						vo.setPublishSourceName(rs.getString("EXTRPTNAME"));
						vo.setPublishSourceGroupName(extRptGroupIdMapFullPath.get(rs.getString("EXTRPTGROUPID")));
					} else {
						vo.setPublishSourceName(rs.getString("FTAGID"));
					}
					vo.setTagId(rs.getString("FTAGID"));
					listVO.add(vo);
				}

				// One batch lookup fills the group paths of bill and report publishes from their
				// tag ids.
				Map<String, String> publishSourceGroupNameMap = IntegratedHelper.queryFormFullPath(publishSourceGroupIdMap.values());
				for (PublishVO publishVO : listVO) {
					String publishSourceGroupId = publishSourceGroupIdMap.get(publishVO.getId());
					if (publishSourceGroupId != null) {
						publishVO.setPublishSourceGroupName(publishSourceGroupNameMap.get(publishSourceGroupId));
					}
				}
				return listVO;
			}
		});
		return listVO;
	}

    /**
     * 返回扩展报表的目录<目录id,完整目录名>集合
     *
     * @param userId
     * @return
     * @throws AbstractQingIntegratedException
     */
    private Map<String, String> getExtRptGroupIdMapFullPath(String userId) throws AbstractQingIntegratedException, SQLException {
        // First collects the ids of ext-report groups the user created. If there are none, an
        // empty map is returned without a second query.
        final String SUB_QUERY = "SELECT FID FROM T_QING_EXTRPT_GROUP WHERE FCREATORID = ?";
        Object[] subParms = new Object[]{userId};
        List<String> idS = dbExcuter.query(SUB_QUERY, subParms, new ResultHandler<List<String>>() {
            @Override
            public List<String> handle(ResultSet rs) throws SQLException {
                List<String> ids = new ArrayList<String>(16);
                while (rs.next()) {
                    ids.add(rs.getString("FID"));
                }
                return ids;
            }
        });

        if (CollectionUtils.isEmpty(idS)) {
            return new HashMap<String, String>(1);
        }

        // The second query joins each group to up to three ancestors through FPARENTID. Ancestors
        // beyond that are not part of the path.
        String listParamStrInSQL = getListParamStrInSQL(idS);
        String QUERY_TABLE = " T_QING_EXTRPT_GROUP ";
        String pathDelimiter = "/";

        StringBuilder buffer = new StringBuilder();
        buffer.append("SELECT ");
        buffer.append("G1.FID AS FID, ");
        buffer.append("G1.FNAME AS PARENT1, ");
        buffer.append("G2.FNAME AS PARENT2, ");
        buffer.append("G3.FNAME AS PARENT3, ");
        buffer.append("G4.FNAME AS PARENT4 ");
        buffer.append(" FROM ");
        buffer.append(QUERY_TABLE).append(" AS G1");
        buffer.append(" LEFT JOIN ");
        buffer.append(QUERY_TABLE).append(" AS G2");
        buffer.append(" ON G1.FPARENTID = G2.FID ");
        buffer.append(" LEFT JOIN ");
        buffer.append(QUERY_TABLE).append(" AS G3");
        buffer.append(" ON G2.FPARENTID = G3.FID ");
        buffer.append(" LEFT JOIN ");
        buffer.append(QUERY_TABLE).append(" AS G4");
        buffer.append(" ON G3.FPARENTID = G4.FID ");
        buffer.append(" WHERE ");
        buffer.append("G1.FID IN( ");
        buffer.append(listParamStrInSQL);
        buffer.append(" )");

        return dbExcuter.query(buffer.toString(), idS.toArray(), new ResultHandler<Map<String, String>>() {
            @Override
            public Map<String, String> handle(ResultSet rs) throws SQLException {
                Map<String, String> extRptGroupIdMapFullPath = new HashMap<String, String>(16);

                // The path is built from the group outward, putting each non-empty ancestor name
                // in front. Example: group Q3 under Sales under Root gives "Root/Sales/Q3".
                while (rs.next()) {
                    String fullPath = "";
                    String groupId = rs.getString("FID");

                    String parent1 = rs.getString("PARENT1");
                    String parent2 = rs.getString("PARENT2");
                    String parent3 = rs.getString("PARENT3");
                    String parent4 = rs.getString("PARENT4");

                    if (StringUtils.isNotEmpty(parent1)) {
                        fullPath = parent1;
                    }

                    if (StringUtils.isNotEmpty(parent2)) {
                        fullPath = parent2 + "/" + fullPath;
                    }

                    if (StringUtils.isNotEmpty(parent3)) {
                        fullPath = parent3 + "/" + fullPath;
                    }

                    if (StringUtils.isNotEmpty(parent4)) {
                        fullPath = parent4 + "/" + fullPath;
                    }

                    extRptGroupIdMapFullPath.put(groupId, fullPath);
                }
                return extRptGroupIdMapFullPath;
            }
        });



    }

	/**
	 * 拼装一个in从句
	 * @param paramList in从句需要拼装的列表参数
	 * @return 字符串
	 */
	private String getListParamStrInSQL(List<String> paramList) {
		// Gives one ? per element, so 3 elements give "?,?,?". A null list gives the literal null,
		// so IN (null) matches nothing. Both callers here pass a non-empty list.
		String sqlInParam = "null";

		if (paramList == null) return sqlInParam;

		StringBuilder sqlInParamBuilder = new StringBuilder();
		sqlInParamBuilder.append("?");
		for (int i = 1; i < paramList.size(); i++) {
			sqlInParamBuilder.append(",?");
		}
		sqlInParam = sqlInParamBuilder.toString();
		return sqlInParam;
	}

	/**
	 * 前端分页,在index页面上加载所有的路径的命中数
	 * @param userId
	 * @param searchText
	 * @param currentType
	 * @return
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public Map<String, Integer> getHitNumberOfAllPath(String userId, String searchText, String currentType) throws AbstractQingIntegratedException, SQLException {

		// Counts the user's matching publishes per folder relation. searchText must be non-null,
		// since it is upper-cased directly.
		StringBuilder sqlStringBuilder = new StringBuilder();
		String selectClause = "SELECT P.FPATH, COUNT(1) AS COUNT FROM T_QING_PUBLISH P WHERE P.FTYPE = ? AND P.FCREATORID = ? AND UPPER(P.FNAME) LIKE ?";
		String whereClause = "";
		// Each branch ends its clause with GROUP BY P.FPATH, so the type filter comes before the
		// grouping.
		if (currentType == null) {
			whereClause = "GROUP BY P.FPATH";
		} else if(currentType.equals("dashboard")) {
			whereClause = "AND P.FSOURCE = 'dashboard' GROUP BY P.FPATH";
		} else if(currentType.equals("extreport")) {
			whereClause = "AND P.FSOURCE = 'extreport' GROUP BY P.FPATH";
		}
		else if(currentType.equals("moduleLonger")) {
			whereClause = "AND (P.FSOURCE = 'bill' OR P.FSOURCE = 'subject') GROUP BY P.FPATH";
		}
		sqlStringBuilder.append(selectClause).append(whereClause);

		Object[] params = new Object[3];
		params[0] = "1";
		params[1] = userId;
		// Search ignores case: "abc" binds "%ABC%" against UPPER(P.FNAME).
		params[2] = "%" + searchText.toUpperCase() + "%";
		return dbExcuter.query(sqlStringBuilder.toString(), params, new ResultHandler<Map<String, Integer>>() {
			@Override
			public Map<String, Integer> handle(ResultSet rs) throws SQLException {
				Map<String, Integer> centerCount = new HashMap<String, Integer>(8);
				while(rs.next()) {
					centerCount.put(rs.getString("FPATH"), rs.getInt("COUNT"));
				}
				return centerCount;
			}
		});
	}

	/**
	 * 根据ids，将目录关系ids转化为路径全称ids
	 * @param ids 目录关系ids
	 * @return ids为空时，返回一个空map
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public Map<String, String> loadCenterGroupsByIds(Set<String> ids) throws AbstractQingIntegratedException, SQLException {
		
		if (CollectionUtils.isEmpty(ids)) {
			return new HashMap<String, String>(0);
		}
		
		// One placeholder per id. The empty case has already returned, so at least one marker is
		// written.
		StringBuilder sqlInIdsBuilder = new StringBuilder();
		sqlInIdsBuilder.append("?");
		for (int i = 1; i < ids.size(); i++) {
			sqlInIdsBuilder.append(",?");
		}
		
		String sqlInParam = sqlInIdsBuilder.toString();
		String pathDelimiter = "/";
		
		// The LEFT JOINs turn a level stored as ' ' into a null center id, so empty levels drop
		// out of the path.
		String sql = " SELECT CR.FID AS FRELATIONID, C1.FID as FCENTERID1, C2.FID as FCENTERID2, C3.FID as FCENTERID3, C4.FID as FCENTERID4 FROM T_QING_CENTER_RELATION CR " 
						+ " LEFT JOIN T_QING_CENTER C1 ON CR.FCENTERID = C1.FID "
						+ " LEFT JOIN T_QING_CENTER C2 ON CR.FCENTERID1 = C2.FID "
						+ " LEFT JOIN T_QING_CENTER C3 ON CR.FCENTERID2 = C3.FID "
						+ " LEFT JOIN T_QING_CENTER C4 ON CR.FCENTERID3 = C4.FID "
						+ " WHERE CR.FID in (" + sqlInParam + ")";
		
		return dbExcuter.query(sql, ids.toArray(), new ResultHandler<Map<String, String>>() {
			@Override
			public Map<String, String> handle(ResultSet rs) throws SQLException {
				Map<String, String> relationIdToCenterPathIdMap = new HashMap<String, String>(16);
				while (rs.next()) {
					String relationId = rs.getString("FRELATIONID");
					String centerPathId = "";
					String centerId1 = rs.getString("FCENTERID1");
					String centerId2 = rs.getString("FCENTERID2");
					String centerId3 = rs.getString("FCENTERID3");
					String centerId4 = rs.getString("FCENTERID4");
					// Example: ids a, b, null, null give "a/b" for that relation id.
					if (StringUtils.isNotEmpty(centerId1)) {
						centerPathId = centerId1;
					}
					if (StringUtils.isNotEmpty(centerId2)) {
						centerPathId = centerPathId + "/" +centerId2;
					}
					if (StringUtils.isNotEmpty(centerId3)) {
						centerPathId = centerPathId + "/" +centerId3;
					}
					if (StringUtils.isNotEmpty(centerId4)) {
						centerPathId = centerPathId + "/" +centerId4;
					}
					relationIdToCenterPathIdMap.put(relationId, centerPathId);
				}
				return relationIdToCenterPathIdMap;
			}
		});
	}
	
	/**
	 * 分析中心获取多目录下的发布目录的总数
	 * @param pathIds
	 * @param searchText
	 * @param filterType ALL | ANALYSIS | DASHBOARD | SQUARE
	 * @return
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public Integer getPublishInfosCountByPath(List<String> pathIds, String searchText, String filterType) throws AbstractQingIntegratedException, SQLException {
		// No paths, or the SQUARE filter, count as 0 without a query.
		if (pathIds == null || pathIds.size() <= 0 || "SQUARE".equals(filterType)) {
			return 0;
		}
		String sql = "SELECT COUNT(1) AS PUBLISHCARD_COUNT FROM T_QING_PUBLISH P WHERE #1 #2 P.FTYPE = '1' ";
		// #1 becomes the source filter from fixFilterType, and #2 the P.FPATH condition from
		// InSqlConditionBuilder followed by AND. The path ids themselves are the bound values.
		sql = fixFilterType(sql, "#1", filterType);
		InSqlConditionBuilder inSqlConditionBuilder = new InSqlConditionBuilder(pathIds.size());
		sql = sql.replace("#2", inSqlConditionBuilder.build("P.FPATH") + "AND");
		// The pattern is added to the caller's pathIds list, so the list passed in grows by one
		// element. FNAME is matched as stored, without the UPPER used by the other searches, so
		// "ab" binds "%ab%".
		if (StringUtils.isNotEmpty(searchText)) {
			pathIds.add("%" + searchText + "%");
			sql += "AND P.FNAME LIKE ?";
		}
		return dbExcuter.query(sql, pathIds.toArray(), new ResultHandler<Integer>(){
			@Override
			public Integer handle(ResultSet rs) throws SQLException {
				if (rs.next()) {
					return rs.getInt("PUBLISHCARD_COUNT");
				}
				return 0;
			}
		});
	}
	
	/**
	 *  分析中心获取多目录下的发布目录
	 * @param pathIds
	 * @param searchText
	 * @param filterType
	 * @param offset
	 * @param pageSize
	 * @return
	 * @throws SQLException
	 * @throws AbstractQingIntegratedException
	 */
	public List<PublishVO> loadPublishInfosByPath(List<String> pathIds, String searchText, String filterType, final Integer offset, final Integer pageSize) throws SQLException, AbstractQingIntegratedException {
		// Returns null, not an empty list, when there are no paths or the filter is SQUARE.
		// getPublishInfosCountByPath returns 0 for the same cases.
		if (pathIds == null || pathIds.size() <= 0 || "SQUARE".equals(filterType)) {
			return null;
		}
		
		String sql = "SELECT TOP %s,%s P.FID, P.FTYPE, P.FSOURCE, P.FNAME, P.FPATH, P.FTAGID, P.FCREATORID, P.FCREATETIME FROM T_QING_PUBLISH P WHERE #1 #2 P.FTYPE = '1' ";
		
		// When both values are non-null, TOP is filled with pageSize, then offset. Otherwise the
		// marker is removed and every row is returned.
		if (offset != null && pageSize != null) {
			sql = String.format(sql, pageSize, offset);
		} else {
			sql = sql.replace("TOP %s,%s", "");
		}
		sql = fixFilterType(sql, "#1", filterType);

		InSqlConditionBuilder inSqlConditionBuilder = new InSqlConditionBuilder(pathIds.size());
		sql = sql.replace("#2", inSqlConditionBuilder.build("P.FPATH") + "AND");
		
		if (StringUtils.isNotEmpty(searchText)) {
			// As in the count method, the pattern is added to the caller's pathIds, after the path
			// ids, matching the trailing LIKE placeholder.
			pathIds.add("%" + searchText + "%");
			sql += "AND P.FNAME LIKE ? ";
		}
		
		sql += "ORDER BY P.FCREATETIME DESC";
		
		return dbExcuter.query(sql, pathIds.toArray(), new ResultHandler<List<PublishVO>>(){
			@Override
			public List<PublishVO> handle(ResultSet rs) throws SQLException {
				List<PublishVO> publishVOs = new ArrayList<PublishVO>(20);
				List<Long> userIds = new ArrayList<Long>(20);
				while (rs.next()) {
					PublishVO publishVO = new PublishVO();
					publishVO.setId(rs.getString("fid"));
					publishVO.setPublishTargetType(rs.getInt("FTYPE"));
					publishVO.setName(rs.getString("FNAME"));
					publishVO.setPath(rs.getString("FPATH"));
					publishVO.setPublishSourceType(rs.getString("FSOURCE"));
					publishVO.setTagId(rs.getString("FTAGID"));
					publishVO.setCreatorId(rs.getString("FCREATORID"));
					publishVO.setCreateTime(rs.getTimestamp("FCREATETIME").getTime());
					publishVO.setCreateFormatTime(IntegratedHelper.formatDateTime(rs.getTimestamp("FCREATETIME")));
					// Creator ids must parse as long numbers. They are collected for one name
					// lookup after the loop.
					userIds.add(Long.parseLong(publishVO.getCreatorId()));
					publishVOs.add(publishVO);
				}
				fixUserNames(userIds, publishVOs);
				return publishVOs;
			}
		});
	}
	
	/**
	 * 查询多目录下每个目录的发布卡片总数
	 * @param searchText
	 * @param filterType
	 * @return
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public Map<String, Integer> getPublishCountAggPath(String searchText, String filterType) throws AbstractQingIntegratedException, SQLException { 
		// SQUARE returns null. Otherwise the map holds, for each folder relation, the count of
		// FTYPE '1' publishes matching the source filter and search, across all creators.
		if ("SQUARE".equals(filterType)) {
			return null;
		}
		Object[] params = null;

		String sql = "SELECT P.FPATH, COUNT(1) AS PUBLISH_COUNT FROM T_QING_PUBLISH P WHERE #1 #2 P.FTYPE = '1' GROUP BY P.FPATH";
		
		sql = fixFilterType(sql, "#1", filterType);
		
		// With search text, #2 becomes a bound LIKE test. Without it, #2 is removed and params
		// stays null.
		if (StringUtils.isNotEmpty(searchText)) {
			sql = sql.replace("#2", " P.FNAME LIKE ? AND ");
			params = new Object[]{ "%" + searchText + "%" };
		} else {
			sql = sql.replace("#2", "");
		}
		
		return dbExcuter.query(sql, params, new ResultHandler<Map<String, Integer>>() {
			@Override
			public Map<String, Integer> handle(ResultSet rs) throws SQLException {
				Map<String, Integer> centerCount = new HashMap<String, Integer>(8);
				while(rs.next()) {
					centerCount.put(rs.getString("FPATH"), rs.getInt("PUBLISH_COUNT"));
				}
				return centerCount;
			}
		});
	}
	
	/**
	 * Looks up names for all creator ids in one call and writes a display name onto each publish.
	 * The preset user shows only its name and is marked preset; others show name(username). The
	 * lookup map is keyed by the creator id string.
	 */
	private void fixUserNames(List<Long> userIds, List<PublishVO> publishVOs) throws SQLException {
		try {
			Map<String, Map<String, Object>> userAndNameMap = IntegratedHelper.getUserAndName(userIds);
			String presetUserId = IntegratedHelper.getPresetUserId();
			for (PublishVO publishVO : publishVOs) {
				Map<String, Object> UserNameMap = userAndNameMap.get(publishVO.getCreatorId());
				if (presetUserId.equals(publishVO.getCreatorId())) {
					publishVO.setPreset(true);
					publishVO.setCreatorName((String)UserNameMap.get("name"));
				} else {
					publishVO.setCreatorName(UserNameMap.get("name") + "(" + UserNameMap.get("username") + ")");
				}
			}
		} catch (IntegratedRuntimeException e) {
			// The helper's runtime exception is rethrown as SQLException so it fits the handler's
			// throws clause.
			throw new SQLException(e);
		}
	}
	
	/**
	 * Replaces the marker with a source test ending in AND: ALL keeps subject, bill and dashboard,
	 * ANALYSIS keeps subject and bill, and DASHBOARD keeps dashboard only.
	 */
	private String fixFilterType(String sql, String replaceChar, String filterType) {
		if ("ALL".equals(filterType)) {
			//分析中心下的所有发布文件
			sql = sql.replace(replaceChar, "( P.FSOURCE = 'subject' OR P.FSOURCE = 'bill' OR P.FSOURCE = 'dashboard' ) AND ");
		} else if ("ANALYSIS".equals(filterType)) {
			//轻分析为分析表和单据之和
			sql = sql.replace(replaceChar, " ( P.FSOURCE = 'subject' OR P.FSOURCE = 'bill' ) AND ");
		} else if ("DASHBOARD".equals(filterType)) {
			sql = sql.replace(replaceChar, " P.FSOURCE = 'dashboard' AND ");
		}
		return sql;
	}
}
