/*
 * Manages saved database connections: creating, updating, deleting and listing them, recording
 * which objects refer to them, and granting them to users or roles. Connection, permission and
 * reference rows go through DAOs built lazily on the shared IDBExcuter, while uploaded source
 * files are copied into persistent storage and removed again when a save fails or a connection is
 * deleted. Public methods either run their own transaction through tx (beginRequired, markRollback
 * on error, end in finally) or, with the WithoutTx suffix, work inside one the caller already
 * holds. Connections returned by the save, update and list methods carry a Base64-encoded random
 * UUID in place of the password, and getActualPassword swaps such a placeholder back for the
 * stored password before a save. saveDBConnection, updateDBConnection and
 * deleteDBConnectionsWithoutTx write an operation log entry through the shared DbMOpLog.EMPTY_DIR
 * object under a lock on it.
 */
package com.dornemex.bos.qing.dbmanage.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.exception.IntegratedRuntimeException;
import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.DBConnectionType;
import com.dornemex.bos.qing.data.model.designtime.source.AbstractBizMetaSource;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource.DBType;
import com.dornemex.bos.qing.data.model.designtime.source.IFileSavable;
import com.dornemex.bos.qing.data.model.designtime.source.SuperQuerySource;
import com.dornemex.bos.qing.dbmanage.dao.DBConnectionDao;
import com.dornemex.bos.qing.dbmanage.dao.DBPermissionDao;
import com.dornemex.bos.qing.dbmanage.exception.DBDuplicateHashcodeException;
import com.dornemex.bos.qing.dbmanage.exception.DBDuplicateNameException;
import com.dornemex.bos.qing.dbmanage.exception.DBInfoNotFoundException;
import com.dornemex.bos.qing.dbmanage.exception.DBManageException;
import com.dornemex.bos.qing.dbmanage.model.DBConnection;
import com.dornemex.bos.qing.dbmanage.model.DBConnectionPO;
import com.dornemex.bos.qing.dbmanage.model.DBPermissionInfo;
import com.dornemex.bos.qing.dbmanage.model.DBRefInfo;
import com.dornemex.bos.qing.dbmanage.model.DBRefInfoVO;
import com.dornemex.bos.qing.dbmanage.model.RefFromType;
import com.dornemex.bos.qing.dbmanage.model.ValueTextPair;
import com.dornemex.bos.qing.dbmanage.oplog.DbMOpLog;
import com.dornemex.bos.qing.dbmanage.oplog.DbMOpLogParam;
import com.dornemex.bos.qing.dbmanage.reference.DBRefDetailProviderFactory;
import com.dornemex.bos.qing.dbmanage.reference.IProviderDBRefDetail;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileUpdater;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileVisitor;
import com.dornemex.bos.qing.filesystem.manager.model.QingFileResourceInfo;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.filesystem.manager.model.ResourceFromType;
import com.dornemex.bos.qing.message.domain.MessageDomain;
import com.dornemex.bos.qing.message.model.BizTypeEnum;
import com.dornemex.bos.qing.message.model.MessageLevelTypeEnum;
import com.dornemex.bos.qing.message.model.MessageTypeEnum;
import com.dornemex.bos.qing.message.model.OperTypeEnum;
import com.dornemex.bos.qing.message.model.vo.SaveMessageVo;
import com.dornemex.bos.qing.oplog.model.OpLogActionType;
import com.dornemex.bos.qing.oplog.model.OpLogBO;
import com.dornemex.bos.qing.sourcemanage.SourceRefProviderFactory;
import com.dornemex.bos.qing.sourcemanage.dao.SourceRefDao;
import com.dornemex.bos.qing.util.CollectionUtils;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.OpLogUtil;
import com.dornemex.bos.qing.util.StringUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;

/**
 * Each instance works for the caller described by qingContext: its user id fills creator and
 * modifier fields, scopes hash-code lookups and is recorded as the creator of grant rows.
 */
public class DBConnectionDomain {

	protected IDBExcuter dbExcuter;
	
	protected ITransactionManagement tx;
	
	protected QingContext qingContext;

    /**
     * The DAOs and the message domain stay null until their getters first run, then are reused for
     * the life of this instance; the rest of the class reaches them only through those getters.
     */
    private DBConnectionDao dbConnectionDao;

    private DBPermissionDao dbPermissionDao;

    private SourceRefDao sourceRefDao;

    private MessageDomain messageDomain;
    
	/**
	 * Stores the collaborators only; no DAO is built and no database work happens until a method
	 * needs it.
	 */
	public DBConnectionDomain(IDBExcuter dbExcuter, ITransactionManagement tx, QingContext qingContext){
		this.dbExcuter = dbExcuter;
		this.tx = tx;
		this.qingContext = qingContext;
	}
	
	private DBConnectionDao getDBConnectionDao(){
	    if(dbConnectionDao == null) {
	        dbConnectionDao = new DBConnectionDao(dbExcuter);
        }
	    return dbConnectionDao;
	}

	protected DBPermissionDao getDBPermissionDao(){
        if(dbPermissionDao == null) {
            dbPermissionDao = new DBPermissionDao(dbExcuter);
        }   
	    return dbPermissionDao;
	} 

	private SourceRefDao getSourceRefDao() {
	    if(sourceRefDao == null) {
	        sourceRefDao = new SourceRefDao(dbExcuter);
        }
	    return sourceRefDao;
    }

    /**
     * Built with this domain's context, transaction manager and executor, so message writes go
     * through the same transaction manager as the permission changes.
     */
    private MessageDomain getMessageDomain() {
	    if(messageDomain == null) {
	        messageDomain = new MessageDomain(qingContext, tx, dbExcuter);
        }
	    return messageDomain;
    }
	
	/**
	 * Creates a connection in its own transaction and returns it with id, timestamps, user names
	 * and a placeholder password filled in. A row with the same hash code for this user raises
	 * DBDuplicateHashcodeException carrying that row's name, and for non DB-center sources a
	 * non-blank name already in use raises DBDuplicateNameException. When isPwdUpdated is false
	 * the incoming password may be a placeholder and is resolved through getActualPassword.
	 */
	public DBConnection saveDBConnection(DBConnection dbConnection, boolean isPwdUpdated) throws AbstractQingIntegratedException, DBManageException {
		String name = dbConnection.getName();
		String userId = qingContext.getUserId();
		// The duplicate checks run before the transaction starts; SQL errors here are wrapped in
		// DBManageException while the duplicate exceptions propagate as they are.
		try {
			DBConnectionPO dbConnectionExist = getDBConnectionDao().loadDBConnectionByHashCode(dbConnection.getDBHashCode(), userId);
            if (dbConnectionExist != null) {
                throw new DBDuplicateHashcodeException(dbConnectionExist.getName());
            }

            if(!dbConnection.isDBCenterSource() && StringUtils.isNotBlank(name)) {
                dbConnectionExist = getDBConnectionDao().loadDBConnectionByName(name);
                if(dbConnectionExist != null) {
                    throw new DBDuplicateNameException();
                }
            }
		} catch (SQLException e) {
			throw new DBManageException(e);
		}
		dbConnection.setCreatorId(userId);
		dbConnection.setModifierId(userId);
		// Collects the persistent files copied by saveDBSourceFile so each catch block can delete
		// them alongside the rollback.
		List<IQingFile> saveQingFiles = new ArrayList<>();
		try{
			tx.beginRequired();
			
			// 前置处理：
			// 保存上传文件，转换密码
			String fId = UUID.randomUUID().toString();
			// The fresh UUID gives saveDBSourceFile an owner id for the copied file; it is
			// replaced further down by the id the DAO returns.
			dbConnection.setId(fId);
			AbstractSource source = dbConnection.getDbSource();
			if(source instanceof IFileSavable){
				saveDBSourceFile(fId, source, saveQingFiles);
			}
			if(!isPwdUpdated){
				getActualPassword(source, dbConnection.getId());
			}
			
			// The PO is built only after the file and password steps so it carries the persistent
			// file name and the resolved password.
			DBConnectionPO dbPO = dbConnection.toPO();
			Date date = new Date();
			dbPO.setCreateTime(date);
			dbPO.setModifyTime(date);
			// Create and modify time share one Date, so both columns hold the same millisecond;
			// the id the DAO returns becomes the connection's id.
			fId = getDBConnectionDao().saveDBConnection(dbPO);
			
            // 修补数据源关联
			repairRefByHashCode(dbConnection);
			
			// 后置处理：
			// 用户名称映射，密码替代
			long timeStamp = date.getTime();
			// Timestamps are handed back as epoch milliseconds taken from the same Date written to
			// the row.
			dbConnection.setId(fId);
			dbConnection.setCreateTime(timeStamp);
			dbConnection.setModifyTime(timeStamp);
			dbConnection.setCreatorName(IntegratedHelper.getUserName(dbConnection.getCreatorId()));
			dbConnection.setModifierName(IntegratedHelper.getUserName(dbConnection.getModifierId()));
			
			//密码替代
			replacePasswordWithUUID(dbConnection.getDbSource());			

		}catch (AbstractQingIntegratedException e) {
			// Integrated exceptions are rethrown unchanged after cleanup; every other failure, SQL
			// errors included, is wrapped in DBManageException.
			FileFactory.clearFile(saveQingFiles);
			tx.markRollback();
			throw e;
		}catch(Exception e){
			FileFactory.clearFile(saveQingFiles);
			tx.markRollback();
			throw new DBManageException(e);
		}finally{
			// Runs on every path, after markRollback on failure, so the transaction begun here is
			// closed.
			tx.end();
		}
		
		List<String> params = new ArrayList<String>(1);
		params.add(name);

        // EMPTY_DIR is one shared static log object; setting its scene and adding the log while
        // holding its lock keeps another thread from changing the scene in between. This point is
        // reached only when the transaction ended without an exception.
        DbMOpLog emptyDir = DbMOpLog.EMPTY_DIR;
        synchronized (emptyDir) {
            emptyDir.setLogScene(Messages.getMLS("opLogPublicDataSource", "公共数据源",
                    Messages.ProjectName.QING_MODELER));
            OpLogUtil.addLog(new OpLogBO(OpLogActionType.NEW, emptyDir, params));
        }

		return dbConnection;
	}
	
	/**
	 * Points the reference from refFromId to a connection, creating the connection if needed,
	 * inside the caller's transaction. With no id on dbInfo, a connection with the same hash code
	 * for this user is reused; otherwise a free name is chosen and a new connection is saved. The
	 * old references of refFromId with this refFromType are deleted before the new one is saved,
	 * and the DAO's result of that save is returned.
	 */
	public String saveConnAndUpdateRefWithoutTx(DBConnection dbInfo, String refFromId, RefFromType refFromType) 
	        throws AbstractQingIntegratedException, SQLException, DBDuplicateHashcodeException, DBDuplicateNameException, IOException, ModelParseException, XmlParsingException, InstantiationException, IllegalAccessException{
	    String dbInfoId = dbInfo.getId();
	    if(dbInfoId == null) {
	        DBConnectionPO dbConnectionExist = null;
	        dbConnectionExist = getDBConnectionDao().loadDBConnectionByHashCode(dbInfo.getDBHashCode(), qingContext.getUserId());
	        if(dbConnectionExist != null) {
	            dbInfoId = dbConnectionExist.getId();
	        } else {
	            String name = dbInfo.getName();
	            // A blank name is stored as an empty string and skips the uniqueness loop.
	            if(StringUtils.isBlank(name)) {
	                name = "";
	            } else {
	                boolean isNameExist = true;
	                // Suffixes are applied until no row has the name: if "orders" and "orders_1"
	                // both exist, the loop tries "orders_1", then settles on "orders_2".
	                while(isNameExist) {
	                    dbConnectionExist = getDBConnectionDao().loadDBConnectionByName(name);
	                    if(dbConnectionExist == null) {
	                        isNameExist = false;
	                    }else{
	                        name = addNameSuffix(name);
	                    }
	                }
	            }
	            dbInfo.setName(name);
	            // saveDBConnectionWithoutTx repeats the hash-code and name checks, which the steps
	            // above have already passed for this user and name.
	            dbInfoId = saveDBConnectionWithoutTx(dbInfo); 
	        }
	    }
	    getDBConnectionDao().deleteDBRefInfo(refFromId,refFromType);
	    return getDBConnectionDao().saveDBInfoRef(refFromId, dbInfoId, dbInfo.getDBHashCode(), qingContext.getUserId(), refFromType); 
	}

    /**
     * Records a reference even when no connection matches the hash code: toId is then an empty
     * string, and the hash code stored with it lets the reference be matched by hash later.
     */
    public String saveDBRefByHashCodeWithoutTx(String fromId, RefFromType refFromType, String hashCode) throws AbstractQingIntegratedException, SQLException {
        DBConnectionPO dbConn = getDBConnectionDao().loadDBConnectionByHashCode(hashCode, qingContext.getUserId());
        String toId = "";
        if(dbConn != null) {
            toId = dbConn.getId();
        }
        return getDBConnectionDao().saveDBInfoRef(fromId, toId, hashCode, qingContext.getUserId(), refFromType);
    }

    /**
     * Inserts a connection inside the caller's transaction and returns the id from the DAO. Unlike
     * saveDBConnection, the name check also covers DB-center sources, the password always goes
     * through getActualPassword, no create or modify time is set on the PO here, and no operation
     * log is written. Each catch only deletes the files copied for this call and rethrows the same
     * exception, leaving rollback to the caller.
     */
    public String saveDBConnectionWithoutTx(DBConnection dbConnection) throws AbstractQingIntegratedException, SQLException, DBDuplicateHashcodeException, DBDuplicateNameException, IOException, ModelParseException, XmlParsingException, InstantiationException, IllegalAccessException{
		String name = dbConnection.getName();
		String userId = qingContext.getUserId();
		DBConnectionPO dbConnectionExist = getDBConnectionDao().loadDBConnectionByHashCode(dbConnection.getDBHashCode(), userId);
        if (dbConnectionExist != null) {
            throw new DBDuplicateHashcodeException(dbConnectionExist.getName());
        }
        
        if(StringUtils.isNotBlank(name)){
        	dbConnectionExist = getDBConnectionDao().loadDBConnectionByName(name);
            if(dbConnectionExist != null) {
                throw new DBDuplicateNameException();
            }
        }
		dbConnection.setCreatorId(userId);
		dbConnection.setModifierId(userId);
		List<IQingFile> saveQingFiles = new ArrayList<>();
		try{
			// 前置处理：
			// 保存上传文件，转换密码
			String fId = UUID.randomUUID().toString();
			dbConnection.setId(fId);
			AbstractSource source = dbConnection.getDbSource();
			if(source instanceof IFileSavable){
				saveDBSourceFile(fId, source, saveQingFiles);
			}
			getActualPassword(source, dbConnection.getId());
			
			DBConnectionPO dbInfo = dbConnection.toPO();

            // 修补数据源关联
            repairRefByHashCode(dbConnection);

			// repairRefByHashCode has already repointed references using the UUID set on the
			// connection; the id returned here is the one the DAO produced for the inserted row.
			return getDBConnectionDao().saveDBConnection(dbInfo);
		}catch (AbstractQingIntegratedException e) {
			FileFactory.clearFile(saveQingFiles);
			throw e;
		}catch(SQLException e){
			FileFactory.clearFile(saveQingFiles);
			throw e;
        }catch(IOException e){
            FileFactory.clearFile(saveQingFiles);
            throw e;
        }catch(ModelParseException e){
            FileFactory.clearFile(saveQingFiles);
            throw e;
        }catch(XmlParsingException e){
            FileFactory.clearFile(saveQingFiles);
            throw e;
        } catch (InstantiationException e) {
            FileFactory.clearFile(saveQingFiles);
            throw e;
        } catch (IllegalAccessException e) {
            FileFactory.clearFile(saveQingFiles);
            throw e;
        }
	}
	
	/**
	 * 载入用户权限内的数据源连接及共享数据源连接，按创建时间倒序排列；
	 * isSupportedOpenAPI为false时，过滤掉从OpenAPI添加的数据源
	 */
	
	public List<DBConnection> loadDBConnections(String userId, boolean isSupportedOpenAPI) throws AbstractQingIntegratedException, SQLException, DBManageException, ModelParseException, IOException, XmlParsingException{
		// Role ids let the DAO include connections granted to any of the user's roles as well as
		// those granted directly; shared connections are appended after the permitted ones.
		Set<String> userRoleIds = IntegratedHelper.getUserRoleIds(userId);
		List<DBConnectionPO> dbConnectionPOs = getDBConnectionDao().loadPermDBConnections(userId, userRoleIds);
		List<DBConnectionPO> dbPublicConnectionPO = getDBConnectionDao().loadSharedDBConnections();
		dbConnectionPOs.addAll(dbPublicConnectionPO);


		List<DBConnection> dbConnections = new ArrayList<>(dbConnectionPOs.size());
		for (DBConnectionPO dbInfoPO : dbConnectionPOs) {
		    //不支持OpenAPI时，过滤掉从OpenAPI添加的数据源
		    if (!isSupportedOpenAPI && dbInfoPO.getDbSourceType() == 2) {
		        continue;
            }			
			DBConnection dbConnection = dbInfoPO.toDBConnection();
			// The placeholder is set before any filtering, so each connection in the result
			// carries it instead of the stored password.
			replacePasswordWithUUID(dbConnection.getDbSource());
			
			// Type 1 rows hold business-metadata sources, as the cast shows: DB-center ones are
			// hidden, and super-query ones are hidden unless public.
			if(dbInfoPO.getDbSourceType() == 1){
				AbstractBizMetaSource bizMetaSource = (AbstractBizMetaSource)dbConnection.getDbSource();
				if(bizMetaSource.getDBConnectionType() == DBConnectionType.DBCenter
                        || (bizMetaSource.getDBConnectionType() == DBConnectionType.SuperQuery 
                            && !bizMetaSource.isPublic())){
					continue;
				}
			}
			
			dbConnection.setCreatorName(IntegratedHelper.getUserName(dbConnection.getCreatorId()));
			dbConnections.add(dbConnection);
		}
		
		// Sorted newest first: compareTo is called on the second connection's time, so a create
		// time of 300 sorts before 200.
		Collections.sort(dbConnections, new Comparator<DBConnection>() {
			@Override
			public int compare(DBConnection o1, DBConnection o2) {
				Long createTime1 = o1.getCreateTime();
				Long createTime2 = o2.getCreateTime();
				return createTime2.compareTo(createTime1);
			}
		});
		
		return dbConnections;
	}

    /**
     * Skips rows of source type 2, the type loadDBConnections treats as added through OpenAPI.
     */
    public List<String> loadAllDBConnIdsWithBizMeta() throws AbstractQingIntegratedException, SQLException {
		List<String> dbConnIds = new ArrayList<>(16);
		List<DBConnectionPO> dbConnectionPOS = getDBConnectionDao().loadAllConnIdsWithBizMeta();
		for(DBConnectionPO dbConnection : dbConnectionPOS){
			if (dbConnection.getDbSourceType() == 2) {
		        continue;
		    }
			dbConnIds.add(dbConnection.getId());
		}
		return dbConnIds;
    }

	/**
	 * 载入用户权限内的数据源连接，不包含从OpenAPI添加的数据源
	 */
    public List<DBConnection> loadDBConnections(String userId) 
            throws AbstractQingIntegratedException, SQLException, DBManageException, ModelParseException, IOException, XmlParsingException{
        return loadDBConnections(userId, false);
    }
	
	public DBConnectionPO loadDBConnectionByDBName(String dbname) throws AbstractQingIntegratedException, SQLException{
		return getDBConnectionDao().loadDBConnectionByName(dbname);
	}
	
    /**
     * A public connection grants everyone access. Otherwise each grant row is checked: type 0 rows
     * match the user id directly, any other type is matched against the user's role ids, and the
     * first match returns true; no rows or no match gives false.
     */
    public Boolean isDBConnHasPermission(String userId, String dbInfoId) throws AbstractQingIntegratedException, SQLException {
        Boolean bConnPublic = getDBConnectionDao().isDBConnPublic(dbInfoId);
        if (bConnPublic) {
            return true;
        }

        Set<String> userRoleIds = IntegratedHelper.getUserRoleIds(userId);
        List<DBPermissionInfo> dbPermissionInfos = getDBPermissionDao().loadDBPermissionInfo(dbInfoId);
        if (dbPermissionInfos.isEmpty()) {
            return false;
        }
		for(DBPermissionInfo dbPermissionInfo : dbPermissionInfos){
		    String viewerId = dbPermissionInfo.getViewerId();
			if(dbPermissionInfo.getType() == 0){
			    if(userId.equals(viewerId)){
                    return true;
                } 
            }else{
                if(userRoleIds.contains(viewerId)){
                    return true;
                }
            }
		}
		return false;
	}
	
	/**
	 * Applies the same business-metadata filter as loadDBConnections to every row the DAO returns,
	 * with no user or OpenAPI filter, no creator names and no sorting.
	 */
	public List<DBConnection> loadDBConnWithoutDBCenter() throws AbstractQingIntegratedException, SQLException, DBManageException, ModelParseException, IOException, XmlParsingException{
		List<DBConnectionPO> dbInfoPOs = getDBConnectionDao().loadDBConnWithBizMeta();

        List<DBConnection> dbConnections = new ArrayList<>(dbInfoPOs.size());
        for (DBConnectionPO dbInfoPO : dbInfoPOs) {
            DBConnection dbConnection = dbInfoPO.toDBConnection();
            replacePasswordWithUUID(dbConnection.getDbSource());
            
            if(dbInfoPO.getDbSourceType() == 1){
                AbstractBizMetaSource bizMetaSource = (AbstractBizMetaSource)dbConnection.getDbSource();
                if(bizMetaSource.getDBConnectionType() == DBConnectionType.DBCenter
                        || (bizMetaSource.getDBConnectionType() == DBConnectionType.SuperQuery 
                            && !bizMetaSource.isPublic())){
                    continue;
                }
            }
        
            dbConnections.add(dbConnection);
        }
        
        return dbConnections;
	}
	
	/**
	 * Returns the connection with its password as loaded, without the placeholder substitution the
	 * list methods apply; null when no row has the name.
	 */
	public DBConnection loadDBConnByName(String dbName) throws SQLException, AbstractQingIntegratedException, ModelParseException, XmlParsingException, IOException{
		DBConnectionPO po = getDBConnectionDao().loadDBConnectionByName(dbName);
		if(po != null){
			return po.toDBConnection();
		}
		return null;
	}

	/**
	 * The lookup is scoped to the current user's hash code; null when nothing matches, and the
	 * password is kept as loaded.
	 */
	public DBConnection loadDBConnByHashCode(String hashCode) throws SQLException, AbstractQingIntegratedException, ModelParseException, XmlParsingException, IOException{
		DBConnectionPO po = getDBConnectionDao().loadDBConnectionByHashCode(hashCode, qingContext.getUserId());
		if(po != null){
			return po.toDBConnection();
		}
		return null;
	}	
	
    /**
     * Deletes one connection in its own transaction; an unknown id returns quietly without
     * starting a transaction. The row is loaded first so its source file, id and name are still
     * known after the delete statement runs.
     */
    public void deleteDBConnection(String dbInfoId) throws DBManageException, AbstractQingIntegratedException{
    	DBConnectionPO dbInfoPO;
		try {
			dbInfoPO = getDBConnectionDao().loadDBConnection(dbInfoId);
		} catch (SQLException e) {
			throw new DBManageException(e);
		}
    	if(dbInfoPO == null){
    		return;
    	}
		
		try{
			tx.beginRequired();
		    
		    getDBConnectionDao().deleteDBConnection(dbInfoId);
		    
		    DBConnection dbConnection = dbInfoPO.toDBConnection();
		    AbstractSource source = dbConnection.getDbSource();
		    if(source instanceof IFileSavable){
		    	// File removal happens inside the transaction block, after the row delete and
		    	// before the grant rows are removed.
		    	deleteDBSourceFile(source);
            }
		    getDBPermissionDao().deleteDBPermission(dbInfoId);

            // The factory may return no source-reference DAO, in which case source references are
            // left as they are.
            SourceRefDao sourceRefDao = SourceRefProviderFactory.getSourceRefDao(dbExcuter);
            if (sourceRefDao != null) {
                // Passes the deleted connection's id and name to the source-reference DAO for
                // references that point at it.
                sourceRefDao.updatePathByRefId(dbInfoPO.getId(), dbInfoPO.getName(), qingContext.getUserId());
            }
		}catch (AbstractQingIntegratedException e) {
			tx.markRollback();
			throw e;
		} catch (SQLException e) {
		tx.markRollback();
			throw new DBManageException(e);
		} catch(Exception e){
			tx.markRollback();
			throw new DBManageException(e);
		} finally{
			tx.end();
		}
    }

	/**
	 * Deletes several connections inside the caller's transaction. All business-metadata rows are
	 * loaded before the delete so their names and file sources stay available; only rows whose id
	 * is in dbInfoIds have their files removed and references updated. An id with no loaded row
	 * gets no operation log entry because its name is missing from the map.
	 */
	public void deleteDBConnectionsWithoutTx(List<String> dbInfoIds) throws AbstractQingIntegratedException, SQLException, ModelParseException, XmlParsingException, IOException, InstantiationException, IllegalAccessException{
		List<DBConnectionPO> dbInfoPOs = getDBConnectionDao().loadDBConnWithBizMeta();
		Map<String, String> dbNameMap = new HashMap<String, String>(dbInfoPOs.size());
		getDBConnectionDao().deleteDBConnections(dbInfoIds);
		List<DBConnectionPO> updateRefList = new ArrayList<>(10);
		for(DBConnectionPO po : dbInfoPOs){
			dbNameMap.put(po.getId(), po.getName());	
			DBConnection db = po.toDBConnection();
			AbstractSource source = db.getDbSource();
			if(source instanceof IFileSavable && dbInfoIds.contains(po.getId())){
				deleteDBSourceFile(source);
			}
			if (dbInfoIds.contains(po.getId())) {
			    updateRefList.add(po);
            }
		}

        SourceRefDao sourceRefDao = SourceRefProviderFactory.getSourceRefDao(dbExcuter);
		// Skipped when no loaded row matched the ids or the factory gives no source-reference DAO.
		if (!updateRefList.isEmpty() && sourceRefDao != null) {
            sourceRefDao.batchUpdatePathByRefId(updateRefList, qingContext.getUserId());
		}
		//记录操作日志
		List<String> params = new ArrayList<String>(1);
		for(String dbInfoId : dbInfoIds){			
			params.clear();
			String name = dbNameMap.get(dbInfoId);
			if (name != null) {
				params.add(name);

		        DbMOpLog emptyDir = DbMOpLog.EMPTY_DIR ;
		        synchronized (emptyDir) {
			        emptyDir.setLogScene(Messages.getMLS("opLogPublicDataSource", "公共数据源",
			                Messages.ProjectName.QING_MODELER));
			        OpLogUtil.addLog(new OpLogBO(OpLogActionType.DELETE, emptyDir, params));
		        }
			}
		}
	}
	
	/**
	 * Removes the references made by refFromId of the given type; the connections they pointed to
	 * stay untouched.
	 */
	public void deleteDBConnRefWithoutTx(String refFromId, RefFromType refFromType) throws AbstractQingIntegratedException, SQLException{
	    getDBConnectionDao().deleteDBRefInfo(refFromId, refFromType);
	}
	
	/**
	 * Updates an existing connection in its own transaction and returns it filled for display with
	 * a placeholder password. A missing row raises DBInfoNotFoundException, and hash-code or name
	 * clashes count only when the matching row has a different id, so keeping the connection's own
	 * name or hash passes. The name check is skipped for DB-center sources.
	 */
	public DBConnection updateDBConnection(DBConnection dbConnection, boolean isPwdUpdated) throws AbstractQingIntegratedException, DBManageException{
		String userId = qingContext.getUserId();
		DBConnectionPO oldDBPO;
		try {
			oldDBPO = getDBConnectionDao().loadDBConnection(dbConnection.getId());
		} catch (SQLException e) {
			throw new DBManageException(e);
		}
		if (oldDBPO == null) {
			throw new DBInfoNotFoundException();
		}		
		
		try {
            DBConnectionPO dbConnectionExist = getDBConnectionDao().loadDBConnectionByHashCode(dbConnection.getDBHashCode(), userId);
            if (dbConnectionExist != null && !dbConnectionExist.getId().equals(dbConnection.getId())) {
                throw new DBDuplicateHashcodeException(dbConnectionExist.getName());
            }

            if(!dbConnection.isDBCenterSource()){
                String name = dbConnection.getName();
                dbConnectionExist = getDBConnectionDao().loadDBConnectionByName(name);
                if(dbConnectionExist != null && !dbConnectionExist.getId().equals(dbConnection.getId())) {
                    throw new DBDuplicateNameException();
                }
            }
		} catch (SQLException e) {
			throw new DBManageException(e);
		}
		DBConnection oldDBConnection;
		try {
			oldDBConnection = oldDBPO.toDBConnection();
		} catch (Exception e) {
			throw new DBManageException(e);
		}
		AbstractSource oldDbSource = oldDBConnection.getDbSource();
		AbstractSource newDbSource = dbConnection.getDbSource();
		// The old file is deleted before the transaction begins, unless the new source still points
		// at it. A failure later does not bring it back.
		if(oldDbSource instanceof IFileSavable && !(newDbSource instanceof IFileSavable
				&& Objects.equals(((IFileSavable) oldDbSource).getFileUrl(), ((IFileSavable) newDbSource).getFileUrl()))){
			deleteDBSourceFile(oldDbSource);
		}
		
		dbConnection.setModifierId(userId);
		List<IQingFile> saveQingFiles = new ArrayList<>();
		try{
			tx.beginRequired();
			AbstractSource source = dbConnection.getDbSource();
			if(source instanceof IFileSavable){
				// The copied file is owned by the connection's existing id; a fileUrl that already
				// names a persistent file is not copied again.
				saveDBSourceFile(dbConnection.getId(), source, saveQingFiles);
			}
			if(!isPwdUpdated){
				getActualPassword(source, dbConnection.getId());
			}
			Date date = new Date();
			DBConnectionPO dbPO = dbConnection.toPO();
			dbPO.setModifyTime(date);
			getDBConnectionDao().updateDBConnection(dbPO);

            // 更新数据源连接引用关系
			getDBConnectionDao().updateRefHashCodeByToId(dbPO.getId(), dbPO.getDBHashCode());

            SourceRefDao sourceRefDao = SourceRefProviderFactory.getSourceRefDao(dbExcuter);
            if (sourceRefDao != null) {
                sourceRefDao.updateHashCodeByRefId(dbPO.getId(), dbPO.getDBHashCode(), qingContext.getUserId());
            }

            // Creator id and create time come from the old row; only the modifier fields reflect
            // this call.
            dbConnection.setCreateTime(oldDBPO.getCreateTime().getTime());
			dbConnection.setCreatorName(IntegratedHelper.getUserName(oldDBPO.getCreatorId()));
			dbConnection.setModifyTime(date.getTime());
			dbConnection.setModifierName(IntegratedHelper.getUserName(dbConnection.getModifierId()));
			
			//密码替代
			replacePasswordWithUUID(dbConnection.getDbSource());
				
		}catch (AbstractQingIntegratedException e) {
			FileFactory.clearFile(saveQingFiles);
			tx.markRollback();
			throw e;
		} catch (SQLException e) {
			FileFactory.clearFile(saveQingFiles);
			tx.markRollback();
			throw new DBManageException(e);
		} catch(Exception e){
			FileFactory.clearFile(saveQingFiles);
			tx.markRollback();
			throw new DBManageException(e);
		}finally{
			tx.end();
		}
		
		//记录操作日志
		List<String> params = new ArrayList<String>(2);

		// When the name changed, the shared log object's template switches to the rename form and
		// the old name goes first, giving params of old then new; otherwise params holds only the
		// new name. The template is set back to SINGLE_PARAM before the lock is released so later
		// users of EMPTY_DIR get the single-name form.
		DbMOpLog emptyDir = DbMOpLog.EMPTY_DIR;
		synchronized (emptyDir) {
			emptyDir.setLogScene(Messages.getMLS("opLogPublicDataSource", "公共数据源",
			        Messages.ProjectName.QING_BIZ_COMMON));	
			if(!oldDBPO.getName().equals(dbConnection.getName())){
			    emptyDir.setParamsDesc(Messages.getMLS("opLogRenameParam", "“$param”名称为“$param”",
			            Messages.ProjectName.QING_BIZ_COMMON));
				params.add(oldDBPO.getName());
			}
			params.add(dbConnection.getName());
			OpLogUtil.addLog(new OpLogBO(OpLogActionType.EDIT, emptyDir, params));
			emptyDir.setParamsDesc(DbMOpLogParam.SINGLE_PARAM);
		}
		
		//收集编辑后的业务数据源信息
    	if (dbConnection.isDBCenterSource()) {
            // Only DB-center sources reach the collector, and only after the transaction and the
            // log have completed.
            BizSourceInfoCollector.collect(dbConnection.getDbSource());
        }
		
		return dbConnection;
	}
	
	/**
	 * Turns each raw reference into a detail view through a provider chosen by the reference's
	 * from-type. A factory failure becomes IntegratedRuntimeException, while a missing provider or
	 * a null detail just drops that reference from the result.
	 */
	public List<DBRefInfoVO> loadDBRefInfo(String refToId) throws AbstractQingIntegratedException, SQLException{
		List<DBRefInfo> dbRefInfos = getDBConnectionDao().loadDBRefInfo(refToId);
		List<DBRefInfoVO> dbRefInfoVOs = new ArrayList<>();

        for (DBRefInfo dbRefInfo : dbRefInfos) {
            IProviderDBRefDetail provider;
            try {
                provider = DBRefDetailProviderFactory.getDBRefDetailProvider(dbRefInfo.getFromType(), dbExcuter, tx, qingContext);
            } catch (Exception e) {
                throw new IntegratedRuntimeException(e);
            }
            if (provider != null) {
                DBRefInfoVO dbRefInfoVO = provider.getDBRefDetail(dbRefInfo);
                if (dbRefInfoVO != null) {
                    dbRefInfoVOs.add(dbRefInfoVO);
                }
            }
        }

		return dbRefInfoVOs;
	}
	
	public List<DBRefInfo> loadDBRefInfoByFromId(String refFromId, RefFromType refFromType) throws AbstractQingIntegratedException, SQLException{
		return getDBConnectionDao().loadDBRefInfoByFromId(refFromId, refFromType);
	}
	
	/**
	 * 如果当前密码解码后是UUID形式的占位密码，则将当前数据源的密码回填为已保存数据源的密码；
	 * 否则不修改
	 */
	public void getActualPassword(AbstractSource source, String dbConnectId) throws AbstractQingIntegratedException, SQLException, ModelParseException, XmlParsingException, IOException{
		if (source instanceof DBSource) {
			DBSource dbSource = (DBSource)source;
			String encodePwd = dbSource.getPassword();
			String pwd = new String(Base64.decodeBase64(encodePwd));
			if(isUUID(pwd)) {
                DBConnectionPO dbConnectionPO = getDBConnectionDao().loadDBConnection(dbConnectId);
                // If dbConnectId has no saved row, the placeholder stays as the source's password.
                if(dbConnectionPO != null) {
                    DBConnection dbConnection = dbConnectionPO.toDBConnection();
                    DBSource dbSourceRaw = (DBSource)dbConnection.getDbSource();
                    dbSource.setPassword(dbSourceRaw.getPassword());
                }
			}
		}
	}
	
	/**
	 * 用随机UUID的Base64编码替代密码
	 */
	public void replacePasswordWithUUID(AbstractSource source){
		// Sources other than DBSource are left unchanged.
		if (source instanceof DBSource) {
			DBSource dbSource = (DBSource)source;
			dbSource.setPassword(StringUtils.encodeToBase64String(UUID.randomUUID().toString()));
		}
	}
	
	/**
	 * Moves an uploaded file into persistent storage and points the source at it. The fileUrl is
	 * first looked up as a persistent file; if one exists the source was saved before and nothing
	 * changes. Otherwise the same name is looked up among temporary uploads, copied into a new
	 * persistent file owned by fileResFromId, and the source's fileUrl becomes that file's name;
	 * if neither exists the source is left as is.
	 */
	private void saveDBSourceFile(String fileResFromId, AbstractSource source, List<IQingFile> saveQingFiles) throws IOException{
		if (source instanceof IFileSavable) {
			String tempFilePathName = ((IFileSavable) source).getFileUrl();
			String displayName = ((IFileSavable) source).getFileName();
			
			IQingFileVisitor file = FileFactory.newFileVisitor(QingPersistentFileType.DATAMODELING_DS, tempFilePathName);
			// 只处理没有保存过的文件
			if (!file.exists()) {
				// 复制文件
				QingFileResourceInfo resourceInfo = new QingFileResourceInfo();
				resourceInfo.setDisplayName(displayName);
				resourceInfo.setFromId(fileResFromId);
				resourceInfo.setFromType(ResourceFromType.MACRO);
				IQingFile qingFile = FileFactory.newPersistentFile(qingContext, resourceInfo, QingPersistentFileType.DATAMODELING_DS);
				IQingFileVisitor fileTemp = FileFactory.newFileVisitor(QingTempFileType.UPLOAD, tempFilePathName);  
				if(fileTemp.exists()){
					FileFactory.copy(fileTemp, qingFile, true);
					// Added to the caller's list so the caller can delete the copy if a later step
					// fails.
					saveQingFiles.add(qingFile);
					
					((IFileSavable) source).setFileName(displayName);
					((IFileSavable) source).setFileUrl(qingFile.getName());
				}
			}
		}
	}
	
	/**
	 * Callers must pass an IFileSavable source, since the cast fails otherwise; the persistent
	 * file named by its fileUrl is deleted.
	 */
	private void deleteDBSourceFile(AbstractSource source) {
		String filePath = ((IFileSavable) source).getFileUrl();
		IQingFileUpdater fileUpdater = FileFactory.newFileUpdater(qingContext, QingPersistentFileType.DATAMODELING_DS, filePath);
		fileUpdater.delete();
	}
	
	/**
	 * Raises a numeric suffix after the last underscore or appends "_1": "sales" gives "sales_1",
	 * "sales_4" gives "sales_5", "sales_x" gives "sales_x_1". An underscore at index 0 does not
	 * count, so "_a" gives "_a_1", and "a_" gives "a__1" because the empty suffix fails to parse.
	 */
	private String addNameSuffix(String name){
		String newName = null;
        if(name.lastIndexOf("_")>0){//最后一个下划线之后部分
			//可能是数字，也可能不是
			String indexStr = name.substring(name.lastIndexOf("_")+1, name.length());
			newName = name.substring(0, name.lastIndexOf("_"));
			try {
				Integer index = Integer.parseInt(indexStr);
				newName = newName + "_" + (++index);
			} catch (NumberFormatException e) {
				newName = name + "_1";
			}
        }else{
        	newName = name + "_1";
        }
        
        return newName;
	}
	
	/**
	 * 保存数据源时，将同哈希码且指向已不存在数据源的引用改为指向该数据源
	 */
	private void repairRefByHashCode(DBConnection dbConn) throws AbstractQingIntegratedException, SQLException, InstantiationException, IllegalAccessException{
		String hashCode = dbConn.getDBHashCode();
		List<DBRefInfo> dbRefInfos = getDBConnectionDao().loadDBRefInfoByHashCode(hashCode);
		// For each reference with this hash code whose target row no longer loads, the DAO is
		// asked to repoint the references with this hash code to dbConn's id.
		for(DBRefInfo dbRefInfo : dbRefInfos){
			String toId = dbRefInfo.getToId();
			DBConnectionPO dbPO = getDBConnectionDao().loadDBConnection(toId);
			if(dbPO == null){
				getDBConnectionDao().updateRefToIdByHashCode(dbConn.getId(), hashCode);
			}
		}

        // The source-reference DAO from the factory gets the same repointing when one is
        // available.
        SourceRefDao sourceRefDao = SourceRefProviderFactory.getSourceRefDao(dbExcuter);
		if (sourceRefDao != null) {
		    sourceRefDao.updateRefToIdByHashCode(dbConn.getId(), hashCode, qingContext.getUserId());
        }
	}
	
	/**
	 * Counts a string as a UUID when splitting on "-" yields exactly five parts; characters and
	 * part lengths are not checked.
	 */
	private boolean isUUID(String uuid){
		String[] components = uuid.split("-");
		return components.length == 5;
	}

    /**
     * Replaces a connection's grants in its own transaction. With bAuthToAll the connection is
     * only flagged '1'; existing grant rows stay and no messages are sent. Otherwise the old
     * grants are read before anything is written, because saveMessage diffs them against the new
     * rows built from the connection's users and roles.
     */
    public void saveOrUpdateDBPermissionInfo(DBConnection dbConn, boolean bAuthToAll, String appId) throws AbstractQingIntegratedException, SQLException
    {
        String dbConnId = dbConn.getId();
        try {
            tx.beginRequired();
            if (!bAuthToAll) {
                List<DBPermissionInfo> dbPermissionInfos = buildDBPermissionInfo(dbConn);

                List<DBPermissionInfo> oldConnPermissionInfos = getDBPermissionDao().loadDBPermissionInfo(dbConn.getId());

                // 先将数据源的公开标识设为'0'，再保存权限信息
                getDBPermissionDao().saveOrUpdateDBPermissionInfo(dbConnId, '0');
                // Saved after the flag is set to '0', as the comment above requires, then the
                // messages are queued in the same transaction block.
                getDBPermissionDao().saveOrUpdateDBPermissionInfo(dbConnId, dbPermissionInfos);

                // 发消息
                saveMessage(dbPermissionInfos, oldConnPermissionInfos, dbConn, appId);
            } else {
                getDBPermissionDao().saveOrUpdateDBPermissionInfo(dbConnId, '1');
            }
        } catch (AbstractQingIntegratedException e) {
            tx.markRollback();
            throw e;
        } catch (SQLException throwables) {
            tx.markRollback();
            throw throwables;
        } catch (RuntimeException e) {
            tx.markRollback();
            throw e;
        } finally {
            tx.end();
        }

    }

    /**
     * Notifies users whose access changed. Grants are keyed by type followed by viewer id, so a
     * user grant for u1 becomes "0u1" and a role grant for r1 becomes "1r1". Old grants missing
     * from the new map yield revocation receivers and new grants missing from the old map yield
     * grant receivers; super-query sources use the SQ operation types and others the DB ones, and
     * nothing is saved when no messages were built.
     */
    private void saveMessage(List<DBPermissionInfo> newDbPermissionInfos, List<DBPermissionInfo> oldDbPermissionInfos, DBConnection dbConn, String appId)
            throws AbstractQingIntegratedException, SQLException {
        Map<String, DBPermissionInfo> oldDbPermissionInfoMap = new HashMap<>(16);
        Map<String, DBPermissionInfo> newDbPermissionInfoMap = new HashMap<>(16);

        if (CollectionUtils.isNotEmpty(oldDbPermissionInfos)) {
            for (DBPermissionInfo dbPermissionInfo : oldDbPermissionInfos) {
                oldDbPermissionInfoMap.put(dbPermissionInfo.getType() + dbPermissionInfo.getViewerId(), dbPermissionInfo);
            }
        }

        if (CollectionUtils.isNotEmpty(newDbPermissionInfos)) {
            for (DBPermissionInfo dbPermissionInfo : newDbPermissionInfos) {
                newDbPermissionInfoMap.put(dbPermissionInfo.getType() + dbPermissionInfo.getViewerId(), dbPermissionInfo);
            }
        }

        List<String> delReceiverIdList = getReceiverIdList(oldDbPermissionInfos, newDbPermissionInfoMap);
        List<String> addReceiverIdList = getReceiverIdList(newDbPermissionInfos, oldDbPermissionInfoMap);

        List<SaveMessageVo> saveMessageVoList = new ArrayList<>(10);
        String userName = IntegratedHelper.getUserName(qingContext.getUserId());
        // Both titles are localized templates with the current user's name and the connection name
        // substituted for their placeholders.
        String messageTitleAuthDB = Messages.getMLS(qingContext, "messageTitleAuthDB", "“$param1”已将公共数据源“$param2”的连接权限授权给您", Messages.ProjectName.QING_MODELER)
                .replace("$param1", userName).replace("$param2", dbConn.getName());
        String messageTitleDelDB = Messages.getMLS(qingContext, "messageTitleDelDB", "您的公共数据源“$param1”的连接权限已被“$param2”取消", Messages.ProjectName.QING_MODELER)
                .replace("$param1", dbConn.getName()).replace("$param2", userName);
        if (dbConn.getDbSource() != null && dbConn.getDbSource() instanceof SuperQuerySource) {
            addMessage(dbConn, messageTitleAuthDB, OperTypeEnum.AUTH_PUBLIC_SQ, addReceiverIdList, saveMessageVoList, appId);
            addMessage(dbConn, messageTitleDelDB, OperTypeEnum.DEL_AUTH_PUBLIC_SQ, delReceiverIdList, saveMessageVoList, appId);
        } else {
            addMessage(dbConn, messageTitleAuthDB, OperTypeEnum.AUTH_PUBLIC_DB, addReceiverIdList, saveMessageVoList, appId);
            addMessage(dbConn, messageTitleDelDB, OperTypeEnum.DEL_AUTH_PUBLIC_DB, delReceiverIdList, saveMessageVoList, appId);
        }
        if (CollectionUtils.isNotEmpty(saveMessageVoList)) {
            getMessageDomain().saveMessageListNoTx(saveMessageVoList);
        }
    }

    /**
     * Returns receivers for the grants in the list whose key is absent from the map; role grants
     * (type 1) expand to each user id the role returns, and other types add the viewer id itself.
     */
    private List<String> getReceiverIdList(List<DBPermissionInfo> dbPermissionInfoList, Map<String, DBPermissionInfo> dbPermissionInfoMap) throws IntegratedRuntimeException {
        List<String> receiverIdList = new ArrayList<>(10);
        for (DBPermissionInfo dbPermissionInfo : dbPermissionInfoList) {
            String oldKey = dbPermissionInfo.getType() + dbPermissionInfo.getViewerId();
            DBPermissionInfo dbPermissionInfoFromMap = dbPermissionInfoMap.get(oldKey);
            if (dbPermissionInfoFromMap != null) {
                continue;
            }
            // 角色向用户发消息
            if (dbPermissionInfo.getType() == 1) {
                receiverIdList.addAll(IntegratedHelper.getUserIdsByRoleId(dbPermissionInfo.getViewerId()));
            } else {
                receiverIdList.add(dbPermissionInfo.getViewerId());
            }
        }
        return receiverIdList;
    }

    /**
     * Builds one message only when there are receivers; its id comes from the executor's id
     * generator for the message table, and its content is the operation type's name as bytes in
     * the platform default charset.
     */
    private void addMessage(DBConnection dbConn, String messageTitle, OperTypeEnum operType, List<String> coopReceiverIdList, List<SaveMessageVo> saveMessageVoList, String appId) {
        if (CollectionUtils.isNotEmpty(coopReceiverIdList)) {
            // 消息id
            String messageId = dbExcuter.genStringId("T_QING_MESSAGE");
            SaveMessageVo saveMessageVo = new SaveMessageVo();
            saveMessageVo.setMessageId(messageId);
            saveMessageVo.setMessageTitle(messageTitle);
            saveMessageVo.setMessageLevel(MessageLevelTypeEnum.NORMAL_LEVEL);  // 消息级别
            saveMessageVo.setReceiverIdList(coopReceiverIdList);
            saveMessageVo.setMessageType(MessageTypeEnum.BIZ_NEWS);  // 业务消息
            saveMessageVo.setBizType(BizTypeEnum.AUTH_PUBLIC_DB);
            saveMessageVo.setBizId(dbConn.getId());
            saveMessageVo.setMessageContent(operType.name().getBytes());
            saveMessageVoList.add(saveMessageVo);
        }
    }

    /**
     * Fills dbConn's users and roles from its grant rows, keeping only ids that IntegratedHelper
     * still reports as valid.
     */
    public void loadDBPermissionInfo(DBConnection dbConn) throws AbstractQingIntegratedException, DBManageException {
		try {
			List<DBPermissionInfo> connPermissionInfos = getDBPermissionDao().loadDBPermissionInfo(dbConn.getId());

            List<List<String>> availablePermissionId = getAvailablePermissionId(connPermissionInfos);
			setRoleAndUser(connPermissionInfos, dbConn, availablePermissionId);
		} catch (SQLException e) {
			throw new DBManageException(e);
		}
		
	}
	
	/**
	 * Returns a two-element list with valid user ids at index 0 and valid role ids at index 1; ids
	 * are de-duplicated through sets before validation.
	 */
	private static List<List<String>> getAvailablePermissionId(List<DBPermissionInfo> permissionInfo) throws IntegratedRuntimeException {
		List<List<String>> availablePermission = new ArrayList<>(10);
		List<List<String>> roleAndUserId = getRoleAndUserId(permissionInfo);
		Set<String> userIds = new HashSet<>(roleAndUserId.get(0));
		Set<String> roleIds = new HashSet<>(roleAndUserId.get(1));
		
		List<String> newUserIds = IntegratedHelper.getValidUserIds(new ArrayList<>(userIds));
		List<String> newRoleIds = IntegratedHelper.getValidRoleIds(new ArrayList<>(roleIds));
		availablePermission.add(newUserIds);
		availablePermission.add(newRoleIds);
		
		return availablePermission;
	}
	
	/**
	 * Keeps the grant rows' order and adds a value-text pair with the looked-up name for each user
	 * or role id found in the valid lists; other ids are dropped.
	 */
	private void setRoleAndUser(List<DBPermissionInfo> permissionInfos, DBConnection vo, List<List<String>> availablePermissionId) throws IntegratedRuntimeException {
		if (permissionInfos == null) {
			return;
		}
		List<ValueTextPair> users = new ArrayList<>();
		List<ValueTextPair> roles = new ArrayList<>();
		List<List<String>> roleAndUserId = getRoleAndUserId(permissionInfos);
		List<String> userIds = roleAndUserId.get(0);
		List<String> roleIds = roleAndUserId.get(1);
		List<String> newUserIds = availablePermissionId.get(0);
		List<String> newRoleIds = availablePermissionId.get(1);
        
		if (userIds != null && userIds.size() > 0) {
			for (int i = 0; i < userIds.size(); ++i) {
				if (newUserIds.contains(userIds.get(i))) {
					ValueTextPair pairUser = new ValueTextPair();
					String userId = userIds.get(i);
					String userName = IntegratedHelper.getUserName(userId);
					pairUser.setText(userName);
					pairUser.setValue(userId);
					users.add(pairUser);
				}
			}
		}
		
		if (roleIds != null && roleIds.size() > 0) {
			for (int i = 0; i < roleIds.size(); ++i) {
				if (newRoleIds.contains(roleIds.get(i))) {
					ValueTextPair pairRole = new ValueTextPair();
					String roleId = roleIds.get(i);
					String roleName = IntegratedHelper.getRoleName(roleId);
					pairRole.setValue(roleId);
					pairRole.setText(roleName);
					roles.add(pairRole);
				}
			}
		}
		
		vo.setUsers(users);
		vo.setRoles(roles);
	}
	
	/**
	 * Splits grants by type: 0 goes to user ids at index 0, 1 to role ids at index 1, and any
	 * other type is ignored.
	 */
	private static List<List<String>> getRoleAndUserId(List<DBPermissionInfo> permissionInfos) {
		List<String> userIds = new ArrayList<>(10);
		List<String> roleIds = new ArrayList<>(10);

        for (DBPermissionInfo permissionInfo : permissionInfos) {
            int permType = permissionInfo.getType();
            if (permType == 0) {
                String userId = permissionInfo.getViewerId();
                userIds.add(userId);
            } else if (permType == 1) {
                String roleId = permissionInfo.getViewerId();
                roleIds.add(roleId);
            }
        }
        
		List<List<String>> roleAndUser = new ArrayList<List<String>>();
		roleAndUser.add(userIds);
		roleAndUser.add(roleIds);
		
		return roleAndUser;
	}
	
    /**
     * Builds grant rows from the connection's user pairs with type 0, then from its role pairs
     * with type 1.
     */
    protected List<DBPermissionInfo> buildDBPermissionInfo(DBConnection vo) {
        List<DBPermissionInfo> permInfos = new ArrayList<DBPermissionInfo>();
        String dbInfoId = vo.getId();

        List<ValueTextPair> userPair = vo.getUsers();
        buildPermInfos(dbInfoId, userPair, 0, permInfos);

        List<ValueTextPair> rolePair = vo.getRoles();
        buildPermInfos(dbInfoId, rolePair, 1, permInfos);

        return permInfos;
    }
    
    
    /**
     * Each pair becomes one row with a new UUID id, this connection's id, the pair's value as
     * viewer and the current user as creator; all rows of one call share a single create time.
     * Null or empty pairs add nothing.
     */
    private void buildPermInfos(String dbInfoId, List<ValueTextPair> pairs, int type, List<DBPermissionInfo> permInfos) {
		DBPermissionInfo permInfo = null;
		if (pairs == null || pairs.isEmpty()) {
			return;
		}
		
		Date date = new Date();
		for (Iterator<ValueTextPair> iter = pairs.iterator(); iter.hasNext(); ) {
			ValueTextPair pair = iter.next();
			permInfo = new DBPermissionInfo();
			permInfo.setId(UUID.randomUUID().toString());
			permInfo.setDbinfoId(dbInfoId);
			permInfo.setViewerId(pair.getValue());
			permInfo.setType(type);
			permInfo.setCreatorId(qingContext.getUserId());
			permInfo.setCreateTime(date);
			
			permInfos.add(permInfo);
		}
    }
    
    /**
     * Lists the current user's direct database connections whose type is in the supported list;
     * business-metadata and other non-DBSource connections are dropped, and the OpenAPI filter of
     * loadDBConnections(userId) still applies. The result keeps the newest-first order of that
     * list.
     */
    public List<DBConnection> modelSetLoadDBConnections() throws AbstractQingIntegratedException, SQLException, DBManageException, ModelParseException, IOException, XmlParsingException{
        // 定义支持的连接，当需要新增/删除某些类型时，可以添加/删除 这里
    	List<DBConnection> list = new ArrayList<>();
    	List<DBConnection> dbConnections = loadDBConnections(qingContext.getUserId());
    	DBType[] supportSourceType = new DBType[]{DBType.MYSQL, DBType.SQLSERVER, DBType.ORACLE,
				DBType.POSTGRESQL, DBType.GREENPLUM, DBType.ACCESS, DBType.DM, DBType.DB2, DBType.HIVE, DBType.HANA,
				DBType.DORIS, DBType.SQLITE, DBType.ODPS, DBType.REDSHIFT, DBType.SYBASE, DBType.TIDB,
				DBType.GAUSSDB, DBType.APACHEDRILL, DBType.SPARKSQL,DBType.SYBASEIQ, DBType.IMPALA,
				DBType.KYLIN, DBType.KINGBASE, DBType.TDSQL, DBType.GBASE, DBType.VASTBASE, DBType.YASHANDB};
    	List<DBType> dbTypes = Arrays.asList(supportSourceType);
        for(DBConnection dbConnection : dbConnections){
            // isDBSource is checked before the cast, so only DBSource instances are cast.
            if(dbConnection.isDBSource()){    //表示数据库直连数据源
                DBSource dbSource = (DBSource)dbConnection.getDbSource();
                if(dbTypes.contains(dbSource.getDbType())) {
                    list.add(dbConnection);  //只获取支持的数据源连接
                }
            }
        }
        return list;
    }
}
