/*
 * Manages analysis-center folders of up to four levels for the current user, and the publish
 * records filed under them, on top of the shared publish-management base class. Folder rows come
 * flat from AnalysisCenterDAO and are linked into trees by matching their level ids; preset-topic
 * folders are put in front for users with admin rights. Writes (create, rename, delete, cleanup)
 * each run in a transaction opened with beginRequired, marked for rollback on failure and always
 * ended in finally. Operation-log entries are written only after that transaction has ended. The
 * entries go through shared PublishOpLog constants, which are configured and used inside a lock on
 * the constant.
 */
package com.dornemex.bos.qing.publish.target.analysiscenter.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.namespace.NameSpace;
import com.dornemex.bos.qing.common.ref.ISwitchPathAndIdHandler;
import com.dornemex.bos.qing.oplog.model.OpLogActionType;
import com.dornemex.bos.qing.oplog.model.OpLogBO;
import com.dornemex.bos.qing.publish.domain.AbstractPublishManageDomain;
import com.dornemex.bos.qing.publish.exception.PublishException;
import com.dornemex.bos.qing.publish.exception.PublishSameSourceNameDuplicateException;
import com.dornemex.bos.qing.publish.model.PublishPO;
import com.dornemex.bos.qing.publish.model.PublishSourceEnum;
import com.dornemex.bos.qing.publish.model.PublishVO;
import com.dornemex.bos.qing.publish.oplog.PublishOpLog;
import com.dornemex.bos.qing.publish.oplog.PublishOpLogParam;
import com.dornemex.bos.qing.publish.oplog.PublishOpLogScene;
import com.dornemex.bos.qing.publish.target.analysiscenter.dao.AnalysisCenterDAO;
import com.dornemex.bos.qing.publish.target.analysiscenter.exception.ACFolderNameDuplicateException;
import com.dornemex.bos.qing.publish.target.analysiscenter.exception.ACFolderNotEmptyException;
import com.dornemex.bos.qing.publish.target.analysiscenter.exception.AnalysisCenterException;
import com.dornemex.bos.qing.publish.target.analysiscenter.handler.AnalysisCenterSwitchPathAndIdHandler;
import com.dornemex.bos.qing.publish.target.analysiscenter.model.AbstractQingCenterVO;
import com.dornemex.bos.qing.publish.target.analysiscenter.model.QingCenterGroupVO;
import com.dornemex.bos.qing.publish.target.analysiscenter.model.QingCenterPathModel;
import com.dornemex.bos.qing.schedule.IScheduleEngine;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.JsonUtil;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.bos.qing.util.OpLogUtil;
import com.dornemex.bos.qing.util.StringUtils;
import com.dornemex.bos.qing.util.pagination.PaginationRequestData;
import com.dornemex.bos.qing.util.pagination.PaginationUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AnalysisCenterManageDomain extends AbstractPublishManageDomain{
	/**
	 * Created on first use by getAnalysisCenterDAO; the getter is not synchronized, so two threads
	 * using one instance may each build a DAO.
	 */
	private AnalysisCenterDAO analysisCenterDAO;
	
	/**
	 * Built lazily by getSwitchPathAndIdHandler and reused for every reference rewrite in
	 * updateRefToId.
	 */
	private ISwitchPathAndIdHandler switchPathAndIdHandler;
	
	public AnalysisCenterManageDomain(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter, IScheduleEngine scheduleEngine){
		super(qingContext, tx, dbExcuter, scheduleEngine);
	}
	
	/**
	 * Builds the DAO on first call from the qingContext and dbExcuter held by the base class, then
	 * returns the same DAO on every later call.
	 */
	private AnalysisCenterDAO getAnalysisCenterDAO(){
		if(analysisCenterDAO == null){
			analysisCenterDAO = new AnalysisCenterDAO(qingContext, dbExcuter);
		}
		return analysisCenterDAO;
	}
	
	private ISwitchPathAndIdHandler getSwitchPathAndIdHandler(){
		if(switchPathAndIdHandler == null){
			switchPathAndIdHandler = new AnalysisCenterSwitchPathAndIdHandler(qingContext, tx, dbExcuter);
		}
		return switchPathAndIdHandler;
	}
	
	/**
	 * Runs in two phases: default-group setup for the current user commits in its own transaction,
	 * and the groups are then read after that transaction has ended. Admins and users with
	 * preset-topic manage permission also get the preset groups as separate trees at the head of
	 * the list.
	 */
	public List<QingCenterGroupVO> loadCenterGroup() throws AbstractQingIntegratedException, AnalysisCenterException{
		try{
			tx.beginRequired();
			//第一次进行分析中心初始化
			getAnalysisCenterDAO().initDefaultGroup(qingContext.getUserId());
		}catch (AbstractQingIntegratedException e){
			tx.markRollback();
			throw e;
		}catch (SQLException e) {
			tx.markRollback();
			throw new AnalysisCenterException(e);
		}finally {
			tx.end();
		}
		//第二步拉用户下分析分析中心路径
		try {
			List<QingCenterGroupVO> groups = getAnalysisCenterDAO().loadCenterGroups(qingContext.getUserId());
			List<QingCenterGroupVO> treeGroup = changeGroupDataFormToTree(groups);
			boolean isCurrentUserInQingAdminRole = IntegratedHelper.isCurrentUserInQingAdminRole();
			boolean isPresetManagePermission = IntegratedHelper.checkExtReportPresetManagePermission(qingContext);
			//若为轻分析管理员或内置专题管理权限的用户
			if(isCurrentUserInQingAdminRole || isPresetManagePermission){
				List<QingCenterGroupVO> presetGroups = getAnalysisCenterDAO().loadCenterPresetGroups();
				List<QingCenterGroupVO> treePresetGroup = changeGroupDataFormToTree(presetGroups);
				// Inserting at index 0 keeps the preset trees ahead of the user's own trees, in
				// their original order.
				treeGroup.addAll(0, treePresetGroup);
			}
			return treeGroup;
		} catch (SQLException e) {
			throw new AnalysisCenterException(e);
		}
	}
	
	/**
	 * Links a flat list into trees with a nested pass over every pair of entries, so the cost is
	 * quadratic in the list size. Roots are entries whose level-2 id is blank. A child is any
	 * entry exactly one level deeper whose leading level ids equal the parent's. It receives the
	 * parent's deepest id as parentId and is appended to the parent's children. Children are set
	 * on the same objects that came in, so nested entries also stay reachable through their
	 * parents.
	 */
	private List<QingCenterGroupVO> changeGroupDataFormToTree(List<QingCenterGroupVO> groups){
		List<QingCenterGroupVO> treeGroup = new ArrayList<QingCenterGroupVO>(groups.size());
		for(int i=0;i<groups.size();i++){
			QingCenterGroupVO parentGroup = groups.get(i);
			if(StringUtils.isBlank(parentGroup.getLevelId2())){
				treeGroup.add(parentGroup);
			}
			for(int j=0;j<groups.size();j++){
				boolean flag = false;
				QingCenterGroupVO childGroup = groups.get(j);
				String centerId1 = childGroup.getLevelId1();
				String centerId2 = childGroup.getLevelId2();
				String centerId3 = childGroup.getLevelId3();
				String centerId4 = childGroup.getLevelId4();
				
				// Skips pairing an entry with itself, identified by relation id.
				if(childGroup.getRelationId() == parentGroup.getRelationId()){
					continue;
				}
				//不是同级子目录
				if(StringUtils.isNotBlank(centerId4) 
						&& centerId1.equals(parentGroup.getLevelId1())
						&& centerId2.equals(parentGroup.getLevelId2())
						&& centerId3.equals(parentGroup.getLevelId3())
						&& StringUtils.isBlank(parentGroup.getLevelId4())){
					// Four-level child under a three-level parent: for parent (A,B,C,blank) and
					// child (A,B,C,D), the child's parentId becomes C.
					childGroup.setParentId(centerId3);
					flag = true;
				}else if(StringUtils.isNotBlank(centerId3) 
						&& centerId1.equals(parentGroup.getLevelId1())
						&& centerId2.equals(parentGroup.getLevelId2())
						&& StringUtils.isBlank(parentGroup.getLevelId3())
						&& StringUtils.isBlank(parentGroup.getLevelId4())
						&& StringUtils.isBlank(centerId4)){
					// Three-level child under a two-level parent: child (A,B,C,blank) under
					// (A,B,blank,blank) gets parentId B.
					childGroup.setParentId(centerId2);
					flag = true;
				}else if(StringUtils.isNotBlank(centerId2)
						&& centerId1.equals(parentGroup.getLevelId1())
						&& StringUtils.isBlank(parentGroup.getLevelId2())
						&& StringUtils.isBlank(parentGroup.getLevelId3())
						&& StringUtils.isBlank(parentGroup.getLevelId4())
						&& StringUtils.isBlank(centerId3)
						&& StringUtils.isBlank(centerId4)){
					// Two-level child under a root: child (A,B,blank,blank) under
					// (A,blank,blank,blank) gets parentId A.
					childGroup.setParentId(centerId1);
					flag = true;
				}
					
				if(flag){
					// The children list is created lazily, so a folder with no matching child
					// keeps a null children list.
					if(parentGroup.getChildren()==null){
						List<AbstractQingCenterVO> childrenGroups = new ArrayList<AbstractQingCenterVO>(groups.size());
						childrenGroups.add(childGroup);
						parentGroup.setChildren(childrenGroups);
					}else{
						parentGroup.getChildren().add(childGroup);
					}
				}
			}
		}
		return treeGroup;
	}
	
	
	/*
	 * 加载所有路径包括我的分析中心和内置专题库
	 */
	public List<QingCenterGroupVO> loadAllCenterGroup() throws AbstractQingIntegratedException, SQLException{
		//第一步加载所有路径包括我的分析中心和内置专题库
		List<QingCenterGroupVO> centerGroups = getAnalysisCenterDAO().loadCenterGroups(null);
		//第二步转换成前台可用数据结构
		List<QingCenterGroupVO> treeGroup = changeAllGroupDataFormToTree(centerGroups);
		//第三步拉取内置专题库下面的路径
		boolean isCurrentUserInQingAdminRole = IntegratedHelper.isCurrentUserInQingAdminRole();
		
		// Unlike loadCenterGroup, only the admin-role check gates the preset groups here, and the
		// extended preset-manage permission is not consulted.
		if(isCurrentUserInQingAdminRole){
			List<QingCenterGroupVO> presetGroups = getAnalysisCenterDAO().loadCenterPresetGroups();
			List<QingCenterGroupVO> treePresetGroup = changeGroupDataFormToTree(presetGroups);
			treeGroup.addAll(0, treePresetGroup);	
		}
		return treeGroup;
	}
	 /**
     *  将平铺的所有树形转成多棵子树的有层级关系的集合
     * @param centerGroups
     * @return
     */
    private List<QingCenterGroupVO> changeAllGroupDataFormToTree(List<QingCenterGroupVO> centerGroups) {
        List<QingCenterGroupVO> centerGroupVOs = new ArrayList<QingCenterGroupVO>();
        Map<String, QingCenterGroupVO> groupMap = new HashMap<String, QingCenterGroupVO>();
        for (QingCenterGroupVO centerGroup : centerGroups) {
            String key=null;
            QingCenterGroupVO centerGroupVO = null;
            if (StringUtils.isBlank(centerGroup.getLevelId2())) {
                // The numeric prefix keeps keys of different depths apart, so a root "1-AB" never
                // collides with a level-2 key built from ids A and B.
                key = "1-" + centerGroup.getLevelId1(); // 与层级id合并
            }
            else if (StringUtils.isBlank(centerGroup.getLevelId3())) {
                key = "2-" + centerGroup.getLevelId1() + centerGroup.getLevelId2();
            }   
            else if (StringUtils.isBlank(centerGroup.getLevelId4())) {
                key = "3-" + centerGroup.getLevelId1() + centerGroup.getLevelId2() + centerGroup.getLevelId3();
            }
            else {
                key = "4-" + centerGroup.getLevelId1() + centerGroup.getLevelId2()
                        + centerGroup.getLevelId3()+centerGroup.getLevelId4();
            }
            // The first row seen for a key becomes the node; any later duplicate only contributes
            // its relation id.
            centerGroupVO = groupMap.get(key);
            if(centerGroupVO != null){
                centerGroupVO.addMergeRelationId(centerGroup.getRelationId());
            } else{
                groupMap.put(key, centerGroup);
            }
        }
        Iterator<Map.Entry<String, QingCenterGroupVO>> groupIterator = groupMap.entrySet().iterator();
        while (groupIterator.hasNext()) {
            Map.Entry<String, QingCenterGroupVO> entry = groupIterator.next();
            String parentKey = null;
            String groupKey = entry.getKey();
            QingCenterGroupVO groupValue = entry.getValue();
            if (groupKey.startsWith("1-")) {
                centerGroupVOs.add(entry.getValue());
            }
            else if (groupKey.startsWith("2-")) {
                parentKey = "1-" + groupValue.getLevelId1();
            }
            else if (groupKey.startsWith("3-")) {
                parentKey = "2-" + groupValue.getLevelId1() + groupValue.getLevelId2();
            }
            else if (groupKey.startsWith("4-")) {
                parentKey = "3-" + groupValue.getLevelId1() + groupValue.getLevelId2()
                        + groupValue.getLevelId3();
            }
            // parentKey stays null only for root keys, so only deeper nodes look up a parent in
            // the map.
            if (StringUtils.isNotEmpty(parentKey)) {
                groupMap.get(parentKey).addChildren(groupValue);
            }
        }
        return centerGroupVOs;

    }
    
    /**
     * Saves inside a transaction and logs a NEW entry only after the transaction ends without an
     * exception, so a rolled-back save leaves no log entry.
     */
    public QingCenterGroupVO saveCenterGroup(QingCenterGroupVO centerVO, String addType) throws AbstractQingIntegratedException, AnalysisCenterException{
    	QingCenterGroupVO centerGroupVO = null;
    	try{
			tx.beginRequired();
			centerGroupVO = getAnalysisCenterDAO().saveCenterGroup(centerVO,addType,qingContext.getUserId());
		}catch (ACFolderNameDuplicateException ex) {
			tx.markRollback();
			throw ex;
		}catch (AbstractQingIntegratedException e) {
			tx.markRollback();
			throw e;
		}catch (SQLException e) {
			tx.markRollback();
			throw new AnalysisCenterException(e);
		}finally {
			tx.end();
		}
    	//添加oplog
    	addPubDirOpLog(centerGroupVO, OpLogActionType.NEW, null);
    	
    	return centerGroupVO;
    }
    
    //此oplog适用于分析中心目录、分析中心子目录、专题发布目录、专题发布子目录
    private void addPubDirOpLog(QingCenterGroupVO centerGroupVO, OpLogActionType opLogActionType, String newName){
    	List<String> dirNames = new ArrayList<String>(4);
    	PublishOpLog qingAnalysisCenter = PublishOpLog.DATA_ANALYSIS_CENTER;
    	synchronized (qingAnalysisCenter) {
    		qingAnalysisCenter.setLogScene(PublishOpLogScene.PUBLISH_MANAGE_DIR);
    		qingAnalysisCenter.setParamsDesc(PublishOpLogParam.SINGLE_PARAM);
    	
    		if(StringUtils.isNotBlank(centerGroupVO.getLevelName1())){
    			dirNames.add(centerGroupVO.getLevelName1());
    		}
    		if(StringUtils.isNotBlank(centerGroupVO.getLevelName2())){
    			dirNames.add(centerGroupVO.getLevelName2());
    		}
    		if(StringUtils.isNotBlank(centerGroupVO.getLevelName3())){
    			dirNames.add(centerGroupVO.getLevelName3());
    		}
    		if(StringUtils.isNotBlank(centerGroupVO.getLevelName4())){
    			dirNames.add(centerGroupVO.getLevelName4());
    		}
    	
    		//只有单个参数
    		List<String> params = new ArrayList<String>(2);
    		params.add(StringUtils.join(dirNames, '-'));
    		//对于修改目录名操作，有两个参数
    		if(OpLogActionType.EDIT.equals(opLogActionType)){
    			qingAnalysisCenter.setParamsDesc(PublishOpLogParam.RENAME_PARAM);
    			// This changes dirNames after the first parameter was already joined, so params[0]
    			// keeps the old path.
    			dirNames.set(dirNames.size() - 1, newName);
    			params.add(StringUtils.join(dirNames, '-'));
    		}
    		OpLogUtil.addLog(new OpLogBO(opLogActionType, qingAnalysisCenter, params));
    	}
    }
    
    @Override
    public void addPublishOpLog(OpLogActionType opLogActionType, List<String> params, PublishOpLogParam opLogParam){
    	try{
            PublishOpLog qingAnalysisCenterDir = PublishOpLog.QING_ANALYSIS_CENTER_DIR;
            synchronized (qingAnalysisCenterDir) {
                qingAnalysisCenterDir.setLogScene(PublishOpLogScene.PUBLISH_LOG);
                qingAnalysisCenterDir.setParamsDesc(opLogParam);
                OpLogUtil.addLog(new OpLogBO(opLogActionType, qingAnalysisCenterDir, params));
            }
    	}catch(Exception ex){
    	}
    }
    
    @Override
    public void addPublishOpLogWithPath(OpLogActionType opLogActionType, List<String> params, PublishOpLogParam opLogParam){
    	try{
            PublishOpLog qingAnalysisCenterDir = PublishOpLog.DATA_ANALYSIS_CENTER;
            synchronized (qingAnalysisCenterDir) {
                qingAnalysisCenterDir.setLogScene(PublishOpLogScene.PUBLISH_LOG);
                qingAnalysisCenterDir.setParamsDesc(opLogParam);
                OpLogUtil.addLog(new OpLogBO(opLogActionType, qingAnalysisCenterDir, params));
            }
    	}catch(Exception ex){
    	}
    }
    
    @Override
	public PublishVO getPublishVO(String fid) throws AbstractQingIntegratedException, SQLException {
		// Scopes the lookup to the current user, so an fid owned by another user is looked up with
		// this user's id.
		return getAnalysisCenterDAO().loadPublishInfo(qingContext.getUserId(),fid);
    }
    
    /**
     * Returns the new center id from the DAO result, or "" when the DAO returns null. Every group
     * the rename touched has its stored references rewritten inside the same transaction, and one
     * EDIT log entry is written after the transaction ends.
     */
    public String updateCenterGroup(QingCenterGroupVO centerVO, Integer iLevel)
			throws AnalysisCenterException, AbstractQingIntegratedException {
		List<QingCenterGroupVO> updateGroupList = new ArrayList<QingCenterGroupVO>(4);
		String newMenuID = "";
		try {
			tx.beginRequired();
			Map<String, Object> updateGroupMap = getAnalysisCenterDAO().updateCenterGroup(centerVO,iLevel);
			if(updateGroupMap != null){
				newMenuID = (String) updateGroupMap.get("newCenterID");
				// The DAO result map is read by key: "newCenterID" holds the returned id and
				// "updateGroups" holds the groups affected by the rename.
				updateGroupList = (List<QingCenterGroupVO>) updateGroupMap.get("updateGroups");
				for (QingCenterGroupVO centerGroupVO : updateGroupList) {
					//不开事物
					updateRefToId(centerGroupVO, centerGroupVO.getRelationId());
				}
			}
		} catch (ACFolderNameDuplicateException ex) {
			tx.markRollback();
			throw ex;
		} catch (AbstractQingIntegratedException e) {
			tx.markRollback();
			throw e;
		} catch (SQLException e) {
			tx.markRollback();
			throw new AnalysisCenterException(e);
		} finally {
			tx.end();
		}

		//添加oplog
        if(updateGroupList.size() > 0){
        	// The log describes only the last affected group, paired with the name the caller
        	// asked for.
        	QingCenterGroupVO centerGroupVO = updateGroupList.get(updateGroupList.size() - 1);
			addPubDirOpLog(centerGroupVO, OpLogActionType.EDIT, centerVO.getName());
        }
        
		return newMenuID;
	}
	
	/**
	 * Loads the current user's subject-type publish records under the given path, then rewrites
	 * three persisted forms of each record's path to its publish id. The forms are "level1/name",
	 * the same string prefixed with the user namespace, and the JSON of a QingCenterPathModel that
	 * holds all four level names. A SQLException is only logged, so updateCenterGroup goes on with
	 * the remaining groups.
	 */
	private void updateRefToId(QingCenterGroupVO qingCenterGroupVO, String path) throws AbstractQingIntegratedException{
		try {
			int type = 1;
			String publishSourceType = PublishSourceEnum.subject.toString();
			String userId = qingContext.getUserId();
			List<PublishPO> publishPOs = getPublishInfoDao().loadPublishInfo(type, path, userId, publishSourceType);
			for(int i=0;i<publishPOs.size();i++){
				PublishPO publishInfo = publishPOs.get(i);
				String publishId = publishInfo.getId();

				// Only the first level name goes into the plain and namespaced forms, while the
				// JSON form carries all four levels.
				String fullPath = qingCenterGroupVO.getLevelName1()+"/"+publishInfo.getName();
				String fullPathWithNameSpace = NameSpace.user.toPersistance()+"/"+fullPath;
				QingCenterPathModel qingCenterPathModel = new QingCenterPathModel();
				qingCenterPathModel.setNameSpace(NameSpace.user.toPersistance());
				qingCenterPathModel.setCenterName1(qingCenterGroupVO.getLevelName1());
				qingCenterPathModel.setCenterName2(qingCenterGroupVO.getLevelName2());
				qingCenterPathModel.setCenterName3(qingCenterGroupVO.getLevelName3());
				qingCenterPathModel.setCenterName4(qingCenterGroupVO.getLevelName4());
				qingCenterPathModel.setName(publishInfo.getName());
				
				ISwitchPathAndIdHandler switchPathAndIdHandler = getSwitchPathAndIdHandler();
				switchPathAndIdHandler.replacePersistentPathToId(fullPath, publishId, userId);
				switchPathAndIdHandler.replacePersistentPathToId(fullPathWithNameSpace, publishId, userId);
				switchPathAndIdHandler.replacePersistentPathToId(JsonUtil.encodeToString(qingCenterPathModel), publishId, userId);
			}
		} catch (SQLException e) {
			LogUtil.error("update ref error");
		}
		

	}
	
	/**
	 * Checks that the folders hold no publish records before opening the transaction, and refuses
	 * with ACFolderNotEmptyException otherwise. The list must hold at least one id, because the
	 * first entry is read for the log text. Only that first folder's path text is logged, as a
	 * DELETE entry after the transaction ends.
	 */
	public void deleteCenterGroup(List<String> deleteDirRelationIdList) throws AbstractQingIntegratedException, AnalysisCenterException{
		boolean hasPublishInfo = false;
		try {
			hasPublishInfo = getPublishInfoDao().hasPublishInfo(qingContext.getUserId(), 1, deleteDirRelationIdList);
			if(hasPublishInfo){//文件夹非空
				throw new ACFolderNotEmptyException();
			}
		} catch (SQLException e) {
			throw new AnalysisCenterException(e);
		}
		
		String group;
		try{
			tx.beginRequired();
			
			//数据库若已经删除了，无法根据relationId查到Path，操作日志若需要显示Path的req就无法达到。
			group = getAnalysisCenterDAO().findPublishNameByPath(deleteDirRelationIdList.get(0));
			getAnalysisCenterDAO().deleteCenterGroup(deleteDirRelationIdList);
		}catch (AbstractQingIntegratedException e) {
			tx.markRollback();
			throw e;
		} catch (SQLException e) {
			tx.markRollback();
			throw new AnalysisCenterException(e);
		}finally{
			tx.end();
		}
		
		List<String> params = new ArrayList<String>(1);
		params.add(group);//暂时拼的存pathTexts
		PublishOpLog dataAnalysisCenter = PublishOpLog.DATA_ANALYSIS_CENTER;
		synchronized (dataAnalysisCenter) {
			dataAnalysisCenter.setLogScene(PublishOpLogScene.PUBLISH_MANAGE_DIR);
			dataAnalysisCenter.setParamsDesc(PublishOpLogParam.SINGLE_PARAM);
		
			OpLogUtil.addLog(new OpLogBO(OpLogActionType.DELETE, dataAnalysisCenter, params));
		}
	}
	
	/**
	 * Picks the preset or normal DAO query, looks up the path text once for pathId and stamps it
	 * on every record, then fills permission info. PublishException and SQLException are both
	 * wrapped in AnalysisCenterException.
	 */
	public List<PublishVO> loadPublishInfos(String pathId, boolean isPreset) throws AbstractQingIntegratedException, AnalysisCenterException {
		try{
			List<PublishVO> publishInfos = new ArrayList<PublishVO>();
			if(isPreset){
				publishInfos = getAnalysisCenterDAO().loadPresetPublishInfos(pathId);
			}else{
				publishInfos = getAnalysisCenterDAO().loadPublishInfos(pathId);
			}
			String pathText = getAnalysisCenterDAO().findPublishNameByPath(pathId);
			int len = publishInfos.size();
			for(int i=0;i<len;i++){
				publishInfos.get(i).setPathText(pathText);
			}
			setPublishPermissionInfo(publishInfos, false);
			return publishInfos;
		}catch (PublishException e) {
			throw new AnalysisCenterException(e);
		} catch (SQLException e) {
			throw new AnalysisCenterException(e);
		}
		
	}
	
	/**
	 * 提供层级文件夹方式展示时的所有发布信息
	 * @param isPresetPublish
	 * @return
	 * @throws AbstractQingIntegratedException
	 * @throws AnalysisCenterException
	 */
	public List<PublishVO> loadAllPublishInfos(boolean isPresetPublish) throws AbstractQingIntegratedException, AnalysisCenterException {
		try{
			List<PublishVO> publishInfosTotal = new ArrayList<PublishVO>(10);
			String userId = qingContext.getUserId();
			// Preset records are loaded under the preset user's id rather than the current user's.
			if(isPresetPublish){
				userId = IntegratedHelper.getPresetUserId();
				List<PublishVO> publishInfosPresent = getAnalysisCenterDAO().loadAllPresetPublishInfos(userId);
				publishInfosTotal.addAll(publishInfosPresent);
			}else{
				List<PublishVO> publishInfos = getAnalysisCenterDAO().loadAllPublishInfos(userId);
				publishInfosTotal.addAll(publishInfos);
			}
			int len = publishInfosTotal.size();
			// Path text is fetched per record because records here can sit in different folders,
			// so this costs one DAO call per record.
			for(int i=0;i<len;i++){
				String pathText = getAnalysisCenterDAO().findPublishNameByPath(publishInfosTotal.get(i).getPath());
				publishInfosTotal.get(i).setPathText(pathText);
			}
			setPublishPermissionInfo(publishInfosTotal, false);
			return publishInfosTotal;
		}catch (PublishException e) {
			throw new AnalysisCenterException(e);
		} catch (SQLException e) {
			throw new AnalysisCenterException(e);
		}
		
	}
	
	/**
	 * 提供层级文件夹方式所有文件夹下发布信息的分页展示
	 * @param isPresetPublish
	 * @param pathId
	 * @param targetPage
	 * @param pageSize
	 * @param searchText
	 * @param currentType
	 * @param sortField
	 * @param sortOrder
	 * @return
	 * @throws AbstractQingIntegratedException
	 * @throws AnalysisCenterException
	 */
	public Map<String, Object> loadAllPublishInfosByPagination(boolean isPresetPublish, String pathId,
			Integer targetPage, Integer pageSize, String searchText, String currentType, String sortField,
			String sortOrder) throws AbstractQingIntegratedException, AnalysisCenterException {
		String userId = qingContext.getUserId();
		String presetUserId = IntegratedHelper.getPresetUserId();
		List<PublishVO> publishInfosTotal = new ArrayList<PublishVO>(10);
		Integer totalRow = null;
		try {
			if (isPresetPublish) {
				// Preset counts and pages are queried under the preset user id; both branches take
				// the same path, search and type filters.
				totalRow = getAnalysisCenterDAO().loadAllPresetPublishInfosByPaginationCount(presetUserId, pathId, searchText, currentType);
			} else {
				totalRow = getAnalysisCenterDAO().loadAllPublishInfosByPaginationCount(userId, pathId, searchText,currentType);
			}
		} catch (SQLException e) {
			throw new AnalysisCenterException(e);
		}
		// 分页
		PaginationRequestData paginationData = PaginationUtil.getCorrectRequestData(totalRow, targetPage, pageSize);
		try {
			if (isPresetPublish) {
				List<PublishVO> publishInfosPresent = getAnalysisCenterDAO().loadAllPresetPublishInfosByPagination(
						presetUserId, pathId, paginationData.getPageSize(), paginationData.getOffSet(), searchText,
						currentType, sortField, sortOrder);
				publishInfosTotal.addAll(publishInfosPresent);
			} else {
				
				List<PublishVO> publishInfos = getAnalysisCenterDAO().loadAllPublishInfosByPagination(userId, pathId,
						paginationData.getPageSize(), paginationData.getOffSet(), searchText, currentType, sortField,
						sortOrder);
				publishInfosTotal.addAll(publishInfos);
			}
			int len = publishInfosTotal.size();
			for (int i = 0; i < len; i++) {
				String pathText = getAnalysisCenterDAO().findPublishNameByPath(publishInfosTotal.get(i).getPath());
				publishInfosTotal.get(i).setPathText(pathText);
			}
			setPublishPermissionInfo(publishInfosTotal, false);
			Map<String, Object> map = new HashMap<String, Object>(4);
			map.put("infos", publishInfosTotal);
			map.put("totalRow", paginationData.getTotalRow());
			map.put("targetPage", paginationData.getTargetPage());
			map.put("pageSize", paginationData.getPageSize());
			return map;
		} catch (PublishException e) {
			throw new AnalysisCenterException(e);
		} catch (SQLException e) {
			throw new AnalysisCenterException(e);
		}
	}
	
	/**
	 * 提供层级文件夹方式所有路径下发布信息个数
	 * @param isPresetPublish
	 * @return
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public Map<String,Integer> getHitNumberOfAllPath(boolean isPresetPublish, String searchText, String currentType)
			throws AbstractQingIntegratedException, SQLException {
		// The counts are keyed by whatever path key the DAO returns; only the user id changes
		// between preset and normal mode.
		String userId = isPresetPublish?IntegratedHelper.getPresetUserId():qingContext.getUserId();
		Map<String, Integer> centerCount = getAnalysisCenterDAO().getHitNumberOfAllPath(userId, searchText,currentType);
		return centerCount;
	}
	
	/**
	 * Works on the given userId, not the current user, in its own transaction, with the same
	 * rollback and wrapping as the other writes.
	 */
	public void deleteEmptyCenterGroupByUserId(String userId) throws AbstractQingIntegratedException, AnalysisCenterException {
		try {
			tx.beginRequired();
			getAnalysisCenterDAO().deleteEmptyCenterGroupByUserId(userId);
		} catch (AbstractQingIntegratedException e) {
			tx.markRollback();
			throw e;
		} catch (SQLException e) {
			tx.markRollback();
			throw new AnalysisCenterException(e);
		} finally {
			tx.end();
		}
	}

	@Override
	protected void verifyPublishInfoWhenUpdate(PublishPO publishPO,
			 String bizTag) throws PublishException,
			AbstractQingIntegratedException, SQLException {
		// An update passes only when no record shares the same source name, and either no record
		// has the same target type, name and path for this user or that record is the one being
		// updated. If record p1 is renamed and the lookup returns p1, it passes; if the lookup
		// returns p2, it throws PublishSameSourceNameDuplicateException.
		boolean isSameSourceNameExist =  getPublishInfoDao().checkSameSourceNameExist(publishPO, bizTag,false);
		if (!isSameSourceNameExist) {
			
			String fId = getPublishInfoDao().loadPublishId(publishPO.getPublishTargetType(),publishPO.getName(),publishPO.getPath(),qingContext.getUserId());
			if(fId == null || publishPO.getId().equals(fId)){
				return ;
			}
		}
		throw new PublishSameSourceNameDuplicateException();
	}

	//获取该目录下发布列表
	public Map<String, Object> loadPublishInfosByPath(List<String> pathIds, String searchText, String filterType, Integer targetPage,
			Integer pageSize) throws SQLException, AbstractQingIntegratedException, PublishException {
		List<PublishVO> publishVOS = null;
		Map<String,Object> map = new HashMap<String, Object>();
		if(targetPage != null && pageSize != null){
			Integer publishCardCount = getAnalysisCenterDAO().getPublishInfosCountByPath(pathIds, searchText, filterType);
			PaginationRequestData requestData = PaginationUtil.getCorrectRequestData(publishCardCount,targetPage,pageSize);
			if(requestData.getTotalRow()>0){
				// The offset is worked out here from the corrected values: page 3 with size 20
				// skips 40 rows.
				int offset = (requestData.getTargetPage() - 1)* requestData.getPageSize();
				publishVOS = getAnalysisCenterDAO().loadPublishInfosByPath(pathIds,searchText,filterType,offset, requestData.getPageSize());
				setPublishPermissionInfo(publishVOS, false);
			}
			map.put("totalRow",requestData.getTotalRow());
			map.put("currentPage",requestData.getTargetPage());
			map.put("pageSize",requestData.getPageSize());
		}else {
			publishVOS = getAnalysisCenterDAO().loadPublishInfosByPath(pathIds,searchText,filterType,null,null);
		}
		map.put("data", publishVOS);
		return map;
	}
	
	//统计发布表group by path数量
	public Map<String,Integer> getPublishCountAggPath(String searchText, String filterType)
			throws AbstractQingIntegratedException, SQLException {
		// No user id is passed to the DAO here, unlike getHitNumberOfAllPath; the counts are keyed
		// by path as the DAO returns them.
		Map<String, Integer> centerCount = getAnalysisCenterDAO().getPublishCountAggPath(searchText, filterType);
		return centerCount;
		
	}
	
}
