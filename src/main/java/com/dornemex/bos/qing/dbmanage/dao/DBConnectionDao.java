/*
 * Stores and reads database connection records in T_QING_DBINFO, and the references that point at
 * them in T_QING_DBINFO_REF, through the IDBExcuter passed to the constructor. Each method builds
 * SQL with positional ? placeholders and fills an Object array in the same order. Writes go
 * through execute or executeBatch. Reads go through query with an anonymous ResultHandler that
 * maps each ResultSet row onto a DBConnectionPO or DBRefInfo. The single-row loaders return the
 * first matching row or null, while the list loaders return an empty list when nothing matches.
 * The shared flag is written as the character '1' or '0' and read back as shared only when it
 * equals "1".
 */
package com.dornemex.bos.qing.dbmanage.dao;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.dbmanage.model.DBConnectionPO;
import com.dornemex.bos.qing.dbmanage.model.DBRefInfo;
import com.dornemex.bos.qing.dbmanage.model.RefFromType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class DBConnectionDao {
	
	/**
	 * Executor that every query and update in this class delegates to; it is only assigned in the
	 * constructor.
	 */
	private IDBExcuter dbExcuter;
	
	public DBConnectionDao(IDBExcuter dbExcuter) {
		this.dbExcuter = dbExcuter;
	}
	
	/**
	 * Inserts one connection row and returns its FID, so a caller that left the id unset learns
	 * the generated key. getContent() must not be null, because its length is read to wrap the
	 * bytes. The ten values in params must stay in the same order as the column list in the
	 * INSERT.
	 */
	public String saveDBConnection(DBConnectionPO dbConnection) throws AbstractQingIntegratedException, SQLException{
		String sql = "INSERT INTO T_QING_DBINFO (FID, FNAME, FCREATORID, FCONTENT, FDBSOURCETYPE, FCREATETIME, " +
				"FMODIFIERID, FMODIFYTIME, FHASHCODE, FSHARED) VALUES (?,?,?,?,?,?,?,?,?,?)";
		Object[] params = new Object[10];
		
		String fId ;
		fId = dbConnection.getId();
		// Only a null id is replaced by a random UUID; an id that is already set is written
		// unchanged.
		if(fId == null){
			fId = UUID.randomUUID().toString();
		}
		byte[] dbSourceBytes = dbConnection.getContent();
		
		int i = 0;
		params[i++] = fId;
		params[i++] = dbConnection.getName();
		params[i++] = dbConnection.getCreatorId();
		// The whole content array is wrapped, from offset 0 for its full length, into the
		// executor's binary parameter form.
		params[i++] = dbExcuter.createSqlParameterBytes(dbSourceBytes, 0, dbSourceBytes.length);
		params[i++] = dbConnection.getDbSourceType();
		// Missing create or modify times default to the moment of the insert, so both timestamp
		// columns always receive a value.
		params[i++] = dbConnection.getCreateTime() == null ? new Date() : dbConnection.getCreateTime();
		params[i++] = dbConnection.getModifierId();
		params[i++] = dbConnection.getModifyTime() == null ? new Date() : dbConnection.getModifyTime();
		params[i++] = dbConnection.getDBHashCode();
	    // Shared is stored as '1' and not-shared as '0'; the loaders compare FSHARED with "1".
	    params[i++] = dbConnection.isShared() ? '1' : '0';

		dbExcuter.execute(sql, params);
		
		return fId;
	}
	
	/**
	 * 加载不含BIZ_META的全量数据源字段
	 */
	public List<DBConnectionPO> loadDBConnWithBizMeta() throws AbstractQingIntegratedException, SQLException{
		// Rows come back newest first by FCREATETIME; FHASHCODE is not selected, so the hash code
		// is left unset on the returned objects.
		String sql = "SELECT FID, FNAME, FCONTENT, FDBSOURCETYPE, FCREATORID, FCREATETIME, FMODIFIERID, FMODIFYTIME, FSHARED FROM T_QING_DBINFO ORDER BY FCREATETIME desc";
		return dbExcuter.query(sql, new Object[]{}, new ResultHandler<List<DBConnectionPO>>(){
			
			@Override
			public List<DBConnectionPO> handle(ResultSet rs) throws SQLException {
				List<DBConnectionPO> dbConnections = new ArrayList<DBConnectionPO>(10);
				while(rs.next()){
					DBConnectionPO dbConnection = new DBConnectionPO();
					dbConnection.setId(rs.getString("FID"));
					dbConnection.setName(rs.getString("FNAME"));
					dbConnection.setContent(rs.getBytes("FCONTENT"));
					dbConnection.setDbSourceType(rs.getInt("FDBSOURCETYPE"));
					dbConnection.setCreatorId(rs.getString("FCREATORID"));
					dbConnection.setCreateTime(rs.getTimestamp("FCREATETIME"));
					dbConnection.setModifierId(rs.getString("FMODIFIERID"));
					dbConnection.setModifyTime(rs.getTimestamp("FMODIFYTIME"));
	                // Any FSHARED value other than "1" maps to not shared.
	                boolean bShared = rs.getString("FSHARED").equals("1") ? true : false;
	                dbConnection.setShared(bShared);

					dbConnections.add(dbConnection);
				}
				return dbConnections;
			}
			
		});
	}
	
	/**
	 * 仅加载数据源的ID和类型，不加载FContent等其他字段
	 */
	public List<DBConnectionPO> loadAllConnIdsWithBizMeta() throws AbstractQingIntegratedException, SQLException {
		// Only FID and FDBSOURCETYPE are read, so every other field of the returned objects keeps
		// its default; with no ORDER BY, row order is left to the database.
		String sql = "SELECT FID, FDBSOURCETYPE FROM T_QING_DBINFO";
		return dbExcuter.query(sql, new Object[]{}, new ResultHandler<List<DBConnectionPO>>() {
			
			@Override
			public List<DBConnectionPO> handle(ResultSet rs)
					throws SQLException {
				List<DBConnectionPO> dbConnectionPOS = new ArrayList<DBConnectionPO>(16);
				while(rs.next()) {
					DBConnectionPO dbConnection = new DBConnectionPO();
					dbConnection.setId(rs.getString("FID"));
					dbConnection.setDbSourceType(rs.getInt("FDBSOURCETYPE"));
					dbConnectionPOS.add(dbConnection);
				}
				return dbConnectionPOS;
			}
		});
	}
	
	/**
	 * Returns the connections granted directly to the user (FTYPE '0', viewer equals userId) plus,
	 * when roles are given, those granted to any of the roles (FTYPE '1', viewer in the role set).
	 * For example, roles {r1,r2,r3} give the IN list "?,?,?" and params [userId,r1,r2,r3]. With a
	 * null or empty role set, only the user query runs, with params [userId].
	 */
	public List<DBConnectionPO> loadPermDBConnections(String userId,Set<String> roleId) throws AbstractQingIntegratedException, SQLException{
		Object[] params = new Object[]{userId};
		
		// "null" marks that no role placeholders were built; the check before the UNION compares
		// against this same text.
		String sqlInQuestion = "null";
		if (roleId != null && roleId.size() > 0) {		
			StringBuilder sqlInQuestionBuilder = new StringBuilder();
			sqlInQuestionBuilder.append("?");
			// The loop starts at 1 because the first ? is already appended, so the number of
			// placeholders equals roleId.size().
			for (int i = 1; i < roleId.size(); i++){
				sqlInQuestionBuilder.append(",?");
			}
			sqlInQuestion = sqlInQuestionBuilder.toString();
		}

		String sql = "SELECT INFO.FID, "
				+ "      INFO.FNAME, "
				+ "      INFO.FCONTENT, "
				+ "      INFO.FDBSOURCETYPE, "
				+ "      INFO.FCREATORID, "
				+ "      INFO.FCREATETIME, "
				+ "      INFO.FMODIFIERID, "
				+ "      INFO.FMODIFYTIME, "
				+ "      INFO.FSHARED FROM T_QING_DBINFO INFO "
				+ "         LEFT JOIN T_QING_PERM_DBINFO PERM ON INFO.FID = PERM.FDBINFOID "
				+ " WHERE FTYPE = '0' "
				+ " AND FVIEWERID = ?";
		
		// The role query selects the same columns in the same order, which UNION ALL needs in
		// order to line up the two result sets.
		String roleSQl = " UNION ALL "
				+ "SELECT INFO.FID, "
				+ "      INFO.FNAME, "
				+ "      INFO.FCONTENT, "
				+ "      INFO.FDBSOURCETYPE, "
				+ "      INFO.FCREATORID, "
				+ "      INFO.FCREATETIME, "
				+ "      INFO.FMODIFIERID, "
				+ "      INFO.FMODIFYTIME, "
				+ "      INFO.FSHARED FROM T_QING_DBINFO INFO "
				+ "        LEFT JOIN T_QING_PERM_DBINFO PERM ON INFO.FID = PERM.FDBINFOID "
				+ " WHERE FTYPE = '1' "
				+ " AND FVIEWERID IN (" + sqlInQuestion + ")";
		
		if (roleId != null && !sqlInQuestion.equals("null")) {
			sql = sql + roleSQl;
			// user id first, then the role ids for the IN clause
			Object[] roleParams = roleId.toArray();
			params = new Object[roleParams.length + 1];
			params[0] = userId;
			// Role ids follow the Set's iteration order; only the count has to match the
			// placeholders, since all of them feed the same IN list.
			System.arraycopy(roleParams, 0, params, 1, roleParams.length);
		}
		
		return dbExcuter.query(sql, params, new ResultHandler<List<DBConnectionPO>>(){
			
			@Override
			public List<DBConnectionPO> handle(ResultSet rs) throws SQLException {
				List<DBConnectionPO> dbConnections = new ArrayList<DBConnectionPO>(10);
				
				// Keying by FID collapses duplicates, so a connection granted both to the user and
				// to one or more roles is returned once, with the last row read winning. The
				// returned order follows HashMap iteration, not the query.
				Map<String, DBConnectionPO> result = new HashMap<String, DBConnectionPO>(16);
				while(rs.next()){
					String fid = rs.getString("FID");
					DBConnectionPO dbConnection = new DBConnectionPO();
					dbConnection.setId(fid);
					dbConnection.setName(rs.getString("FNAME"));
					dbConnection.setContent(rs.getBytes("FCONTENT"));
					dbConnection.setDbSourceType(rs.getInt("FDBSOURCETYPE"));
					dbConnection.setCreatorId(rs.getString("FCREATORID"));
					dbConnection.setCreateTime(rs.getTimestamp("FCREATETIME"));
					dbConnection.setModifierId(rs.getString("FMODIFIERID"));
					dbConnection.setModifyTime(rs.getTimestamp("FMODIFYTIME"));
	                boolean bShared = rs.getString("FSHARED").equals("1") ? true : false;
	                dbConnection.setShared(bShared);

					result.put(fid, dbConnection);
				}
				
				dbConnections.addAll(result.values());
				return dbConnections;
			}
			
		});
	}
	
	/**
	 * Returns every connection whose FSHARED is anything other than '0', newest first by
	 * FCREATETIME.
	 */
	public List<DBConnectionPO> loadSharedDBConnections() throws AbstractQingIntegratedException, SQLException{
		String sql = "SELECT FID, FNAME, FCONTENT, FDBSOURCETYPE, FCREATORID, FCREATETIME, FMODIFIERID, FMODIFYTIME, FSHARED  FROM T_QING_DBINFO where fshared <> '0' ORDER BY FCREATETIME desc";
		return dbExcuter.query(sql, new Object[]{}, new ResultHandler<List<DBConnectionPO>>(){
			
			// The list is created together with the handler object, and a new handler is made on
			// each call of this method.
			List<DBConnectionPO> dbConnections = new ArrayList<DBConnectionPO>(10);
			
			@Override
			public List<DBConnectionPO> handle(ResultSet rs) throws SQLException {
				while(rs.next()){
					DBConnectionPO dbConnection = new DBConnectionPO();
					dbConnection.setId(rs.getString("FID"));
					dbConnection.setName(rs.getString("FNAME"));
					dbConnection.setContent(rs.getBytes("FCONTENT"));
					dbConnection.setDbSourceType(rs.getInt("FDBSOURCETYPE"));
					dbConnection.setCreatorId(rs.getString("FCREATORID"));
					dbConnection.setCreateTime(rs.getTimestamp("FCREATETIME"));
					dbConnection.setModifierId(rs.getString("FMODIFIERID"));
					dbConnection.setModifyTime(rs.getTimestamp("FMODIFYTIME"));
	                boolean bShared = rs.getString("FSHARED").equals("1") ? true : false;
	                dbConnection.setShared(bShared);

					dbConnections.add(dbConnection);
				}
				return dbConnections;
			}
			
		});
	}
	
	/**
	 * Looks up one connection by FID and returns it, or null when no row matches. FHASHCODE is
	 * loaded here, but FSHARED is not selected, so the shared flag keeps its default.
	 */
	public DBConnectionPO loadDBConnection(String dbInfoId) throws AbstractQingIntegratedException, SQLException{
		String sql = "SELECT FID, FNAME, FCONTENT, FDBSOURCETYPE, FCREATORID, FCREATETIME, FMODIFIERID, FMODIFYTIME, FHASHCODE FROM T_QING_DBINFO WHERE FID=?";
		return dbExcuter.query(sql, new Object[]{dbInfoId}, new ResultHandler<DBConnectionPO>(){
			
			@Override
			public DBConnectionPO handle(ResultSet rs) throws SQLException {
				// The loop body returns on the first row, so the loop acts as an if.
				while(rs.next()){
					DBConnectionPO dbConnection = new DBConnectionPO();
					dbConnection.setId(rs.getString("FID"));
					dbConnection.setName(rs.getString("FNAME"));
					dbConnection.setContent(rs.getBytes("FCONTENT"));
					dbConnection.setDbSourceType(rs.getInt("FDBSOURCETYPE"));
					dbConnection.setCreatorId(rs.getString("FCREATORID"));
					dbConnection.setCreateTime(rs.getTimestamp("FCREATETIME"));
					dbConnection.setModifierId(rs.getString("FMODIFIERID"));
					dbConnection.setModifyTime(rs.getTimestamp("FMODIFYTIME"));
					dbConnection.setDBHashCode(rs.getString("FHASHCODE"));
					
					return dbConnection;
				}
				return null;
			}
			
		});
	}
	
	/**
	 * Returns true only when a row with this id has FSHARED exactly '1'. The selected columns are
	 * never read: only whether a row exists matters. loadSharedDBConnections, by contrast, accepts
	 * any value other than '0'.
	 */
	public Boolean isDBConnPublic(String dbInfoId) throws AbstractQingIntegratedException, SQLException{
	    String sql = "SELECT FID, FNAME, FCONTENT, FDBSOURCETYPE, FCREATORID, FCREATETIME, FMODIFIERID, FMODIFYTIME, FHASHCODE, FSHARED FROM T_QING_DBINFO WHERE FID=? and FSHARED = '1'";
        return dbExcuter.query(sql, new Object[] { dbInfoId }, new ResultHandler<Boolean>() {

            @Override
            public Boolean handle(ResultSet rs) throws SQLException {
                // Returns on the first row, so one match is enough to give true.
                while (rs.next()) {
                    return true;
                }
                return false;
            }

        });
	}
	
	/**
	 * Returns the first row whose FNAME equals name, or null. If several rows share the name,
	 * which one comes first is up to the database, since there is no ORDER BY. Neither the hash
	 * code nor the shared flag is loaded.
	 */
	public DBConnectionPO loadDBConnectionByName(String name) throws AbstractQingIntegratedException, SQLException{
		String sql = "SELECT FID, FNAME, FCONTENT, FDBSOURCETYPE, FCREATORID, FCREATETIME, FMODIFIERID, FMODIFYTIME FROM T_QING_DBINFO WHERE FNAME=?";
		
		return dbExcuter.query(sql, new Object[]{name}, new ResultHandler<DBConnectionPO>(){
			
			@Override
			public DBConnectionPO handle(ResultSet rs) throws SQLException {
				while(rs.next()){
					DBConnectionPO dbConnection = new DBConnectionPO();
					dbConnection.setId(rs.getString("FID"));
					dbConnection.setName(rs.getString("FNAME"));
					dbConnection.setCreatorId(rs.getString("FCREATORID"));
					dbConnection.setCreateTime(rs.getTimestamp("FCREATETIME"));
					dbConnection.setModifierId(rs.getString("FMODIFIERID"));
					dbConnection.setModifyTime(rs.getTimestamp("FMODIFYTIME"));
					dbConnection.setContent(rs.getBytes("FCONTENT"));
					dbConnection.setDbSourceType(rs.getInt("FDBSOURCETYPE"));
					
					return dbConnection;
				}
				return null;
			}
			
		});
	}
	
	/**
	 * Returns the first connection whose FHASHCODE equals hashCode, or null; the query filters on
	 * the hash code column alone.
	 */
	public DBConnectionPO loadDBConnectionByHashCode(String hashCode, String userId) throws AbstractQingIntegratedException, SQLException{
		String sql = "SELECT FID, FNAME, FCONTENT, FCREATORID, FCREATETIME, FMODIFIERID, FMODIFYTIME, FDBSOURCETYPE FROM T_QING_DBINFO WHERE FHASHCODE=?";
		return dbExcuter.query(sql, new Object[]{hashCode}, new ResultHandler<DBConnectionPO>(){

			@Override
			public DBConnectionPO handle(ResultSet rs) throws SQLException {
				while(rs.next()){
					DBConnectionPO dbConnection = new DBConnectionPO();
					dbConnection.setId(rs.getString("FID"));
					dbConnection.setName(rs.getString("FNAME"));
					dbConnection.setCreatorId(rs.getString("FCREATORID"));
					dbConnection.setCreateTime(rs.getTimestamp("FCREATETIME"));
					dbConnection.setModifierId(rs.getString("FMODIFIERID"));
					dbConnection.setModifyTime(rs.getTimestamp("FMODIFYTIME"));
					dbConnection.setDbSourceType(rs.getInt("FDBSOURCETYPE"));
					dbConnection.setContent(rs.getBytes("FCONTENT"));

					return dbConnection;
				}
				return null;
			}
		});
	}
	
	/**
	 * Removes only the T_QING_DBINFO row; rows in T_QING_DBINFO_REF that point at it are left as
	 * they are.
	 */
	public void deleteDBConnection(String dbInfoId) throws AbstractQingIntegratedException, SQLException{
		String sql = "DELETE FROM T_QING_DBINFO WHERE FID=?";
		
		dbExcuter.execute(sql, new Object[]{dbInfoId});
	}

	/**
	 * Builds one single-element parameter array per id, so the DELETE runs once per id in one
	 * batch. An empty list yields an empty batch.
	 */
	public void deleteDBConnections(List<String> dbInfoIds) throws AbstractQingIntegratedException, SQLException {
		List<Object[]> paramList = new ArrayList<Object[]>(dbInfoIds.size());
		for (String fId : dbInfoIds){
			paramList.add(new Object[]{fId});
		}
		dbExcuter.executeBatch("DELETE FROM T_QING_DBINFO WHERE FID=?", paramList);
	}
	
	/**
	 * Rewrites the name, modifier, content, modify time and hash code of the row with the PO's id.
	 * Creator, create time, source type and shared flag stay unchanged. As in saveDBConnection,
	 * content must not be null, and the id is the last parameter because it feeds the WHERE
	 * clause.
	 */
	public void updateDBConnection(DBConnectionPO dbConnection) throws AbstractQingIntegratedException, SQLException{
		String sql = "UPDATE T_QING_DBINFO SET FNAME=?, FMODIFIERID=?, FCONTENT=?, FMODIFYTIME=?, FHASHCODE=? WHERE FID=?";
		
		Object[] params = new Object[6];
		byte[] content = dbConnection.getContent();
		
		int i = 0;
		params[i++] = dbConnection.getName();
		params[i++] = dbConnection.getModifierId();
		params[i++] = dbExcuter.createSqlParameterBytes(content, 0, content.length);
		// A null modify time becomes the time of the update.
		params[i++] = dbConnection.getModifyTime() == null ? new Date() : dbConnection.getModifyTime();
		params[i++] = dbConnection.getDBHashCode();
		params[i++] = dbConnection.getId();
		
		dbExcuter.execute(sql, params);
	}
	
	/**
	 * Inserts a reference from fromId to toId under a new random FID, which is returned. The
	 * source type is stored through toPersistent, and the creation time is always the current
	 * time.
	 */
	public String saveDBInfoRef(String fromId, String toId, String hashCode, String userId, RefFromType refSourceType) throws AbstractQingIntegratedException, SQLException{
		String sql = "INSERT INTO T_QING_DBINFO_REF (FID, FFROMID, FTOID, FHASHCODE, FFROMTYPE, FCREATORID, FCREATETIME) VALUES (?,?,?,?,?,?,?)";
		String fid = UUID.randomUUID().toString();
		Object[] params = new Object[7];
		
		int i = 0;
		params[i++] = fid;
		params[i++] = fromId;
		params[i++] = toId;
		params[i++] = hashCode;
		params[i++] = refSourceType.toPersistent();
		params[i++] = userId;
		params[i++] = new Date();
		
		dbExcuter.execute(sql, params);
		
		return fid;
	}
	
	/**
	 * FCREATETIME is set to the current time instead of the value held in dbRefInfo; the values
	 * follow the SET list in order, then the reference's own FID.
	 */
	public void updateDBInfoRef(DBRefInfo dbRefInfo) throws AbstractQingIntegratedException, SQLException{
		String sql = "UPDATE T_QING_DBINFO_REF SET FFROMID=?, FTOID=?, FHASHCODE=?, FFROMTYPE=?, FCREATORID=?, FCREATETIME=? WHERE FID=?";
		Object[] params = new Object[7];
		
		int i = 0;
		params[i++] = dbRefInfo.getFromId();
		params[i++] = dbRefInfo.getToId();
		params[i++] = dbRefInfo.getDBHashcode();
		params[i++] = dbRefInfo.getFromType().toPersistent();
		params[i++] = dbRefInfo.getCreatorId();
		params[i++] = new Date();
		// The FID fills the seventh and last slot, params[6], for the WHERE clause, so no
		// increment is needed after it.
		params[i] = dbRefInfo.getId();
		
		dbExcuter.execute(sql, params);
	}
	
	/**
	 * Returns all references whose FTOID equals refToId, or an empty list. FFROMTYPE is turned
	 * back into a RefFromType through fromPersistent, the reverse of the toPersistent used when
	 * saving.
	 */
	public List<DBRefInfo> loadDBRefInfo(String refToId) throws AbstractQingIntegratedException, SQLException{
		String sql = "SELECT FID, FFROMID, FTOID, FHASHCODE, FFROMTYPE, FCREATORID, FCREATETIME FROM T_QING_DBINFO_REF WHERE FTOID=?";
		
		return dbExcuter.query(sql, new Object[]{refToId}, new ResultHandler<List<DBRefInfo>>(){
			@Override
			public List<DBRefInfo> handle(ResultSet rs) throws SQLException {
				List<DBRefInfo> dbRefs = new ArrayList<DBRefInfo>(10);
				
				while(rs.next()){
					DBRefInfo dbRef = new DBRefInfo();
					dbRef.setId(rs.getString("FID"));
					dbRef.setCreatorId(rs.getString("FCREATORID"));
					dbRef.setFromId(rs.getString("FFROMID"));
					dbRef.setToId(rs.getString("FTOID"));
					dbRef.setFromType(RefFromType.fromPersistent(rs.getInt("FFROMTYPE")));
					dbRef.setDBHashcode(rs.getString("FHASHCODE"));
					dbRef.setCreateTime(rs.getTimestamp("FCREATETIME"));
					
					dbRefs.add(dbRef);
				}
				
				return dbRefs;
			}
		});
	}
	
	/**
	 * Same mapping as loadDBRefInfo, but selects the references whose FHASHCODE equals hashCode.
	 */
	public List<DBRefInfo> loadDBRefInfoByHashCode(String hashCode) throws AbstractQingIntegratedException, SQLException{
		String sql = "SELECT FID, FFROMID, FTOID, FHASHCODE, FFROMTYPE, FCREATORID, FCREATETIME FROM T_QING_DBINFO_REF WHERE FHASHCODE=?";
		
		return dbExcuter.query(sql, new Object[]{hashCode}, new ResultHandler<List<DBRefInfo>>(){
			@Override
			public List<DBRefInfo> handle(ResultSet rs) throws SQLException {
				List<DBRefInfo> dbRefs = new ArrayList<DBRefInfo>(10);
				
				while(rs.next()){
					DBRefInfo dbRef = new DBRefInfo();
					dbRef.setId(rs.getString("FID"));
					dbRef.setCreatorId(rs.getString("FCREATORID"));
					dbRef.setFromId(rs.getString("FFROMID"));
					dbRef.setToId(rs.getString("FTOID"));
					dbRef.setFromType(RefFromType.fromPersistent(rs.getInt("FFROMTYPE")));
					dbRef.setDBHashcode(rs.getString("FHASHCODE"));
					dbRef.setCreateTime(rs.getTimestamp("FCREATETIME"));
					
					dbRefs.add(dbRef);
				}
				
				return dbRefs;
			}
		});
	}

	/**
	 * Filters on both source id and source type. The type goes through toPersistent, so it
	 * compares against the same stored form that saveDBInfoRef writes.
	 */
	public List<DBRefInfo> loadDBRefInfoByFromId(String fromId, RefFromType refFromType) throws AbstractQingIntegratedException, SQLException{
		String sql = "SELECT FID, FFROMID, FTOID, FHASHCODE, FFROMTYPE, FCREATORID, FCREATETIME FROM T_QING_DBINFO_REF WHERE FFROMID=? AND FFROMTYPE=?";
		
		return dbExcuter.query(sql, new Object[]{fromId, refFromType.toPersistent()}, new ResultHandler<List<DBRefInfo>>(){
			@Override
			public List<DBRefInfo> handle(ResultSet rs) throws SQLException {
				List<DBRefInfo> dbRefs = new ArrayList<DBRefInfo>(10);
				
				while(rs.next()){
					DBRefInfo dbRef = new DBRefInfo();
					dbRef.setId(rs.getString("FID"));
					dbRef.setCreatorId(rs.getString("FCREATORID"));
					dbRef.setFromId(rs.getString("FFROMID"));
					dbRef.setToId(rs.getString("FTOID"));
					dbRef.setFromType(RefFromType.fromPersistent(rs.getInt("FFROMTYPE")));
					dbRef.setDBHashcode(rs.getString("FHASHCODE"));
					dbRef.setCreateTime(rs.getTimestamp("FCREATETIME"));
					
					dbRefs.add(dbRef);
				}
				
				return dbRefs;
			}
		});
	}
	
	/**
	 * Deletes every reference from this source id with this source type, whatever its target.
	 */
	public void deleteDBRefInfo(String refFromId, RefFromType refFromType) throws AbstractQingIntegratedException, SQLException{
		dbExcuter.execute("DELETE FROM T_QING_DBINFO_REF WHERE FFROMID=? AND FFROMTYPE=?", new Object[]{refFromId, refFromType.toPersistent()});
	}
	
	/**
	 * Points every reference that carries this hash code at toId.
	 */
	public void updateRefToIdByHashCode(String toId, String hashCode) throws AbstractQingIntegratedException, SQLException{
		dbExcuter.execute("UPDATE T_QING_DBINFO_REF SET FTOID=? WHERE FHASHCODE=?", new Object[]{toId, hashCode});
	}
	
	public void updateRefHashCodeByToId(String toId, String hashCode) throws AbstractQingIntegratedException, SQLException{
		// Parameters go hash code first, then toId, to match SET before WHERE, even though the
		// method takes toId first.
		dbExcuter.execute("UPDATE T_QING_DBINFO_REF SET FHASHCODE=? WHERE FTOID=?", new Object[]{hashCode, toId});
	}
}
