/*
 * Reads and writes card publishes, meaning rows of T_QING_PUBLISH whose FTYPE is '5'. It also
 * handles their detail rows in T_QING_PUBLISH_CARDINFO, the groups in T_QING_PUBLISH_GROUP that
 * FPATH points to, and the sharing rows in T_QING_PERMPUBLISH. Each public method builds SQL with
 * ? placeholders, fills a parameter array in the same order, and passes both to the injected
 * IDBExcuter; an anonymous ResultHandler maps the ResultSet to value objects, a count, a flag or
 * an id. Sharing queries accept a viewer match with PERM.FTYPE '0' or a role match with PERM.FTYPE
 * '1'. The preset user id from IntegratedHelper selects or marks preset cards and groups.
 */
package com.dornemex.bos.qing.publish.target.card.dao;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.exception.IntegratedRuntimeException;
import com.dornemex.bos.qing.publish.model.PublishSourceEnum;
import com.dornemex.bos.qing.publish.model.PublishVO;
import com.dornemex.bos.qing.publish.target.card.model.CardGroupPO;
import com.dornemex.bos.qing.publish.target.card.model.CardGroupVO;
import com.dornemex.bos.qing.publish.target.card.model.CardPO;
import com.dornemex.bos.qing.publish.target.card.model.CardVO;
import com.dornemex.bos.qing.util.CollectionUtils;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.StringUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PublishCardDao {
	
	/**
	 * Every query and statement in this class runs through this executor; the class keeps no other
	 * state between calls.
	 */
	private IDBExcuter dbExcuter;

	public PublishCardDao(QingContext qingContext, IDBExcuter dbExcuter) {
		this.dbExcuter = dbExcuter;
	}

	/**
	 * Inserts one detail row for the publish whose id is po.getId(); the publish row itself must
	 * be written elsewhere. Calling it twice for the same publish leaves two detail rows, because
	 * each call creates a new key.
	 */
	public void saveCardPublishInfo(CardPO po) throws SQLException, AbstractQingIntegratedException {
		String sql = "INSERT INTO T_QING_PUBLISH_CARDINFO (FID, FPUBLISHID, FIMAGEPATH, FCARDDESC) VALUES (?,?,?,?)";
		Object[] params = new Object[4];
		int i = 0;
		// A fresh random UUID is the detail row's own key, so it differs from the publish id
		// stored in FPUBLISHID.
		params[i++] = UUID.randomUUID().toString();				
		params[i++] = po.getId();						
		params[i++] = po.getImagePath();		
		params[i++] = po.getCardDesc();
		this.dbExcuter.execute(sql, params);
	}
	//update the info of selected card item
	public void updateCardInfo(CardPO po) throws SQLException, AbstractQingIntegratedException {
		// Matches on FPUBLISHID, not on the detail row key, so every detail row of that publish
		// gets the same image path and description. Both columns are overwritten, including with
		// null.
		String sql = "UPDATE T_QING_PUBLISH_CARDINFO SET FIMAGEPATH=?, FCARDDESC=? WHERE FPUBLISHID= ?";
		Object[] params = new Object[]{po.getImagePath(), po.getCardDesc(), po.getId()};
		this.dbExcuter.execute(sql, params);	
	}
	//update the desc of the card only
	public void updateCardDesc(String desc, String publishId) throws AbstractQingIntegratedException, SQLException {
		// Changes only FCARDDESC and leaves FIMAGEPATH as stored; if the publish has no detail
		// row, nothing is changed.
		String sql = "UPDATE T_QING_PUBLISH_CARDINFO SET FCARDDESC=? WHERE FPUBLISHID= ?";
		Object[] params = new Object[]{desc, publishId};
		this.dbExcuter.execute(sql, params);			
	}

	//delete the cardPublish by the publish id
	public void deletePublishInfo(String publishId) throws SQLException, AbstractQingIntegratedException {
		// Removes every detail row of the publish; the publish row and its group are left in
		// place.
		String sql = "DELETE FROM T_QING_PUBLISH_CARDINFO WHERE FPUBLISHID=?";
		Object[] params = new Object[]{publishId};
		this.dbExcuter.execute(sql, params);		
	}
	
	public CardVO loadPublishCardBaseInfo(String publishId) throws SQLException,
			AbstractQingIntegratedException {
		StringBuilder sqlSelect = new StringBuilder();	
		// The query starts from the detail table and left-joins the publish. A detail row with no
		// matching publish still returns, with FID, FNAME and FSCHEMAID null.
		sqlSelect.append("SELECT P.FID, P.FNAME, P.FSCHEMAID, C.FID AS CARDID, C.FCARDDESC, C.FIMAGEPATH")
				.append(" FROM T_QING_PUBLISH_CARDINFO C")
				.append(" LEFT JOIN T_QING_PUBLISH P ON C.FPUBLISHID = P.FID")
				.append(" WHERE C.FPUBLISHID=?");	
		
		Object[] params = new Object[]{publishId};
		
		CardVO cardVO = dbExcuter.query(sqlSelect.toString(), params,
				new ResultHandler<CardVO>() {
					public CardVO handle(ResultSet rs) throws SQLException {
						CardVO cardVO = null;
						// Only the first row is mapped, and null comes back when the publish has
						// no detail row. No time or source fields are filled here.
						if (rs.next()) {
							cardVO = new CardVO();
							cardVO.setId(rs.getString("FID"));
							cardVO.setName(rs.getString("FNAME"));
							cardVO.setCardDesc(rs.getString("FCARDDESC"));
							cardVO.setImagePath(rs.getString("FIMAGEPATH"));
							cardVO.setCardInfoId(rs.getString("CARDID"));
							cardVO.setSchemaId(rs.getString("FSCHEMAID"));
						}
						return cardVO;
					}
				});
		
		return cardVO;
	}
	

	public CardVO loadPublishCardInfo(String userId, String publishId)
			throws SQLException, AbstractQingIntegratedException {
		StringBuilder sqlSelect = new StringBuilder();
		// The publish is returned only when it has type '5', the given creator and the given id.
		// Any other user's publish yields null even when the id exists.
		sqlSelect.append("SELECT P.FID, P.FTYPE, P.FSOURCE, P.FNAME, P.FPATH, P.FCARRYDATA, P.FCREATETIME, P.FUPDATETIME, CG.FNAME AS PATHTEXT, C.FID AS CARDID, C.FCARDDESC, C.FIMAGEPATH,")
				.append(" P.FSCHEMAID, P.FANALYSIS, P.FTAGID, THEME.FNAME AS THEMENAME, P.FCREATORID")
				.append(" FROM T_QING_PUBLISH P")
				.append(" LEFT JOIN T_QING_THEME THEME ON THEME.FID = P.FTAGID")
				.append(" LEFT JOIN T_QING_PUBLISH_CARDINFO C ON C.FPUBLISHID = P.FID")
				.append(" LEFT JOIN T_QING_PUBLISH_GROUP CG ON CG.FID = P.FPATH")
				
				.append(" WHERE P.FTYPE=? AND P.FCREATORID=? AND P.FID= ?")
				.append(" ORDER BY P.FCREATETIME");
		
		Object[] params = new Object[3];
		// FTYPE is compared as the string "5", which matches the quoted '5' literals used by the
		// other queries in this class.
		params[0] = "5";
		params[1] = userId;
		params[2] = publishId;

		return dbExcuter.query(sqlSelect.toString(), params,
				new ResultHandler<CardVO>() {
					public CardVO handle(ResultSet rs) throws SQLException {
					    // Passing a null vo makes readCardVoFromDB always build a fresh object.
					    // Passing a null list means the object is only returned, not collected.
					    if (rs.next()){
		                    return readCardVoFromDB(null, null, rs);
		                }
		                else{
		                    return null;
		                }

					}
				});

	}
	
	//load groups of shared cards
	public List<CardGroupVO> loadOtherSharedCardGroup(Set<String> ownerId, String userId, Set<String> roleIds, boolean showDSBCard)
			throws AbstractQingIntegratedException, SQLException {
	
		// The literal null keeps "IN (null)" valid SQL when there are no roles, and that
		// comparison matches no row. With 3 roles the loop yields "?,?,?", one placeholder per
		// value added below.
		String sqlInQuestion = "null";
		if (roleIds != null && roleIds.size() > 0) {
			StringBuilder sqlInQuestionBuilder = new StringBuilder();
			sqlInQuestionBuilder.append("?");
			for (int i = 1; i < roleIds.size(); i++) {
				sqlInQuestionBuilder.append(",?");
			}
			sqlInQuestion = sqlInQuestionBuilder.toString();
		}	
		
		// Owner placeholders are built the same way. With no owners both IN lists read "IN
		// (null)", so neither sharing branch matches and the method returns an empty list.
		String ownerIdSqlInQuestion = "null";	
		if (ownerId != null && ownerId.size() > 0) {
			StringBuilder ownerIdSqlInQuestionBuilder = new StringBuilder();
			ownerIdSqlInQuestionBuilder.append("?");
			for (int i = 1; i < ownerId.size(); i++) {
				ownerIdSqlInQuestionBuilder.append(",?");
			}
			ownerIdSqlInQuestion = ownerIdSqlInQuestionBuilder.toString();
		}
		
		String excludeDSBCard = "";
		if(!showDSBCard){
			// The source filter is placed right after WHERE and ends in AND, so it joins the
			// parenthesised sharing condition that follows. When showDSBCard is true the string is
			// empty and all sources pass.
			excludeDSBCard = " (PUB.FSOURCE = 'subject' or PUB.FSOURCE = 'bill') AND ";
		}
		 
		 // The owner list is used twice, once in the viewer branch and once in the role branch, so
		 // its placeholders appear twice and its values must also be added twice.
		 String sql = "SELECT "+
				 		" CG.FID," +
				 		" CG.FNAME" +
				 		" FROM T_QING_PUBLISH PUB" + 
				 		" LEFT JOIN T_QING_PUBLISH_CARDINFO CARDINFO ON CARDINFO.FPUBLISHID = PUB.FID" +
				 		" LEFT JOIN T_QING_THEME THEME ON THEME.FID = PUB.FTAGID" + 
				 		" LEFT JOIN T_QING_PUBLISH_GROUP CG ON CG.FID = PUB.FPATH" +
				 		" WHERE"+excludeDSBCard+
				 		" (PUB.FID IN ( SELECT PUB.FID " +
				 		" FROM T_QING_PERMPUBLISH PERM " +
				 		" LEFT JOIN T_QING_PUBLISH PUB ON PERM.FPUBLISHID=PUB.FID " +
				 		" WHERE PERM.FVIEWERID=? AND PERM.FTYPE='0' AND PUB.FTYPE='5' AND PUB.FCREATORID IN ("+ownerIdSqlInQuestion+" ))" +
				 		" OR PUB.FID IN ( " +
				 		" SELECT PUB.FID " +
				 		" FROM T_QING_PERMPUBLISH PERM " +
				 		" LEFT JOIN T_QING_PUBLISH PUB ON PERM.FPUBLISHID=PUB.FID " +
				 		" WHERE PERM.FVIEWERID IN ("+sqlInQuestion+") AND PERM.FTYPE='1' AND PUB.FTYPE='5' " +
				 		" AND PUB.FCREATORID IN ("+ownerIdSqlInQuestion+")))" +	
				 		" ORDER BY PUB.FCREATETIME DESC ";			 
		 
		 // Values must follow placeholder order: viewer id, owners, roles, owners. With user u,
		 // owners {a,b} and roles {r}, the array is [u, a, b, r, a, b]. Empty sets add nothing,
		 // which matches their "null" placeholders.
		 ArrayList<Object> queryValue = new ArrayList<Object>();
		 queryValue.add(userId);
		 if(CollectionUtils.isNotEmpty(ownerId)){
			 queryValue.addAll(ownerId);
		 }		 
		 if(CollectionUtils.isNotEmpty(roleIds)){
			 queryValue.addAll(roleIds);
		 }	 
		 if(CollectionUtils.isNotEmpty(ownerId)){
			 queryValue.addAll(ownerId);
		 }	 
		 
		return this.dbExcuter.query(sql, queryValue.toArray(), new ResultHandler<List<CardGroupVO>>() {
				public List<CardGroupVO> handle(ResultSet rs)
						throws SQLException {
                    // No DISTINCT is applied, so a group appears once for each matching card row.
                    // A card whose FPATH has no group gives an entry with null id and name.
                    ArrayList<CardGroupVO> groups = new ArrayList<CardGroupVO>();
					while (rs.next()) {
						CardGroupVO po=new CardGroupVO();
						po.setId(rs.getString("FID"));
						po.setName(rs.getString("FNAME"));
						groups.add(po);
					}
					return groups;
				}	
			});	
	}
	
	/**
	 * Collects the creator ids of type-'5' publishes shared with the user, either directly or
	 * through a role, leaving out the user's own publishes. For admins it also leaves out the
	 * preset user's publishes.
	 */
	public Set<String> loadOtherOnesCardOwnersId(String userId, Set<String> roleIds, boolean isCurrentUserInQingAdminRole, boolean showDSBCard)
			throws AbstractQingIntegratedException, SQLException {
		
		String sqlInQuestion = "null";
		if(roleIds != null && roleIds.size() > 0){
			StringBuilder sqlInQuestionBuilder = new StringBuilder();
			sqlInQuestionBuilder.append("?");
			for (int i = 1; i < roleIds.size(); i++) {
				sqlInQuestionBuilder.append(",?");
			}
			sqlInQuestion = sqlInQuestionBuilder.toString();
		}		
		
		 ArrayList<Object> queryValue = new ArrayList<Object>(10);
		 String excludeUsersString ="";
		 // The excluded-creator condition appears in both UNION branches, so its values are queued
		 // twice. Admin order is [u, u, preset, roles..., u, preset]; the non-admin order is [u,
		 // u, roles..., u].
		 if (isCurrentUserInQingAdminRole) {
			 excludeUsersString = " PUB.FCREATORID <> ? AND PUB.FCREATORID <> ?";
			 queryValue.add(userId);
			 queryValue.add(userId);
			 queryValue.add(IntegratedHelper.getPresetUserId());
			 // A non-null but empty role set adds nothing, which fits the "null" placeholder
			 // chosen above.
			 if( roleIds != null ){
				 queryValue.addAll(roleIds);
			 }					 
			 queryValue.add(userId);
			 queryValue.add(IntegratedHelper.getPresetUserId());
		 } else {
			excludeUsersString = " PUB.FCREATORID <> ?";
			queryValue.add(userId);
			queryValue.add(userId);
			if( roleIds != null ){
				queryValue.addAll(roleIds);
			}				
			queryValue.add(userId);
		 }
		 
		 String excludeDSBCard = "";
		 // The same source filter is appended to both branches. Each branch already ends with a
		 // condition, so the filter starts with AND.
		 if (!showDSBCard) {
				excludeDSBCard = " AND (PUB.FSOURCE = 'subject' or PUB.FSOURCE = 'bill') ";
		 }
		 StringBuilder sqlSB = new StringBuilder();
		 sqlSB.append("SELECT PUB.FCREATORID FROM T_QING_PERMPUBLISH PERM ");
		 sqlSB.append(" LEFT JOIN T_QING_PUBLISH PUB ON PERM.FPUBLISHID=PUB.FID ");
		 sqlSB.append(" WHERE PERM.FVIEWERID=? AND PERM.FTYPE='0' AND PUB.FTYPE='5' AND ");
		 sqlSB.append(excludeUsersString);
		 sqlSB.append(excludeDSBCard);
		 // UNION removes duplicate creator ids across and within the branches. The HashSet below
		 // would collapse any that remained.
		 sqlSB.append(" UNION ");
		 sqlSB.append(" SELECT PUB.FCREATORID FROM T_QING_PERMPUBLISH PERM ");
		 sqlSB.append(" LEFT JOIN T_QING_PUBLISH PUB ON PERM.FPUBLISHID=PUB.FID ");
		 sqlSB.append(" WHERE PERM.FVIEWERID IN(");
		 sqlSB.append(sqlInQuestion);
		 sqlSB.append(") AND PERM.FTYPE='1' AND PUB.FTYPE='5' AND ");
		 sqlSB.append(excludeUsersString);
		 sqlSB.append(excludeDSBCard);
		 String sql = sqlSB.toString();
		return this.dbExcuter.query(sql, queryValue.toArray(),
				new ResultHandler<Set<String>>() {
					public Set<String> handle(ResultSet rs) throws SQLException {
					    // The result is never null; a user with no visible shared cards gets an
					    // empty set.
					    Set<String> ownersId = new HashSet<String>(16);
						while (rs.next()) {
							ownersId.add(rs.getString("FCREATORID"));
						}	
						return ownersId;
					}
				});
	}
	
	//load share card
	public List<CardVO> loadOtherShareCardBaseInfo(String ownerId, String userId, Set<String> roleIds)	throws AbstractQingIntegratedException,
	SQLException {
	
		// With no roles the role branch reads "IN(null)" and matches nothing, leaving only direct
		// grants to the viewer.
		String sqlInQuestion = "null";
		if (roleIds != null && roleIds.size() > 0) {
			StringBuilder sqlInQuestionBuilder = new StringBuilder();
			sqlInQuestionBuilder.append("?");
			for (int i = 1; i < roleIds.size(); i++) {
				sqlInQuestionBuilder.append(",?");
			}
			sqlInQuestion = sqlInQuestionBuilder.toString();
		}	
		
		 // Both branches require PUB.FCREATORID to equal the single owner, so the result holds
		 // only that owner's type-'5' cards that the user or one of the user's roles can see.
		 String sql = "SELECT"
				 		+ " PUB.FID,"
				 		+ " PUB.FNAME,"
				 		+ " PUB.FSCHEMAID,"
				 		+ " PUB.FCARRYDATA,"
				 		+ " PUB.FTYPE,"
				 		+ " PUB.FSOURCE,"
				 		+ " PUB.FTAGID,"
				 		+ " PUB.FCREATETIME,"
				 		+ " PUB.FUPDATETIME,"
				 		+ " THEME.FNAME AS THEMENAME,"
				 		+ " CARDINFO.FID AS CARDID,"
				 		+ " CARDINFO.FCARDDESC,"
				 		+ " CARDINFO.FIMAGEPATH "
				 		+ " FROM T_QING_PUBLISH PUB "
				 		+ " LEFT JOIN T_QING_PUBLISH_CARDINFO CARDINFO ON CARDINFO.FPUBLISHID = PUB.FID"
				 		+ " LEFT JOIN T_QING_THEME THEME ON THEME.FID = PUB.FTAGID"
				 		+ " WHERE"
				 		+ " PUB.FID IN ( SELECT PUB.FID "
				 		+ " FROM T_QING_PERMPUBLISH PERM "
				 		+ " LEFT JOIN T_QING_PUBLISH PUB ON PERM.FPUBLISHID=PUB.FID "
				 		+ " WHERE PERM.FVIEWERID=? AND PERM.FTYPE='0' AND PUB.FTYPE='5' AND PUB.FCREATORID = ? )"
				 		+ " OR PUB.FID IN ( "
				 		+ " SELECT PUB.FID "
				 		+ " FROM T_QING_PERMPUBLISH PERM "
				 		+ " LEFT JOIN T_QING_PUBLISH PUB ON PERM.FPUBLISHID=PUB.FID "
				 		+ " WHERE PERM.FVIEWERID IN("+sqlInQuestion+") AND PERM.FTYPE='1' AND PUB.FTYPE='5'"
				 		+ " AND PUB.FCREATORID = ?)"
					 	+ " ORDER BY PUB.FCREATETIME DESC ";	
		 
		
		 // Values follow placeholder order: [viewer, owner, roles..., owner]. With roles {r1, r2}
		 // that is [u, o, r1, r2, o].
		 ArrayList<Object> queryValue = new ArrayList<Object>();
		 
		 queryValue.add(userId);
		 queryValue.add(ownerId);
		 // The null check is also done inside CollectionUtils.isEmpty here, so either test alone
		 // would keep null out of addAll.
		 if(roleIds != null && !CollectionUtils.isEmpty(roleIds)){
			 queryValue.addAll(roleIds);
		 }			 
		 queryValue.add(ownerId);
		 
		return this.dbExcuter.query(sql, queryValue.toArray(), new ResultHandler<List<CardVO>>() {
				public List<CardVO> handle(ResultSet rs)
						throws SQLException {
					List<CardVO> cardVOs = new ArrayList<CardVO>(10);
					while (rs.next()) {
						CardVO cardVO =new CardVO();
						cardVO.setId(rs.getString("FID"));
						cardVO.setName(rs.getString("FNAME"));
						cardVO.setCardDesc(rs.getString("FCARDDESC"));
						cardVO.setImagePath(rs.getString("FIMAGEPATH"));
						cardVO.setCardInfoId(rs.getString("CARDID"));
						cardVO.setSchemaId(rs.getString("FSCHEMAID"));	
						// getTime is called directly on the timestamps, so every matching publish
						// must have FCREATETIME and FUPDATETIME set. A null value stops the whole
						// load with a NullPointerException.
						cardVO.setCreateTime(rs.getTimestamp("FCREATETIME").getTime());
						cardVO.setUpdateTime(rs.getTimestamp("FUPDATETIME").getTime());
						cardVO.setCreateFormatTime(IntegratedHelper.formatDateTime(rs.getTimestamp("FCREATETIME")));
						cardVO.setUpdateFormatTime(IntegratedHelper.formatDateTime(rs.getTimestamp("FUPDATETIME")));
						// The card's path is set to the owner id rather than FPATH, which this
						// query does not select.
						cardVO.setPath(ownerId);
						String publishSourceType=rs.getString("FSOURCE");
	                    // Bill and report sources take their display name from IntegratedHelper
	                    // using FTAGID; any other source uses the joined theme name. A lookup
	                    // failure is rethrown as SQLException so it can leave a handler that only
	                    // declares SQLException.
	                    if(PublishSourceEnum.bill.name().equals(publishSourceType)||PublishSourceEnum.report.name().equals(publishSourceType)){
	                        try {
	                            cardVO.setPublishSourceName(IntegratedHelper.queryFormDisplayName(rs.getString("FTAGID")));
	                        } catch (IntegratedRuntimeException e) {
	                           throw new SQLException(e);
	                        }
	                    }
	                    else{
	                        cardVO.setPublishSourceName(rs.getString("THEMENAME"));
	                    }
	                    cardVO.setPublishSourceType(publishSourceType);
	                    // getBoolean reads a SQL NULL as false.
	                    cardVO.setCarryData(rs.getBoolean("FCARRYDATA"));
					    cardVOs.add(cardVO);
					}
					return cardVOs;
				}	
			});	
	}
	
	/**
	 * Returns the cards the user can pick from: cards shared by the given owners to the user or
	 * the user's roles, plus the user's own cards. For an admin, cards owned by the preset user
	 * are included as well.
	 */
	public List<CardVO> loadAllSelectorPublishInfos(Set<String> ownerId, String userId, Set<String> roleIds,Boolean isCurrentUserInQingAdminRole) throws AbstractQingIntegratedException,
	SQLException {

		// The preset id is read once and used both as a query value and to flag each row. It must
		// be non-null, because the handler calls equals on it.
		String presetUserId =IntegratedHelper.getPresetUserId();
		
		String sqlInQuestion = "null";
		if (roleIds != null && roleIds.size() > 0) {
			StringBuilder sqlInQuestionBuilder = new StringBuilder();
			sqlInQuestionBuilder.append("?");
			for (int i = 1; i < roleIds.size(); i++) {
				sqlInQuestionBuilder.append(",?");
			}
			sqlInQuestion = sqlInQuestionBuilder.toString();
		}

		String ownerIdSqlInQuestion = "null";	
		if (ownerId != null && ownerId.size() > 0) {
			StringBuilder ownerIdSqlInQuestionBuilder = new StringBuilder();
			ownerIdSqlInQuestionBuilder.append("?");
			for (int i = 1; i < ownerId.size(); i++) {
				ownerIdSqlInQuestionBuilder.append(",?");
			}
			ownerIdSqlInQuestion = ownerIdSqlInQuestionBuilder.toString();
		}
		
		// Placeholders for the creator branch: "?" for the user alone, "?,?" when the preset user
		// is added. The same condition must decide the values added at the end.
		StringBuilder sqlInQuestionBuilder = new StringBuilder();
		sqlInQuestionBuilder.append("?");
		// The Boolean flag is unboxed here and below, so passing null throws a
		// NullPointerException before any query runs.
		if(isCurrentUserInQingAdminRole){
			sqlInQuestionBuilder.append(",?");
		}
		
		// The last OR branch needs no sharing row, so the user's own type-'5' cards always appear,
		// even when the owner and role sets are empty.
		String sql = "SELECT"
				 		+ " PUB.FID,"
				 		+ " PUB.FNAME,"
				 		+ " PUB.FPATH,"
				 		+ " CG.FNAME as PATHTEXT,"
				 		+ " PUB.FSCHEMAID,"
				 		+ " PUB.FCARRYDATA,"
				 		+ " PUB.FTYPE,"
				 		+ " PUB.FSOURCE,"
				 		+ " PUB.FTAGID,"
				 		+ " PUB.FCREATORID,"
				 		+ " PUB.FCREATETIME,"
				 		+ " PUB.FUPDATETIME,"
				 		+ " THEME.FNAME AS THEMENAME,"
				 		+ " CARDINFO.FID AS CARDID,"
				 		+ " CARDINFO.FCARDDESC,"
				 		+ " CARDINFO.FIMAGEPATH "
				 		+ " FROM T_QING_PUBLISH PUB "
				 		+ " LEFT JOIN T_QING_PUBLISH_CARDINFO CARDINFO ON CARDINFO.FPUBLISHID = PUB.FID"
				 		+ " LEFT JOIN T_QING_THEME THEME ON THEME.FID = PUB.FTAGID"
				 		+ " LEFT JOIN T_QING_PUBLISH_GROUP CG ON CG.FID = PUB.FPATH "
				 		+ " WHERE "
				 		+ " PUB.FID IN ( SELECT PUB.FID "
				 		+ " FROM T_QING_PERMPUBLISH PERM "
				 		+ "   LEFT JOIN T_QING_PUBLISH PUB ON PERM.FPUBLISHID=PUB.FID "
				 		+ "   WHERE PERM.FVIEWERID=? AND PERM.FTYPE='0' AND PUB.FTYPE='5' AND PUB.FCREATORID IN ("+ownerIdSqlInQuestion+" ))"
				 		+ " "
				 		+ " OR PUB.FID IN ( SELECT PUB.FID "
				 		+ " FROM T_QING_PERMPUBLISH PERM "
				 		+ "   LEFT JOIN T_QING_PUBLISH PUB ON PERM.FPUBLISHID=PUB.FID "
				 		+ "   WHERE PERM.FVIEWERID IN ("+sqlInQuestion+") AND PERM.FTYPE='1' AND PUB.FTYPE='5' "
				 		+ "   AND PUB.FCREATORID IN ("+ownerIdSqlInQuestion+")) "
				 		+ " OR (PUB.FCREATORID in ("+sqlInQuestionBuilder+") AND PUB.FTYPE = '5') "
				 		+ " ORDER BY PUB.FCREATETIME DESC ";
			
		// Values follow placeholder order: [viewer, owners..., roles..., owners..., user, preset
		// if admin]. With owners {a}, no roles and an admin user u, the array is [u, a, a, u,
		// preset].
		ArrayList<Object> queryValue = new ArrayList<Object>();

		queryValue.add(userId);
		if(CollectionUtils.isNotEmpty(ownerId)){
			queryValue.addAll(ownerId);
		}		 
		if(CollectionUtils.isNotEmpty(roleIds)){
			queryValue.addAll(roleIds);
		}		 
		if(CollectionUtils.isNotEmpty(ownerId)){
			queryValue.addAll(ownerId);
		}		 
		queryValue.add(userId);
		if(isCurrentUserInQingAdminRole){
			queryValue.add(presetUserId);
		}		 

		return this.dbExcuter.query(sql, queryValue.toArray(), new ResultHandler<List<CardVO>>() {
			public List<CardVO> handle(ResultSet rs) throws SQLException {
				List<CardVO> cardVOs = new ArrayList<CardVO>(10);
				// Caches form display names by FTAGID for this result set only, so a form shared
				// by many cards is looked up once.
				Map<String, String> publishSourceNameCacheMap = new HashMap<String, String>();
				while (rs.next()) {
					CardVO cardVO = new CardVO();
					cardVO.setId(rs.getString("FID"));
					cardVO.setName(rs.getString("FNAME"));
					cardVO.setPath(rs.getString("FPATH"));
					cardVO.setPathText(rs.getString("PATHTEXT"));
					cardVO.setCardDesc(rs.getString("FCARDDESC"));
					cardVO.setImagePath(rs.getString("FIMAGEPATH"));
					cardVO.setCardInfoId(rs.getString("CARDID"));
					cardVO.setSchemaId(rs.getString("FSCHEMAID"));
					cardVO.setCreatorId(rs.getString("FCREATORID"));
					cardVO.setPublishTargetType(rs.getInt("FTYPE"));	
					cardVO.setCreateTime(rs.getTimestamp("FCREATETIME").getTime());
					cardVO.setUpdateTime(rs.getTimestamp("FUPDATETIME").getTime());
					cardVO.setCreateFormatTime(IntegratedHelper.formatDateTime(rs.getTimestamp("FCREATETIME")));
					cardVO.setUpdateFormatTime(IntegratedHelper.formatDateTime(rs.getTimestamp("FUPDATETIME")));
					String publishSourceType = rs.getString("FSOURCE");
					if (PublishSourceEnum.bill.name().equals(publishSourceType)
							|| PublishSourceEnum.report.name().equals(publishSourceType)) {
						try {
							String ftagid = rs.getString("FTAGID");
							String tempPublishSourceName = publishSourceNameCacheMap
									.get(ftagid);
							// A blank cached name counts as a miss, so a form whose lookup
							// returned blank is queried again on every row.
							if (StringUtils.isBlank(tempPublishSourceName)) {
								tempPublishSourceName = IntegratedHelper.queryFormDisplayName(ftagid);
								publishSourceNameCacheMap.put(ftagid, tempPublishSourceName);
							}

							cardVO.setPublishSourceName(tempPublishSourceName);
						} catch (IntegratedRuntimeException e) {
							throw new SQLException(e);
						}
					} else {
						cardVO.setPublishSourceName(rs.getString("THEMENAME"));
					}
					cardVO.setPublishSourceType(publishSourceType);
					cardVO.setCarryData(rs.getBoolean("FCARRYDATA"));
					// Marks cards created by the preset user; this method does not filter them
					// out.
					cardVO.setPreset(presetUserId.equals(rs.getString("FCREATORID")));
					cardVOs.add(cardVO);
				}
				// Emptying the map has no effect on the result, because the map is local to this
				// handler call.
				publishSourceNameCacheMap.clear();
				return cardVOs;
			}
		});
	}	
	
	/**
	 * Maps the current row into a CardVO unless vo already holds that row's FID, in which case the
	 * row is ignored and vo is returned unchanged. A new object is added to listVO when a list is
	 * given. The row must have every column read here, including FANALYSIS, PATHTEXT, THEMENAME
	 * and FCREATORID.
	 */
	private CardVO readCardVoFromDB(CardVO vo, List<CardVO> listVO, ResultSet rs) throws SQLException {
        String fid = rs.getString("FID");
        // FID must be non-null, because equals is called on it. With vo holding "A", a row for "A"
        // returns vo untouched, while a row for "B" builds and returns a new object.
        if (vo == null || !fid.equals(vo.getId())) {
            vo = new CardVO();
            vo.setId(fid);
            vo.setPublishTargetType(rs.getInt("FTYPE"));
            vo.setName(rs.getString("FNAME"));
            vo.setPath(rs.getString("FPATH"));
            vo.setPathText(rs.getString("PATHTEXT"));
            
            vo.setSchemaId(rs.getString("FSCHEMAID"));
            
            vo.setCanAnalysis(rs.getBoolean("FANALYSIS"));

            vo.setCarryData(rs.getBoolean("FCARRYDATA"));
            
            vo.setCreateTime(rs.getTimestamp("FCREATETIME").getTime());
            vo.setUpdateTime(rs.getTimestamp("FUPDATETIME").getTime());
            vo.setCreateFormatTime(IntegratedHelper.formatDateTime(rs.getTimestamp("FCREATETIME")));
            vo.setUpdateFormatTime(IntegratedHelper.formatDateTime(rs.getTimestamp("FUPDATETIME")));
            String publishSourceType=rs.getString("FSOURCE");
            if(PublishSourceEnum.bill.name().equals(publishSourceType)||PublishSourceEnum.report.name().equals(publishSourceType)){
                try {
                    // A failed display-name lookup is rethrown as SQLException, which stops the
                    // whole load.
                    vo.setPublishSourceName(IntegratedHelper.queryFormDisplayName(rs.getString("FTAGID")));
                } catch (IntegratedRuntimeException e) {
                   throw new SQLException(e);
                }
            }
            else{
                vo.setPublishSourceName(rs.getString("THEMENAME"));
            }
            vo.setPublishSourceType(publishSourceType);
            vo.setTagId(rs.getString("FTAGID"));

            vo.setCardInfoId(rs.getString("CARDID"));
            vo.setCardDesc(rs.getString("FCARDDESC"));
            vo.setImagePath(rs.getString("FIMAGEPATH"));
            
            vo.setCreatorId(rs.getString("FCREATORID"));
            // Reads the preset id again for each new card, so the helper is called once per
            // distinct publish.
            vo.setPreset(IntegratedHelper.getPresetUserId().equals(rs.getString("FCREATORID")));
            
            if (listVO != null) {
                listVO.add(vo);
            }
        }
        return vo;
    }
	
	/**
	 * Returns the user's own type-'5' cards in one group (FPATH equals path), newest first.
	 * Repeated rows for one publish, for example from several detail rows, become a single card
	 * built from the first of them.
	 */
	public List<CardVO> loadPublishInfos(String userId, String path)
			throws AbstractQingIntegratedException, SQLException {
		StringBuilder sqlSelect = new StringBuilder();

		sqlSelect.append("SELECT P.FID, P.FTYPE, P.FSOURCE, P.FNAME, P.FPATH, CG.FNAME AS PATHTEXT, C.FID AS CARDID, C.FCARDDESC, C.FIMAGEPATH, P.FCREATETIME, P.FUPDATETIME, ")
				.append(" P.FSCHEMAID, P.FANALYSIS, P.FTAGID, P.FCARRYDATA, THEME.FNAME AS THEMENAME, P.FCREATORID")
				.append(" FROM T_QING_PUBLISH P")
				.append(" LEFT JOIN T_QING_THEME THEME ON THEME.FID = P.FTAGID")
				.append(" LEFT JOIN T_QING_PUBLISH_CARDINFO C ON C.FPUBLISHID = P.FID")
				.append(" LEFT JOIN T_QING_PUBLISH_GROUP CG ON CG.FID = P.FPATH")
				.append(" WHERE P.FTYPE=? AND P.FCREATORID=? AND P.FPATH= ?")
				.append(" ORDER BY P.FCREATETIME DESC");

		Object[] params = new Object[3];
		params[0] = "5";
		params[1] = userId;
		params[2] = path;

		List<CardVO> listVO = this.dbExcuter.query(
				sqlSelect.toString(), params, new ResultHandler<List<CardVO>>() {
					public List<CardVO> handle(ResultSet rs) throws SQLException {
						List<CardVO> listVO = new ArrayList<CardVO>();
						CardVO vo = null;
						while (rs.next()) {
							// vo is not reset between rows and may still hold an earlier match.
							// readCardVoFromDB compares ids again, so a stale vo only leads to a
							// new object. With rows A, A, B the list ends as [A, B].
							for (CardVO existVO : listVO) {
								if (rs.getString("FID").equals(existVO.getId())) {
									vo = existVO;
									break;
								}
							}
							// The returned object is not kept; new cards reach the result only
							// because readCardVoFromDB appends them to listVO.
							readCardVoFromDB(vo, listVO, rs);
						}
						return listVO;
					}
				});

		return listVO;
	}	
	
	/**
	 * Counts cards in one group for the same filters as loadAllPublishInfosByPagination, so the
	 * two can drive a paged list.
	 */
	public Integer loadAllPublishInfosByPaginationCount(
	        String userId,boolean isPresetPublish, String pathId,String searchText, String currentType) throws AbstractQingIntegratedException, SQLException {
        StringBuilder sqlStringBuilder = new StringBuilder();
        String selectClause = "SELECT COUNT(1) AS PUBLISHINFOCOUNT FROM T_QING_PUBLISH P WHERE P.FTYPE = ? AND P.FCREATORID = ? AND P.FPATH = ?";
        String whereClause = "";
        // Only "dashboard" and "subject" add a source filter. Null or any other value counts all
        // sources, the same way the paged query treats unknown types.
        if(currentType == null){
            whereClause = "";
        }else if(currentType.equals("dashboard")){
            whereClause = "AND P.FSOURCE = 'dashboard'";
        }else if(currentType.equals("subject")){
            whereClause = "AND (P.FSOURCE = 'bill' OR P.FSOURCE = 'subject')";
        }
        sqlStringBuilder.append(selectClause).append(whereClause);
        // The parameter array has 3 slots, or 4 when a non-empty search text adds the LIKE
        // placeholder.
        Integer n = ((searchText != null) && (searchText.length() > 0)) ? 4 : 3;
        Object[] params = new Object[n];
        params[0] = "5";
        // Preset cards are counted only when the caller asks for them and the current user is in
        // the admin role. Otherwise the user's own cards are counted even if isPresetPublish is
        // true.
        params[1] = (isPresetPublish&&IntegratedHelper.isCurrentUserInQingAdminRole())?IntegratedHelper.getPresetUserId():userId;
        params[2] = pathId;
        
        if ((searchText != null) && (searchText.length() > 0)) {
            sqlStringBuilder.append(" AND (UPPER(P.FNAME) LIKE ?)");
            // Both the name and the pattern are upper-cased, so the match ignores case. The search
            // "sales" becomes "%SALES%" and matches "Q1 Sales".
            params[3] = "%" + searchText.toUpperCase() + "%";
        }

        return this.dbExcuter.query(sqlStringBuilder.toString(),
                params, new ResultHandler<Integer>() {
                    public Integer handle(ResultSet rs) throws SQLException {
                        if (rs.next()) {
                            return rs.getInt("PUBLISHINFOCOUNT");
                        }
                        return 0;
                    }
                });
    }
	
	/**
	 * Returns one page of cards from a group. The same filters apply as in
	 * loadAllPublishInfosByPaginationCount, plus sorting, and bill or report cards get their group
	 * names from one batch lookup.
	 */
	public List<CardVO> loadAllPublishInfosByPagination(
	        String userId,boolean isPresetPublish, String pathId, Integer pageSize,Integer offSet,
	        String searchText, String currentType, String sortField, String sortOrder) throws AbstractQingIntegratedException, SQLException {
	    // The defaults apply only when either value is null. A null field with order "ASC" is
	    // therefore still sorted by creation time descending.
	    if( sortField == null || sortOrder == null){
	    	sortField = "createTime";
	    	sortOrder = "DESC";
	    }
	    // only a fixed keyword may reach the ORDER BY clause
	    String safeSortOrder = "ASC".equalsIgnoreCase(sortOrder) ? "ASC" : "DESC";
		// Any field other than "createTime" sorts by name. For example, "name" with "asc" gives "
		// ORDER BY P.FNAME ASC".
		String sqlSortFieldAndOrder = new StringBuilder(" ORDER BY ").append(sortField.equals("createTime") ? "P.FCREATETIME " : "P.FNAME ").append(safeSortOrder).toString();
	    StringBuilder sqlSelect = new StringBuilder();
        // The two %s slots take pageSize and then offSet through String.format, so this template
        // must contain no other % sign.
        sqlSelect.append("SELECT TOP %s,%s P.FID, P.FTYPE, P.FSOURCE, P.FNAME, P.FPATH, PUBG.FNAME AS PATHTEXT, C.FID AS CARDID, C.FCARDDESC, C.FIMAGEPATH, ")
                .append(" P.FCREATETIME, P.FUPDATETIME, P.FSCHEMAID, P.FANALYSIS, P.FTAGID, P.FCARRYDATA, THEME.FNAME AS THEMENAME, TQTG.FNAME AS THEMEGROUPNAME, P.FCREATORID ")
                .append(" FROM (SELECT P1.FID, P1.FTYPE, P1.FSOURCE, P1.FNAME, P1.FPATH, P1.FCREATETIME, ")
                .append(" P1.FUPDATETIME, P1.FSCHEMAID, P1.FANALYSIS, P1.FTAGID, P1.FCARRYDATA, P1.FCREATORID FROM T_QING_PUBLISH P1");

        String sql = sqlSelect.toString();
        // When either value is null the slots are removed and every matching row is returned. With
        // pageSize 20 and offSet 40 the query starts "SELECT TOP 20,40 P.FID".
        String result = (offSet == null || pageSize == null) ? 
                                    sql.replace("TOP %s,%s", "") : String.format(sql, pageSize, offSet) ;
        sqlSelect = new StringBuilder(result);
        // The joins and ORDER BY go after the subquery that selects this group's publishes, so
        // sorting applies to the joined result.
        StringBuilder sqlSelectOfEnd = new StringBuilder();
        sqlSelectOfEnd.append(" LEFT JOIN T_QING_THEME THEME ON THEME.FID = P.FTAGID")
                .append(" LEFT JOIN T_QING_THEME_GROUP TQTG ON TQTG.FID = THEME.FTHEMEGROUPID")
                .append(" LEFT JOIN T_QING_PUBLISH_CARDINFO C ON C.FPUBLISHID = P.FID")
                .append(" LEFT JOIN T_QING_PUBLISH_GROUP PUBG ON PUBG.FID = P.FPATH")
                .append(sqlSortFieldAndOrder);
        
        // Each branch closes the inner subquery with ") P" before the joins. The LIKE placeholder
        // is present only when there is search text, matching the parameter count below.
        if(currentType == null || (!currentType.equals("dashboard") && !currentType.equals("subject"))){
            if ((searchText != null) && (searchText.length() > 0)) {
                sqlSelect.append(" WHERE P1.FTYPE=? AND P1.FCREATORID=? AND P1.FPATH=? AND (UPPER(P1.FNAME) LIKE ?)) P")
                                .append(sqlSelectOfEnd);
            }
            else{
                sqlSelect.append(" WHERE P1.FTYPE=? AND P1.FCREATORID=? AND P1.FPATH=?) P").append(sqlSelectOfEnd);
            }
        }else if(currentType.equals("dashboard")){
            if ((searchText != null) && (searchText.length() > 0)) {
                sqlSelect.append(" WHERE P1.FTYPE=? AND P1.FCREATORID=? AND P1.FPATH=? AND P1.FSOURCE = 'dashboard' AND (UPPER(P1.FNAME) LIKE ?)) P")
                                .append(sqlSelectOfEnd);
            }
            else{
                sqlSelect.append(" WHERE P1.FTYPE=? AND P1.FCREATORID=? AND P1.FPATH=? AND P1.FSOURCE = 'dashboard') P").append(sqlSelectOfEnd);
            }
        }else if(currentType.equals("subject")){
            if ((searchText != null) && (searchText.length() > 0)) {
                sqlSelect.append(" WHERE P1.FTYPE=? AND P1.FCREATORID=? AND P1.FPATH=? AND (P1.FSOURCE = 'bill' OR P1.FSOURCE = 'subject') AND (UPPER(P1.FNAME) LIKE ?)) P")
                .append(sqlSelectOfEnd);
            }
            else{
                sqlSelect.append(" WHERE P1.FTYPE=? AND P1.FCREATORID=? AND P1.FPATH=? AND (P1.FSOURCE = 'bill' OR P1.FSOURCE = 'subject')) P")
                .append(sqlSelectOfEnd);
            }
        }
        
        // The 3 or 4 values follow the same order as the count query: type, owner, group, then the
        // optional upper-cased pattern.
        Integer n = ((searchText != null) && (searchText.length() > 0)) ? 4 : 3;
        Object[] params = new Object[n];
        params[0] = "5";
        params[1] = (isPresetPublish&&IntegratedHelper.isCurrentUserInQingAdminRole())?IntegratedHelper.getPresetUserId():userId;
        params[2] = pathId;
        if ((searchText != null) && (searchText.length() > 0)) {
            params[3] = "%" + searchText.toUpperCase() + "%";
        }

        List<CardVO> listVO = this.dbExcuter.query(sqlSelect.toString(), params,
                                                                                             new ResultHandler<List<CardVO>>() {
                                                        public List<CardVO> handle(ResultSet rs) throws SQLException {
                                                            List<CardVO> listVO = new ArrayList<CardVO>(40);
                                                            // Maps publish id to FTAGID for bill and report
                                                            // cards only, so their group names can be resolved
                                                            // in one call after the loop.
                                                            Map<String, String> publishSourceGroupIdMap = new HashMap<String, String>(16);
                                                            while (rs.next()) {
                                                                CardVO cardVO = new CardVO();
                                                                cardVO.setId(rs.getString("FID"));
                                                                cardVO.setPublishTargetType(rs.getInt("FTYPE"));
                                                                cardVO.setName(rs.getString("FNAME"));
                                                                cardVO.setPath(rs.getString("FPATH"));
                                                                cardVO.setTagId(rs.getString("FTAGID"));                                                                
                                                                cardVO.setPathText(rs.getString("PATHTEXT"));
                                                                cardVO.setCardDesc(rs.getString("FCARDDESC"));
                                                                cardVO.setImagePath(rs.getString("FIMAGEPATH"));
                                                                cardVO.setCardInfoId(rs.getString("CARDID"));
                                                                cardVO.setSchemaId(rs.getString("FSCHEMAID"));
                                                                cardVO.setCreatorId(rs.getString("FCREATORID"));
                                                                cardVO.setCreateTime(rs.getTimestamp("FCREATETIME").getTime());
                                                                cardVO.setCreateFormatTime(IntegratedHelper.formatDateTime(rs.getTimestamp("FCREATETIME")));
                                                                cardVO.setUpdateTime(rs.getTimestamp("FUPDATETIME").getTime());
                                                                cardVO.setUpdateFormatTime(IntegratedHelper.formatDateTime(rs.getTimestamp("FUPDATETIME")));
                                                                String publishSourceType=rs.getString("FSOURCE");
                                                                if(PublishSourceEnum.bill.name().equals(publishSourceType)||PublishSourceEnum.report.name().equals(publishSourceType)){
                                                                    try {
                                                                        cardVO.setPublishSourceName(IntegratedHelper.queryFormDisplayName(rs.getString("FTAGID")));
                                                                        publishSourceGroupIdMap.put(cardVO.getId(), rs.getString("FTAGID"));
                                                                    } catch (IntegratedRuntimeException e) {
                                                                       throw new SQLException(e);
                                                                    }
                                                                }
                                                                else{
                                                                    cardVO.setPublishSourceName(rs.getString("THEMENAME"));
                                                                    cardVO.setPublishSourceGroupName(rs.getString("THEMEGROUPNAME"));
                                                                }
                                                                cardVO.setPublishSourceType(publishSourceType);
                                                                cardVO.setCarryData(rs.getBoolean("FCARRYDATA"));
                                                                cardVO.setPreset(IntegratedHelper.getPresetUserId().equals(rs.getString("FCREATORID")));
                                                                listVO.add(cardVO);
                                                            }
                                                            // One call resolves full paths for all collected
                                                            // tags. Cards of other sources keep the theme group
                                                            // name already set from the join.
                                                            Map<String, String> publishSourceGroupNameMap = IntegratedHelper.queryFormFullPath(publishSourceGroupIdMap.values());
                                                            for (PublishVO publishVO : listVO) {
                                                                String publishSourceGroupId = publishSourceGroupIdMap.get(publishVO.getId());
                                                                if (publishSourceGroupId != null) {
                                                                    publishVO.setPublishSourceGroupName(publishSourceGroupNameMap.get(publishSourceGroupId));                                                                }
                                                            }
                                                            return listVO;
                                                        }
                                                    });
        return listVO;
    }
	
	/**
	 * Counts the user's type-'5' cards whose name contains the search text, grouped by group id,
	 * so each group can show its number of hits.
	 */
	public Map<String, Integer> getHitNumberOfAllPath(String userId,String searchText, String currentType) throws AbstractQingIntegratedException, SQLException{
        StringBuilder sqlStringBuilder = new StringBuilder();
        String selectClause = "SELECT P.FPATH, COUNT(1) AS COUNT FROM T_QING_PUBLISH P WHERE P.FTYPE = ? AND P.FCREATORID = ? AND UPPER(P.FNAME) LIKE ?";
        String whereClause = "";
        // Null or unknown types count all sources; "dashboard" and "subject" narrow the match in
        // the same way as the paged queries.
        if(currentType == null || (!currentType.equals("dashboard") && !currentType.equals("subject"))){
            whereClause = "GROUP BY P.FPATH";
        }else if(currentType.equals("dashboard")){
            whereClause = "AND P.FSOURCE = 'dashboard' GROUP BY P.FPATH";
        }else if(currentType.equals("subject")){
            whereClause = "AND (P.FSOURCE = 'bill' OR P.FSOURCE = 'subject') GROUP BY P.FPATH";
        }
        sqlStringBuilder.append(selectClause).append(whereClause);
        
        Object[] params = new Object[3];
        params[0] = "5";
        params[1] = userId;
        // searchText must be non-null, because toUpperCase is called without a check. An empty
        // text becomes "%%" and counts every card.
        params[2] = "%" + searchText.toUpperCase() + "%";
        
        return this.dbExcuter.query(sqlStringBuilder.toString(),
                params, new ResultHandler<Map<String, Integer>>() {
                    public Map<String, Integer> handle(ResultSet rs) throws SQLException {
                        Map<String, Integer> centerCount = new HashMap<String, Integer>(8);
                        while (rs.next()) {
                            // Only groups with at least one hit appear; a missing key means zero.
                            centerCount.put(rs.getString("FPATH"), rs.getInt("COUNT"));
                        }
                        return centerCount;
                    }
                });
    }
	
	/**
	 * Returns all of the user's type-'5' cards across groups, newest first. The preset user's
	 * cards are added when isPresetPublish is true and the current user is in the admin role.
	 */
	public List<CardVO> loadAllPublishInfos(
			String userId,boolean isPresetPublish)
			throws AbstractQingIntegratedException, SQLException {
	    ArrayList<Object> queryValue = new ArrayList<Object>(10); 
	    queryValue.add(userId);
	    String sqlInQuestionBuilder = "?";
	    String presetUserId =IntegratedHelper.getPresetUserId();
	    boolean isCurrentUserInQingAdminRole = IntegratedHelper.isCurrentUserInQingAdminRole();
	    // The placeholder list and the value list grow together: "?" with [user], or "?,?" with
	    // [user, preset].
	    if(isCurrentUserInQingAdminRole&&isPresetPublish){
	    	queryValue.add(presetUserId);
	    	sqlInQuestionBuilder +=",?";
	    }
		StringBuilder sqlSelect = new StringBuilder();

		sqlSelect
		        .append("SELECT P.FID, P.FTYPE, P.FSOURCE, P.FNAME, P.FPATH, PUBG.FNAME AS PATHTEXT, C.FID AS CARDID, C.FCARDDESC, C.FIMAGEPATH, ")
				.append(" P.FCREATETIME, P.FUPDATETIME, P.FSCHEMAID, P.FANALYSIS, P.FTAGID, P.FCARRYDATA, THEME.FNAME AS THEMENAME, TQTG.FNAME AS THEMEGROUPNAME, P.FCREATORID")
				.append(" FROM (SELECT P1.FID, P1.FTYPE, P1.FSOURCE, P1.FNAME, P1.FPATH, P1.FCREATETIME,")
				.append(" P1.FUPDATETIME, P1.FSCHEMAID, P1.FANALYSIS, P1.FTAGID, P1.FCARRYDATA, P1.FCREATORID")
				.append(" FROM T_QING_PUBLISH P1 WHERE P1.FTYPE='5' AND P1.FCREATORID in (")
				.append(sqlInQuestionBuilder)
				.append(" )) P ")
				.append(" LEFT JOIN T_QING_THEME THEME ON THEME.FID = P.FTAGID")
				.append(" LEFT JOIN T_QING_THEME_GROUP TQTG ON TQTG.FID = THEME.FTHEMEGROUPID")
				.append(" LEFT JOIN T_QING_PUBLISH_CARDINFO C ON C.FPUBLISHID = P.FID")
				.append(" LEFT JOIN T_QING_PUBLISH_GROUP PUBG ON PUBG.FID = P.FPATH")			
				.append(" ORDER BY P.FCREATETIME DESC");
		List<CardVO> listVO = this.dbExcuter.query(
				sqlSelect.toString(), queryValue.toArray(), new ResultHandler<List<CardVO>>() {
					public List<CardVO> handle(ResultSet rs) throws SQLException {
                        List<CardVO> listVO = new ArrayList<CardVO>(40);
                        Map<String, String> publishSourceGroupIdMap = new HashMap<String, String>(16);
						while (rs.next()) {
							CardVO cardVO = new CardVO();
							cardVO.setId(rs.getString("FID"));
							cardVO.setPublishTargetType(rs.getInt("FTYPE"));
							cardVO.setName(rs.getString("FNAME"));
							cardVO.setPath(rs.getString("FPATH"));
							cardVO.setTagId(rs.getString("FTAGID"));
							cardVO.setPathText(rs.getString("PATHTEXT"));
							cardVO.setCardDesc(rs.getString("FCARDDESC"));
							cardVO.setImagePath(rs.getString("FIMAGEPATH"));
							cardVO.setCardInfoId(rs.getString("CARDID"));
							cardVO.setSchemaId(rs.getString("FSCHEMAID"));
							cardVO.setCreatorId(rs.getString("FCREATORID"));
							cardVO.setCreateTime(rs.getTimestamp("FCREATETIME").getTime());
							cardVO.setUpdateTime(rs.getTimestamp("FUPDATETIME").getTime());
	                        cardVO.setCreateFormatTime(IntegratedHelper.formatDateTime(rs.getTimestamp("FCREATETIME")));
	                        cardVO.setUpdateFormatTime(IntegratedHelper.formatDateTime(rs.getTimestamp("FUPDATETIME")));
							String publishSourceType=rs.getString("FSOURCE");
		                    if(PublishSourceEnum.bill.name().equals(publishSourceType)||PublishSourceEnum.report.name().equals(publishSourceType)){
		                        try {
		                            cardVO.setPublishSourceName(IntegratedHelper.queryFormDisplayName(rs.getString("FTAGID")));
		                            publishSourceGroupIdMap.put(cardVO.getId(), rs.getString("FTAGID"));
		                        } catch (IntegratedRuntimeException e) {
		                           throw new SQLException(e);
		                        }
		                    }
		                    else{
		                        cardVO.setPublishSourceName(rs.getString("THEMENAME"));
		                        cardVO.setPublishSourceGroupName(rs.getString("THEMEGROUPNAME"));
		                    }
		                    cardVO.setPublishSourceType(publishSourceType);
		                    cardVO.setCarryData(rs.getBoolean("FCARRYDATA"));
		                    // The preset flag is set per row even when preset cards were not
		                    // requested; in that case no row has the preset creator.
		                    cardVO.setPreset(presetUserId.equals(rs.getString("FCREATORID")));
							listVO.add(cardVO);
						}
						Map<String, String> publishSourceGroupNameMap = IntegratedHelper.queryFormFullPath(publishSourceGroupIdMap.values());
						for(PublishVO publishVO : listVO){
						    String publishSourceGroupId = publishSourceGroupIdMap.get(publishVO.getId());
						    if(publishSourceGroupId != null){
						        publishVO.setPublishSourceGroupName(publishSourceGroupNameMap.get(publishSourceGroupId));
						    }
						}
						return listVO;
					}
				});

		return listVO;
	}	
	
	/**
	 * Loads every type-'5' card of the preset user across all groups, newest first. Repeated rows
	 * for one publish are merged into one card built from the first row.
	 */
	public List<CardVO> loadAllPresetPublishInfos()
			throws AbstractQingIntegratedException, SQLException {
		StringBuilder sqlSelect = new StringBuilder();
		sqlSelect.append("SELECT P.FID, P.FTYPE, P.FSOURCE, P.FNAME, P.FPATH, PUBG.FNAME AS PATHTEXT, C.FID AS CARDID, C.FCARDDESC, C.FIMAGEPATH, ")
				.append(" P.FCREATETIME, P.FUPDATETIME, P.FSCHEMAID, P.FANALYSIS, P.FTAGID, P.FCARRYDATA, THEME.FNAME AS THEMENAME, P.FCREATORID")
				.append(" FROM (SELECT P1.FID, P1.FTYPE, P1.FSOURCE, P1.FNAME, P1.FPATH, P1.FCREATETIME,")
				.append(" P1.FUPDATETIME, P1.FSCHEMAID, P1.FANALYSIS, P1.FTAGID, P1.FCARRYDATA, P1.FCREATORID")
				.append(" FROM T_QING_PUBLISH P1 WHERE P1.FTYPE=? AND P1.FCREATORID=? ) P ")
				.append(" LEFT JOIN T_QING_THEME THEME ON THEME.FID = P.FTAGID")
				.append(" LEFT JOIN T_QING_PUBLISH_CARDINFO C ON C.FPUBLISHID = P.FID")	
				.append(" LEFT JOIN T_QING_PUBLISH_GROUP PUBG ON PUBG.FID = P.FPATH")					
				.append(" ORDER BY P.FCREATETIME DESC");

		Object[] params = new Object[2];
		params[0] = "5";
		params[1] = IntegratedHelper.getPresetUserId();
		
		List<CardVO> listVO = this.dbExcuter.query(
				sqlSelect.toString(), params, new ResultHandler<List<CardVO>>() {
					public List<CardVO> handle(ResultSet rs) throws SQLException {
						List<CardVO> listVO = new ArrayList<CardVO>();
						CardVO vo = null;
						while (rs.next()) {
						    // Rows whose FID is the literal "id" are skipped before merging, so
						    // they never reach the result.
						    if (rs.getString("FID").equals("id")) {
                                continue;
                            }
						    
                            for (CardVO existVO : listVO) {
								if (rs.getString("FID").equals(existVO.getId())) {
									vo = existVO;
									break;
								}
							}
						    
                            readCardVoFromDB(vo, listVO, rs);
						}

						return listVO;
					}
				});

		return listVO;
	}	
	
	/**
	 * Loads the preset user's cards in one group, sorted by name descending, with the same
	 * first-row-wins merging as loadPublishInfos.
	 */
	public List<CardVO> loadPresetPublishInfos(String path)
			throws AbstractQingIntegratedException, SQLException {
		StringBuilder sqlSelect = new StringBuilder();
		sqlSelect			
                .append("SELECT P.FID, P.FTYPE, P.FSOURCE, P.FNAME, P.FPATH, CG.FNAME AS PATHTEXT, C.FID AS CARDID, C.FCARDDESC, C.FIMAGEPATH, P.FCREATETIME, P.FUPDATETIME,")
				.append(" P.FSCHEMAID, P.FANALYSIS, P.FTAGID, P.FCARRYDATA, THEME.FNAME AS THEMENAME, P.FCREATORID")
				.append(" FROM T_QING_PUBLISH P").append(
						" LEFT JOIN T_QING_THEME THEME ON THEME.FID = P.FTAGID")				
				.append(" LEFT JOIN T_QING_PUBLISH_CARDINFO C ON C.FPUBLISHID = P.FID")
				.append(" LEFT JOIN T_QING_PUBLISH_GROUP CG ON CG.FID = P.FPATH")				
				.append(" WHERE P.FTYPE=? AND P.FCREATORID=? AND P.FPATH= ?")
				.append(" ORDER BY P.FNAME DESC");

		Object[] params = new Object[3];
		params[0] = "5";
		params[1] = IntegratedHelper.getPresetUserId();
		params[2] = path;

		List<CardVO> listVO = this.dbExcuter.query(
				sqlSelect.toString(), params, new ResultHandler<List<CardVO>>() {
					public List<CardVO> handle(ResultSet rs) throws SQLException {
						List<CardVO> listVO = new ArrayList<CardVO>();
						CardVO vo = null;
						while (rs.next()) {
							for (CardVO existVO : listVO) {
								if (rs.getString("FID").equals(existVO.getId())) {
									vo = existVO;
									break;
								}
							}
							readCardVoFromDB(vo, listVO, rs);
						}
						return listVO;
					}
				});

		return listVO;
	}		

	/**
	 * Lists every group the user owns in creation order, including groups that currently hold no
	 * cards.
	 */
	public List<CardGroupVO> loadGroups(String userId) throws SQLException,
			AbstractQingIntegratedException {

		String sql = "SELECT FID, FNAME FROM T_QING_Publish_Group where FUSERID=? ORDER BY FCREATETIME";

		Object[] params = new Object[1];
		params[0] = userId;
		return this.dbExcuter.query(sql, params,
				new ResultHandler<List<CardGroupVO>>() {

					public List<CardGroupVO> handle(ResultSet rs)
							throws SQLException {
						
						ArrayList<CardGroupVO> groups = new ArrayList<CardGroupVO>();
						while (rs.next()) {
							CardGroupVO po=new CardGroupVO();
							po.setId(rs.getString("FID"));
							po.setName(rs.getString("FNAME"));
							groups.add(po);
						}	
						return groups;
					}
					
				});				
	}
	
	/**
	 * Unlike the overload above, lists only the user's groups that some publish points to. With
	 * showDSBCard false, the publish must also have source 'subject' or 'bill'.
	 */
	public List<CardGroupVO> loadGroups(String userId, boolean showDSBCard) throws SQLException,
	AbstractQingIntegratedException {
		String sqlQuestion = "";
		// The source test lands in the LEFT JOIN's ON clause. A publish that fails it gets a null
		// group, which WHERE TP.FUSERID=? then drops, so the test works as a filter.
		if(!showDSBCard){
			sqlQuestion = "AND (P.FSOURCE = 'subject' or P.FSOURCE = 'bill') ";
		}
		// DISTINCT lists each group once, even when it holds many cards; the sort column is selected
		// because DISTINCT needs it.
		String sql = "SELECT DISTINCT TP.FID, TP.FNAME, TP.FCREATETIME FROM T_QING_PUBLISH P LEFT JOIN T_QING_PUBLISH_GROUP TP ON TP.FID = P.FPATH "+sqlQuestion+
		" WHERE TP.FUSERID=? ORDER BY TP.FCREATETIME";
		
		Object[] params = new Object[1];
		params[0] = userId;
		return this.dbExcuter.query(sql, params,
		new ResultHandler<List<CardGroupVO>>() {
			public List<CardGroupVO> handle(ResultSet rs) throws SQLException {
				ArrayList<CardGroupVO> groups = new ArrayList<CardGroupVO>();
				while (rs.next()) {
					CardGroupVO po = new CardGroupVO();
					po.setId(rs.getString("FID"));
					po.setName(rs.getString("FNAME"));
					groups.add(po);
					}
				return groups;
			}
		});
	}
	
	/**
	 * Lists all groups owned by the preset user, sorted by name, each flagged as preset.
	 */
	public List<CardGroupVO> loadPresetGroups() throws SQLException,
			AbstractQingIntegratedException {

		String sql = "SELECT FID, FNAME FROM T_QING_Publish_Group where FUSERID=? ORDER BY FNAME";

		Object[] params = new Object[1];
		params[0] = IntegratedHelper.getPresetUserId();
		return this.dbExcuter.query(sql, params,
				new ResultHandler<List<CardGroupVO>>() {

					public List<CardGroupVO> handle(ResultSet rs)
							throws SQLException {
						
						ArrayList<CardGroupVO> groups = new ArrayList<CardGroupVO>();
						while (rs.next()) {
							CardGroupVO po=new CardGroupVO();
							po.setId(rs.getString("FID"));
							po.setName(rs.getString("FNAME"));
							po.setPreset(true);
							groups.add(po);
						}	
						return groups;
					}
					
				});				
	}
	
	/**
	 * Lists the preset user's groups that some publish points to, sorted by name, flagged as
	 * preset. With showDSBCard false the same source test applies through the join, as in
	 * loadGroups(userId, showDSBCard).
	 */
	public List<CardGroupVO> loadPresetGroups(boolean showDSBCard) throws SQLException,
	AbstractQingIntegratedException {
		String sqlQuestion = "";
		if(!showDSBCard){
			sqlQuestion = "AND (P.FSOURCE = 'subject' or P.FSOURCE = 'bill') ";
		}
		String sql = "SELECT DISTINCT TP.FID, TP.FNAME FROM T_QING_PUBLISH P LEFT JOIN T_QING_PUBLISH_GROUP TP ON TP.FID = P.FPATH "+sqlQuestion+
		" WHERE TP.FUSERID=? ORDER BY TP.FNAME";
		
		Object[] params = new Object[1];
		params[0] = IntegratedHelper.getPresetUserId();
		return this.dbExcuter.query(sql, params,
		new ResultHandler<List<CardGroupVO>>() {
			public List<CardGroupVO> handle(ResultSet rs) throws SQLException {
				ArrayList<CardGroupVO> groups = new ArrayList<CardGroupVO>();
				while (rs.next()) {
					CardGroupVO po = new CardGroupVO();
					po.setId(rs.getString("FID"));
					po.setName(rs.getString("FNAME"));
					po.setPreset(true);
					groups.add(po);
				}
				return groups;
			}
		});
	}	

	/**
	 * The caller must supply the group id in po.getfId(); nothing is generated here.
	 */
	public void saveGroup(CardGroupPO po) throws SQLException,
			AbstractQingIntegratedException {
		String sql = "INSERT INTO T_QING_PUBLISH_GROUP (FID, FNAME, FUSERID, FCREATETIME, FUPDATETIME) VALUES (?,?,?,?,?)";
		
		Object[] params = new Object[5];
		
		params[0] = po.getfId();
		params[1] = po.getName();
		params[2] = po.getUserId();
		
		// Creation and update times are both set to the current time, from two separate Date
		// objects.
		params[3] = new Timestamp(new Date().getTime());
		params[4] = new Timestamp(new Date().getTime());		
		
		this.dbExcuter.execute(sql, params);
	}
	
	/**
	 * Returns true when the user already has a group with this name. The check is exact; any case
	 * or trimming depends on the database.
	 */
	public boolean isGroupNameExist(String userId, String cardGroupId, String cardGroupName) throws SQLException, AbstractQingIntegratedException{
		String sql = "SELECT FID, FNAME FROM T_QING_Publish_Group where FUSERID=? AND FNAME=? ";
		
		Object[] params = null;
		// A non-blank group id is excluded from the match, so renaming a group to its own current
		// name does not count as a clash. Null or blank ids check against all of the user's
		// groups.
		if(null != cardGroupId && !"".equals(cardGroupId.trim())){
			sql += " and FID != ?";
			params = new Object[3];
			params[0] = userId;
			params[1] = cardGroupName;
			params[2] = cardGroupId;
		}else{
			params = new Object[2];
			params[0] = userId;
			params[1] = cardGroupName;
		}
		
		return this.dbExcuter.query(sql, params,
			new ResultHandler<Boolean>() {
				public Boolean handle(ResultSet rs) throws SQLException {
					return rs.next();

				}
			});
	}

	/**
	 * FUSERID is part of the match, so a group id owned by another user is left unchanged. Only
	 * the name and update time change.
	 */
	public void updateGroup(CardGroupPO po) throws SQLException,
			AbstractQingIntegratedException {
		String sql = "UPDATE T_QING_Publish_Group set FNAME=?, FUPDATETIME=? WHERE FID=? and FUSERID=?";
		Object[]params= new Object[4];
		params[0] = po.getName();
		params[1] = new Timestamp(new Date().getTime());
		params[2] = po.getfId();
		params[3] = po.getUserId();
		
		this.dbExcuter.execute(sql, params);
	}

	/**
	 * Deletes only when both id and owner match; the cards whose FPATH points to the group are not
	 * touched.
	 */
	public void deleteGroup(String userId, String id) throws SQLException,
			AbstractQingIntegratedException {
		String sql = "DELETE FROM T_QING_PUBLISH_GROUP WHERE FID=? AND FUSERID=?";
		
		Object[] params = new Object[2];
		params[0] = id;
		params[1] = userId;

		this.dbExcuter.execute(sql, params);
	}
	
	/**
	 * The handler returns rs.next(), so the result is true when the user has at least one type-'5'
	 * card in the group and false when the group has none.
	 */
	public boolean isGroupEmpty(String userId, String cardGroupId) throws AbstractQingIntegratedException, SQLException{
        String sql = "select P.FID FROM T_QING_PUBLISH P WHERE P.FTYPE=? AND P.FCREATORID=? AND P.FPATH= ? ";

        Object[] params = new Object[3];
        params[0] = "5";
        params[1] = userId;
        params[2] = cardGroupId;
        return this.dbExcuter.query(sql, params, new ResultHandler<Boolean>() {

            public Boolean handle(ResultSet rs) throws SQLException {
                return rs.next();
            }

        });
        
    }

	/**
	 * Looks up a group by id alone, with no owner check, and includes the owner id. Returns null
	 * when no group has that id.
	 */
	public CardGroupPO loadGroupByIdForExport(String fId) throws SQLException,
    		AbstractQingIntegratedException{
    	        String sql = "SELECT FID, FNAME,FUSERID FROM T_QING_Publish_Group where FID=?";
     
                Object[] params = new Object[1];
                params[0] = fId;
                return this.dbExcuter.query(sql, params,
                                new ResultHandler<CardGroupPO>() {

                                        public CardGroupPO handle(ResultSet rs)
                                                        throws SQLException {
                                                if (rs.next()) {
                                                        CardGroupPO po = new CardGroupPO();
                                                        po.setfId(rs.getString("FID"));
                                                        po.setName(rs.getString("FNAME"));
                                                        po.setUserId(rs.getString("FUSERID"));
                                                        return po;
                                                }

                                                return null;
                                        }

                                });
    }
	
	/**
	 * Returns the user's first group with this exact name, or null. The owner on the result comes
	 * from the argument, not from the row.
	 */
	public CardGroupPO loadGroupByName(String userId, String groupName) throws SQLException,
	AbstractQingIntegratedException{
	    String sql = "SELECT FID, FNAME FROM T_QING_Publish_Group where FUSERID=? and FNAME=?";

        Object[] params = new Object[2];
        params[0] = userId;
        params[1] = groupName;
        return this.dbExcuter.query(sql, params,
                        new ResultHandler<CardGroupPO>() {

                                public CardGroupPO handle(ResultSet rs)
                                                throws SQLException {
                                        if (rs.next()) {
                                                CardGroupPO po = new CardGroupPO();
                                                po.setfId(rs.getString("FID"));
                                                po.setName(rs.getString("FNAME"));
                                                po.setUserId(userId);
                                                return po;
                                        }

                                        return null;
                                }

                        });
	}

    /**
     * Finds a publish by group name, card name, group owner and type. Returns the first id or
     * null; which row comes first is not fixed, because there is no ORDER BY.
     */
    public String loadPublishId(
            String cardGroupName, String cardName,
            String userId, int type) throws AbstractQingIntegratedException, SQLException {
        String sql = "SELECT PUB.FID" + " FROM T_QING_PUBLISH PUB" + " " +
                " LEFT JOIN T_QING_PUBLISH_GROUP CARDGROUP ON PUB.FPATH = CARDGROUP.FID" + " " +
                        " WHERE CARDGROUP.FNAME=? AND PUB.FNAME = ?" + " AND CARDGROUP.FUSERID=? AND PUB.FTYPE=?";
        // The int type is sent as a string, matching how FTYPE is compared elsewhere, for example
        // '5'.
        Object[] params = {cardGroupName, cardName, userId, String.valueOf(type)};
        return this.dbExcuter.query(sql, params,
                        new ResultHandler<String>() {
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
     * Returns the cards the user created or can see through a direct or role share, keeping only
     * those whose name contains cardName. The name test is case-sensitive and is done in Java
     * after the query.
     */
    public List<CardVO> loadAllPermCardBaseInfoByCardName(String cardName, String userId, Set<String> roleIds)
			throws AbstractQingIntegratedException, SQLException {

		String sqlInQuestion = "null";
		if (roleIds != null && roleIds.size() > 0) {
			StringBuilder sqlInQuestionBuilder = new StringBuilder();
			sqlInQuestionBuilder.append("?");
			for (int i = 1; i < roleIds.size(); i++) {
				sqlInQuestionBuilder.append(",?");
			}
			sqlInQuestion = sqlInQuestionBuilder.toString();
		}

		// Each subquery also accepts PUB.FCREATORID = ?, so the user's own cards match even with
		// no roles and no sharing rows. The LEFT JOIN can repeat a publish, but the outer IN
		// returns it once per detail row.
		StringBuilder sqlSelect = new StringBuilder();
		sqlSelect.append("SELECT ")
		.append(" PUB.FID, ")
		.append(" PUB.FNAME, ")
		.append(" CARDINFO.FID AS CARDID, ")
		.append(" CARDINFO.FCARDDESC, ")
		.append(" CARDINFO.FIMAGEPATH ")
		.append(" FROM T_QING_PUBLISH PUB ")
		.append(" LEFT JOIN T_QING_PUBLISH_CARDINFO CARDINFO ON CARDINFO.FPUBLISHID = PUB.FID")
		.append(" WHERE PUB.FID IN")
		.append(" ( SELECT PUB.FID")
		.append(" FROM T_QING_PUBLISH PUB")
		.append(" LEFT JOIN T_QING_PERMPUBLISH PERM ON PERM.FPUBLISHID = PUB.FID")
		.append(" WHERE ((PERM.FVIEWERID=? AND PERM.FTYPE='0') OR PUB.FCREATORID = ?) AND PUB.FTYPE='5')")
		.append(" OR PUB.FID IN ")
		.append(" (SELECT PUB.FID")
		.append(" FROM T_QING_PUBLISH PUB")
		.append(" LEFT JOIN T_QING_PERMPUBLISH PERM ON PERM.FPUBLISHID = PUB.FID")
		.append(" WHERE ((PERM.FVIEWERID IN(").append(sqlInQuestion).append(
						") AND PERM.FTYPE='1') OR PUB.FCREATORID = ?) AND PUB.FTYPE='5')");	

		// Values follow placeholder order: [viewer, creator, roles..., creator], with the user id
		// in all three user slots.
		ArrayList<Object> queryValue = new ArrayList<Object>();
		queryValue.add(userId);
		queryValue.add(userId);
		if (CollectionUtils.isNotEmpty(roleIds)) {
			queryValue.addAll(roleIds);
		}
		queryValue.add(userId);

		return this.dbExcuter.query(sqlSelect.toString(), queryValue.toArray(),
				new ResultHandler<List<CardVO>>() {
					public List<CardVO> handle(ResultSet rs) throws SQLException {
						List<CardVO> cardVOs = new ArrayList<CardVO>();
						while (rs.next()) {
						    String name = rs.getString("FNAME");
						    // cardName must be non-null when any name is non-null, because
						    // contains would throw. An empty cardName keeps every named card.
						    if (name != null && name.contains(cardName)) {
                                CardVO cardVO = null;
                                cardVO = new CardVO();
                                cardVO.setId(rs.getString("FID"));
                                cardVO.setName(name);
                                cardVO.setCardDesc(rs.getString("FCARDDESC"));
                                cardVO.setImagePath(rs.getString("FIMAGEPATH"));
                                cardVO.setCardInfoId(rs.getString("CARDID"));
                                cardVOs.add(cardVO);
                            }
						}
						return cardVOs;
					}
				});

	}
	
	/**
	 * Deletes the user's groups that no type-'5' publish of the same user points to through FPATH.
	 * Cards are not changed.
	 */
	public void cleanEmptyGroupByUserId(String userId) throws AbstractQingIntegratedException, SQLException{
		//清除分组表里没有清单的记录
		String sql = "DELETE FROM T_QING_PUBLISH_GROUP WHERE FID IN(SELECT FID FROM T_QING_PUBLISH_GROUP WHERE FUSERID=? AND FID NOT IN(SELECT FPATH FROM T_QING_PUBLISH WHERE FCREATORID=? AND FTYPE='5'))";
        Object[] params = new Object[2];
        params[0] = userId;
        params[1] = userId;
        this.dbExcuter.execute(sql, params);
	}		
	
}
