/*
 * Loads publish records through lazily created DAOs and decides whether the current user may view
 * them or act on them. Viewing checks all run through checkPublishRight. It tests the creator and
 * preset-admin cases first, then the stored permission rows, and returns a two-flag map that the
 * runtime and edit loaders and both boolean checkers read. Permission rows for view objects are
 * read in bulk, filtered against the user and role ids that are still valid, and written back as
 * value/text pairs. Operation limits are negative bit masks gathered from the publish, its parents
 * and an optional dashboard publish; they are OR-merged per type and then tested against one
 * requested operation code.
 */
package com.dornemex.bos.qing.publish.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.exception.IntegratedRuntimeException;
import com.dornemex.bos.qing.publish.dao.PublishInfoDao;
import com.dornemex.bos.qing.publish.dao.PublishOperPermissionsDao;
import com.dornemex.bos.qing.publish.dao.PublishPermissionDao;
import com.dornemex.bos.qing.publish.exception.PublishException;
import com.dornemex.bos.qing.publish.exception.PublishNoOperAuthException;
import com.dornemex.bos.qing.publish.exception.PublishNoPermissionException;
import com.dornemex.bos.qing.publish.exception.PublishNotFoundException;
import com.dornemex.bos.qing.publish.exception.PublishSourcePublishNotExistException;
import com.dornemex.bos.qing.publish.exception.PublsihExtreportNoPresetPermissionException;
import com.dornemex.bos.qing.publish.model.OperCodeEnum;
import com.dornemex.bos.qing.publish.model.OperTypeEnum;
import com.dornemex.bos.qing.publish.model.PermissionInfo;
import com.dornemex.bos.qing.publish.model.PublishOperPermissionsPO;
import com.dornemex.bos.qing.publish.model.PublishPO;
import com.dornemex.bos.qing.publish.model.PublishSourceEnum;
import com.dornemex.bos.qing.publish.model.PublishVO;
import com.dornemex.bos.qing.publish.model.ValueTextPair;
import com.dornemex.bos.qing.publish.util.PublishUtil;
import com.dornemex.bos.qing.util.CollectionUtils;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * 获取公共的发布信息
 */
public class CommonPublishDomain {
    /**
     * Map keys shared by the runtime and edit info maps built below; public so callers can read
     * values back with the same constants.
     */
    public static final String SCHEMAID = "schemaId";
    public static final String SCHEMATYPE = "schemaType";
    /**
     * Key for the source type; its value is stored as the enum constant's name.
     */
    private static final String PUBLISH_SOURCE_TYPE = "publishSourceType";

    /**
     * Shared with subclasses and passed on to PublishSourceDomainFactory when a source-specific
     * domain or source type is needed.
     */
    protected ITransactionManagement tx;
    protected IDBExcuter dbExcuter;
    protected QingContext qingContext;

    /**
     * Null until the matching getter first builds it from dbExcuter, so code should reach the DAOs
     * through the getters rather than the fields.
     */
    private PublishInfoDao publishInfoDao;
    private PublishPermissionDao publishPermissionDao;
    private PublishOperPermissionsDao publishOperPermissionsDao;

    /**
     * Only stores the collaborators; no DAO is created and no database work happens until a method
     * needs it.
     */
    public CommonPublishDomain(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter) {
        this.qingContext = qingContext;
        this.dbExcuter = dbExcuter;
        this.tx = tx;
    }

    /**
     * Builds the DAO on the first call and returns the same instance afterwards, so every read in
     * this object goes through one dbExcuter.
     */
    protected PublishInfoDao getPublishInfoDao() {
        if (publishInfoDao == null) {
            publishInfoDao = new PublishInfoDao(dbExcuter);
        }
        return publishInfoDao;
    }

    /**
     * Same lazy pattern as the publish info DAO; used for view-permission rows.
     */
    protected PublishPermissionDao getPublishPermissionDao() {
        if (publishPermissionDao == null) {
            publishPermissionDao = new PublishPermissionDao(dbExcuter);
        }
        return publishPermissionDao;
    }

    /**
     * Same lazy pattern; used for negative operation-permission rows.
     */
    protected PublishOperPermissionsDao getPublishOperPermissionsDao() {
        if (publishOperPermissionsDao == null) {
            publishOperPermissionsDao = new PublishOperPermissionsDao(dbExcuter);
        }
        return publishOperPermissionsDao;
    }

    /**
     * 校验当前用户对分享的查看权限
     * 权限类型：0 用户，1 角色，2 匿名，3 所有普通用户
     * @param publishInfo
     * @return 包含hasRight和isAnonymous的结果
     */
    private Map<String,Boolean> checkPublishRight(PublishPO publishInfo) throws SQLException, AbstractQingIntegratedException {
        // The map always ends up with exactly two keys, hasRight and isAnonymous, so callers can
        // unbox either without a null check.
        Map<String,Boolean> checkRtnMap = new HashMap<String,Boolean>(2);
        boolean isAnonymous = false, hasRight = false;
        String userId = qingContext.getUserId();
        // Branches are tried in order: the creator, then a preset non-extreport publish viewed by
        // a Qing admin, then a preset extreport publish viewed by someone with the extreport
        // preset manage permission, and only after that the stored rows. In the creator branch
        // access depends on isNormalUser alone, and the permission rows are never read.
        if (userId.equals(publishInfo.getCreatorId()))
            hasRight = IntegratedHelper.isNormalUser(userId);
        else if (publishInfo.isPreset() && IntegratedHelper.isCurrentUserInQingAdminRole() && PublishSourceEnum.extreport != publishInfo.getPublishSourceType())
            hasRight = true;
		else if (publishInfo.isPreset() && IntegratedHelper.checkExtReportPresetManagePermission(qingContext) && PublishSourceEnum.extreport == publishInfo.getPublishSourceType())
            hasRight = true;
        else {
            // Rows are scanned in the order the DAO returns them, and the first row that decides
            // access ends the scan.
            List<PermissionInfo> permissionInfos = getPublishPermissionDao().loadPublishPermissionInfo(publishInfo.getId());

            // Role ids are fetched once before the loop and used only for the type 1 comparison.
            Set<String> userRoles = IntegratedHelper.getUserRoleIds(userId);
            for (PermissionInfo permissionInfo : permissionInfos) {
				// An anonymous row grants access whoever the user is and marks the view anonymous.
				// isAnonymous is true only if this row is reached before any other deciding row.
				// Example: rows [type 3, type 2] for a logged-in user give hasRight true and
				// isAnonymous false.
				if (permissionInfo.getType() == 2){
					isAnonymous = true;
					hasRight = true;
					break;
				}
				// A direct user row follows the creator rule: access depends on isNormalUser, and
				// the loop stops even when that returns false, so later role or all-user rows are
				// not tried.
				if (permissionInfo.getType() == 0 && permissionInfo.getViewerId().equals(userId)){
					hasRight = IntegratedHelper.isNormalUser(userId);
					break;
				}
				// Type 3 admits any user whose id is non-null and not "-1"; type 1 admits members
				// of the listed role.
				if (((permissionInfo.getType() == 3) && (userId != null && !"-1".equals(userId)))
						|| (permissionInfo.getType() == 0 && permissionInfo.getViewerId().equals(userId))
						|| (permissionInfo.getType() == 1 && userRoles.contains(permissionInfo.getViewerId()))) {

					hasRight = true;
					break;
				}
            }
        }
        // When no branch or row decided access, both flags keep their initial false.
        checkRtnMap.put("hasRight", hasRight);
        checkRtnMap.put("isAnonymous", isAnonymous);
        return checkRtnMap;
    }
    /**
     * 载入分享信息
     * @param publishId 分享ID
     * @return 分享信息VO，若无则返回null
     * @throws AbstractQingIntegratedException
     * @throws SQLException
     */
    public PublishPO loadPublishInfo(String publishId) throws AbstractQingIntegratedException, SQLException {
        return getPublishInfoDao().getPublishInfoByInfoId(publishId);
    }

    public List<PublishPO> loadPublishInfos(List<String> publishIds) throws AbstractQingIntegratedException, SQLException {
           // Batch form of loadPublishInfo; the DAO's second argument is passed as null.
           return getPublishInfoDao().getPublishInfoByInfoIds(publishIds, null);
    }
    /**
     * 检查传入的分享信息是否存在
     * @param infoID
     * @throws AbstractQingIntegratedException
     * @throws SQLException
     * @throws PublishNotFoundException
     */
    public PublishPO checkPublishExist(String infoID) throws AbstractQingIntegratedException, SQLException,
            PublishNotFoundException {
        PublishPO publishPO = getPublishInfoDao().getPublishInfoByInfoId(infoID);
        // Unlike loadPublishInfo, a missing record raises PublishNotFoundException, so callers
        // always receive a non-null PO.
        if (publishPO == null) {
            throw new PublishNotFoundException();
        }

        return publishPO;
    }

    /**
     * 获取运行时所必须的发布信息，不携带完整的预览信息
     * @param publishId
     * @return
     * @throws AbstractQingIntegratedException
     * @throws PublishException
     * @throws PublishNotFoundException
     */
    final public Map<String, String> getRuntimePublishInfo(String publishId, boolean isCheckPermission)
            throws AbstractQingIntegratedException, PublishException {
        // SQL failures from the load or from the permission check are wrapped in PublishException.
        // Permission denials propagate as checkRightAndReturnIsAnonymous throws them.
        try {
            Map<String, String> result = new HashMap<String, String>();
            PublishPO publishPO = loadPublishInfo(publishId);
            if (publishPO == null) {
                throw new PublishNotFoundException();
            }

            // Defaults to true when the check is skipped, so callers passing
            // isCheckPermission=false see the publish reported as anonymous view.
            boolean isAnonymousView = true;
            if (isCheckPermission) {
                isAnonymousView = checkRightAndReturnIsAnonymous(publishPO);
            }

            // Every value is a string; booleans and the target type go through concatenation, and
            // if getTagId returns null the stored text is "null".
            result.put(SCHEMAID, publishPO.getSchemaId());
            result.put("publishName", publishPO.getName());
            result.put("isAnonymousView", "" + isAnonymousView);
            result.put(PUBLISH_SOURCE_TYPE, publishPO.getPublishSourceType().name());
            result.put("publishTargetType", publishPO.getPublishTargetType() + "");
            result.put("haveToCarryData", publishPO.isCarryData() + "");
            result.put("isPreset", "" + publishPO.isPreset());
            result.put("tagId", ""+publishPO.getTagId());

            return result;

        } catch (SQLException ex) {
            throw new PublishException(ex);
        }

    }

    /**
     * 载入编辑管理分享所必须的分享数据，仅分享的创建者可访问
     * 抛出异常标准参考公共验证方法
     * @param publishId
     * @return
     * @throws AbstractQingIntegratedException
     * @throws PublishException
     */
    final public Map<String, String> getPublishInfoForEditSchema(String publishId) throws AbstractQingIntegratedException, PublishException {
        // SQLException is wrapped the same way as in the runtime loader.
        try {
            Map<String, String> result = new HashMap<String, String>();
            PublishPO publishPO = loadPublishInfo(publishId);
            if (publishPO == null) {
                throw new PublishNotFoundException();
            }

            //编辑分享必备逻辑
            if (!qingContext.getUserId().equals(publishPO.getCreatorId())) {
            	throw new PublishNotFoundException();
            }

            //设置用户系列信息
            boolean isAnonymousView = checkRightAndReturnIsAnonymous(publishPO);
            // The permission check above still runs for the creator, so a creator who is not a
            // normal user fails here. Unlike the runtime map, publishName and tagId are not added.
            result.put(SCHEMAID, publishPO.getSchemaId());
            result.put("isAnonymousView", "" + isAnonymousView);
            result.put(PUBLISH_SOURCE_TYPE, publishPO.getPublishSourceType().name());
            result.put("publishTargetType", publishPO.getPublishTargetType() + "");
            result.put("haveToCarryData", publishPO.isCarryData() + "");
            result.put("isPreset", "" + publishPO.isPreset());

            // The factory picks a domain for the publish's source type, and that domain writes its
            // own schema entries into this same map before it is returned.
            IPublishSourceDomain publishSourceDomain = PublishSourceDomainFactory.createPublishSourceDomain(qingContext, dbExcuter, tx, publishPO.getPublishSourceType());
            publishSourceDomain.addPublicSchemaInfo(result);
            return result;

        } catch (SQLException ex) {
            throw new PublishException(ex);
        }
    }

    /**
     * 检查权限
     * 返回是否为匿名访问，若无权限，抛出异常标准规约请参考公共验证方法
     * @param publishInfo
     * @return
     * @throws SQLException
     * @throws AbstractQingIntegratedException
     * @throws PublishNoPermissionException
     */
    final public boolean checkRightAndReturnIsAnonymous(PublishPO publishInfo) throws SQLException, AbstractQingIntegratedException, PublishNoPermissionException {
        // A denial throws instead of returning false. Preset extreport publishes raise
        // PublsihExtreportNoPresetPermissionException; all others raise
        // PublishNoPermissionException carrying the creator's user name.
        Map<String,Boolean> checkRtnMap = checkPublishRight(publishInfo);
        if (!checkRtnMap.get("hasRight")){
            String userName = IntegratedHelper.getUserName(publishInfo.getCreatorId());
            if(publishInfo.isPreset() && PublishSourceEnum.extreport == publishInfo.getPublishSourceType()){
                throw new PublsihExtreportNoPresetPermissionException();
            }else{
            	throw new PublishNoPermissionException(userName);
            }
        }
        // Reached only when hasRight is true; returns whether an anonymous row granted the access.
        return checkRtnMap.get("isAnonymous");
    }

    public final boolean checkPublishAuthRight(PublishPO publishInfo) throws SQLException, AbstractQingIntegratedException {
        // Variant that does not throw: returns hasRight and drops the anonymous flag.
        Map<String, Boolean> checkRtnMap = checkPublishRight(publishInfo);
        return checkRtnMap.get("hasRight");
    }

    /**
     * 检查是否可发布自定义多维，排除掉不仅可以发布自定义多维外是否可以编辑自定义多维，如果该模型id不存在自定义多维，也为false
     * @param reportId 模型id
     */
	public final boolean checkExtReportPublishAuthRight(String reportId) throws AbstractQingIntegratedException, SQLException {
		// The checks run in four stages that each overwrite hasRight; the first stage whose data
		// check and user check both pass returns true.
		boolean hasRight = false;
		String userId = qingContext.getUserId();
		//判断当前用户是否已经发布该自定义多维
		hasRight = existPublishInfo(userId, PublishSourceEnum.extreport, reportId);
		if(hasRight && IntegratedHelper.isNormalUser(userId))
			return hasRight;

		//判断是否存在已经发布的预置自定义多维
		hasRight = existPublishInfo(IntegratedHelper.getPresetUserId(), PublishSourceEnum.extreport, reportId);
		if(hasRight && IntegratedHelper.isCurrentUserInQingAdminRole())
			return hasRight;
		
		//判断是否有全部可见的权限
		List<String> noLimitPerm = new ArrayList<String>(2);
		// Stage 3: some publish of the report carries a type 2 or 3 row (anonymous or all normal
		// users) with no viewer filter (null); it still applies only to normal users.
		noLimitPerm.add(String.valueOf(2));
		noLimitPerm.add(String.valueOf(3));
		hasRight = getPublishInfoDao().checkPublishPerm(PublishSourceEnum.extreport, reportId, noLimitPerm, null);
		if(hasRight && IntegratedHelper.isNormalUser(userId))
			return hasRight;
		
		// Stage 4: user rows (0) or role rows (1) whose viewer id is the current user or one of
		// their roles.
		List<String> userAndRolePerm = new ArrayList<String>(2);
		userAndRolePerm.add(String.valueOf(0));
		userAndRolePerm.add(String.valueOf(1));
		List<String> viewerIds = new ArrayList<String>();
		viewerIds.add(userId);
		// Example: user u1 in roles r1 and r2 gives viewerIds [u1, r1, r2].
		viewerIds.addAll(IntegratedHelper.getUserRoleIds(userId));
		//判断是否有可见权限
		hasRight = getPublishInfoDao().checkPublishPerm(PublishSourceEnum.extreport, reportId, userAndRolePerm, viewerIds);
		if(hasRight && IntegratedHelper.isNormalUser(userId))
			return hasRight;
		
		// Falling through means no stage passed both its data check and its user check.
		return false;
	}

	/**
	 * 根据自定义多维的权限载入有权限且已经发布的预置或普通模型
	 * @param isPreset 是否预置
	 */
	public List<PublishPO> loadPublishedAndAuthedExtReportPublishInfos(Boolean isPreset) throws AbstractQingIntegratedException, SQLException {
		// The creator set holds the current user by default. With isPreset and the extreport
		// preset manage permission, that id is swapped for the preset user id before the DAO
		// query.
		String currentUserId = qingContext.getUserId();
		Set<String> creatorIds = new HashSet<String>(2);
		creatorIds.add(currentUserId);
		// isPreset is a Boolean that gets unboxed here, so a null argument would throw
		// NullPointerException.
		if(isPreset && IntegratedHelper.checkExtReportPresetManagePermission(qingContext)){
			creatorIds.remove(currentUserId);
			creatorIds.add(IntegratedHelper.getPresetUserId());
			
		}
			
		Set<String> userRoles = IntegratedHelper.getUserRoleIds(currentUserId);
		return getPublishInfoDao().loadTagIdPublishIdMapsBySourceTypeAndAuth(PublishSourceEnum.extreport, currentUserId, userRoles, creatorIds, isPreset);
	}

    /**
     * This loader and the next pass tagId and userId unchanged to the DAO methods of the same
     * names.
     */
    public List<PublishPO> loadPublishInfos(String tagId, String userId) throws SQLException, AbstractQingIntegratedException {
        return getPublishInfoDao().loadPublishInfos(tagId, userId);
    }

    public List<PublishPO> loadAllPublishInfosWithoutPushAndLightApp(String tagId, String userId) throws SQLException, AbstractQingIntegratedException {
        return getPublishInfoDao().loadAllPublishInfosWithoutPushAndLightApp(tagId, userId);
    }

    /**
     * Path for a single VO: valid ids are computed from this publish's rows only and names are
     * filled with bSetAllText false. Operation permissions are not loaded, unlike in the list
     * overload.
     */
    public void setPublishPermissionInfo (PublishVO vo) throws AbstractQingIntegratedException, PublishException{
	    try{
            List<PermissionInfo> permissionInfos = getPublishPermissionDao().loadPublishPermissionInfo(vo.getId());
            List<List<String>> availablePermissionId = getAvailablePermissionId(permissionInfos);
            setRoleAndUser(permissionInfos, vo, availablePermissionId,false);
        } catch (SQLException e){
            throw new PublishException(e);
        }
    }

	public void setPublishPermissionInfo(List<? extends PublishVO> publishVOs,Boolean bSetAllText)
			throws AbstractQingIntegratedException, PublishException {
		try {
			// A null or empty list still reaches the DAO, with an empty id list.
			List<String> ids = new ArrayList<String>();
			if (publishVOs != null && !publishVOs.isEmpty()) {
				for (int i = 0; i < publishVOs.size(); i++) {
					ids.add(publishVOs.get(i).getId());
				}
			}
			Map<String, List<PermissionInfo>> map = getPublishPermissionDao()
					.loadPublishPermissionInfo(ids);

			List<PermissionInfo> permissionInfos = new ArrayList<PermissionInfo>();
			// Rows from all publishes are flattened so the validity of user and role ids is
			// checked in one call per kind instead of once per publish.
			Iterator<Map.Entry<String, List<PermissionInfo>>> it = map.entrySet()
					.iterator();
			while (it.hasNext()) {
				Map.Entry<String, List<PermissionInfo>> entry = it.next();
				permissionInfos.addAll(entry.getValue());
			}
			List<List<String>> availablePermissionId = getAvailablePermissionId(permissionInfos);
			if (publishVOs != null && !publishVOs.isEmpty()) {
				for (int i = 0; i < publishVOs.size(); i++) {
					PublishVO vo = publishVOs.get(i);
					// A VO with no entry in the map passes null, and setRoleAndUser then leaves
					// its users and roles untouched.
					List<PermissionInfo> permissionInfo = map.get(vo.getId());
					setRoleAndUser(permissionInfo, vo, availablePermissionId,bSetAllText);
				}
			}
			//载入分享、定时推送的负向操作权限信息
			setPublishOperPermissionInfo(publishVOs);
		} catch (SQLException e) {
			throw new PublishException(e);
		}
	}

    public void setPublishOperPermissionInfo(List<? extends PublishVO> publishVOs) throws AbstractQingIntegratedException, PublishException{
        try {
            // Returns early on a null or empty list, so no DAO call is made.
            if(CollectionUtils.isEmpty(publishVOs)) {
                return;
            }
            List<String> ids = new ArrayList<String>(16);
            for (int i = 0; i < publishVOs.size(); i++) {
                ids.add(publishVOs.get(i).getId());
            }
            //发布、轻应用、定时推送权限获取
            Map<String, Map<String, Integer>> operMap = getPublishOperPermissionsDao().loadPublishOperPermissionInfo(ids);
            for (int i = 0; i < publishVOs.size(); i++) {
                PublishVO vo = publishVOs.get(i);
                // A VO without an entry receives null.
                vo.setNoOperValueMap(operMap.get(vo.getId()));
            }
        } catch (SQLException e) {
            throw new PublishException(e);
        }
    }

    /**
     * 获取可以使用的权限id
     * 是否存在于公司系统中
     * @param permissionInfo
     * @return
     */
    private static List<List<String>> getAvailablePermissionId(List<PermissionInfo> permissionInfo) throws IntegratedRuntimeException{
        // Returns a two-element list: index 0 holds the user ids and index 1 the role ids that
        // IntegratedHelper still reports as valid. The sets drop duplicates before the lookups.
        List<List<String>> availablePermission = new ArrayList<List<String>>(10);
        List<List<String>> roleAndUserId = getRoleAndUserId(permissionInfo);
        Set<String> userIds = new HashSet<String>(roleAndUserId.get(0));
        Set<String> roleIds = new HashSet<String>(roleAndUserId.get(1));
        List<String> newUserIds = IntegratedHelper.getValidUserIds(new ArrayList<String>(userIds));
        List<String> newRoleIds = IntegratedHelper.getValidRoleIds(new ArrayList<String>(roleIds));

        availablePermission.add(newUserIds);
        availablePermission.add(newRoleIds);
        return availablePermission;
    }

    /**
     * 获取权限信息中的用户id和角色id
     * @param permissionInfos
     * @return
     */
    private static List<List<String>> getRoleAndUserId(List<PermissionInfo> permissionInfos){
        // Splits rows by type into users (0) and roles (1). Types 2 and 3 carry no viewer to
        // resolve and are skipped. Duplicates and their order are kept.
        List<String> userIds = new ArrayList<String>(10);
        List<String> roleIds = new ArrayList<String>(10);
        for (PermissionInfo permissionInfo : permissionInfos) {
            int permType = permissionInfo.getType();
            if (permType == 0) {
                String userId = permissionInfo.getViewerId();
                userIds.add(userId);
            } else if (permType == 1) {
                String roleId = permissionInfo.getViewerId();
                roleIds.add(roleId);
            }
        }
        // Index 0 holds users and index 1 holds roles; getAvailablePermissionId and setRoleAndUser
        // read the lists by these positions.
        List<List<String>> roleAndUser = new ArrayList<List<String>>();
        roleAndUser.add(userIds);
        roleAndUser.add(roleIds);
        return roleAndUser;
    }

    /**
     * Builds new type 1 rows, each with a fresh random UUID and the current time. A role whose
     * name lookup returns null is skipped, so no row is made for it. Nothing is written to the
     * database here.
     */
    public static List<PermissionInfo> createPermissionInfoByRoles(String publishId, List<String> authorizedRoleViewerIds) throws IntegratedRuntimeException {
        List<PermissionInfo> permInfos = new ArrayList<PermissionInfo>();
        // A null list gives an empty result.
        if (authorizedRoleViewerIds != null) {
            for (int i = 0; i < authorizedRoleViewerIds.size(); i++) {
                String roleViewerId = authorizedRoleViewerIds.get(i);
                String roleName = IntegratedHelper.getRoleName(roleViewerId);
                if (roleName != null) {
                    PermissionInfo rolePermissionInfo = new PermissionInfo();
                    String roleUuid = UUID.randomUUID().toString();
                    rolePermissionInfo.setCreateTime(new Date());
                    rolePermissionInfo.setId(roleUuid);
                    rolePermissionInfo.setPublishId(publishId);
                    rolePermissionInfo.setType(1);
                    rolePermissionInfo.setViewerId(roleViewerId);
                    permInfos.add(rolePermissionInfo);
                }
            }
        }
        return permInfos;
    }

    /**
     * Mirrors the role builder, but makes type 0 rows and filters by the user name lookup.
     */
    public static List<PermissionInfo> createPermissionInfoByUsers(String publishId, List<String> authorizedUserViewerIds) throws IntegratedRuntimeException{
        List<PermissionInfo> permInfos = new ArrayList<PermissionInfo>();
        if (authorizedUserViewerIds != null) {
            for (int j = 0; j < authorizedUserViewerIds.size(); j++) {
                String userViewerId = authorizedUserViewerIds.get(j);
                String userName = IntegratedHelper.getUserName(userViewerId);
                if (userName != null) {
                    PermissionInfo userPermissionInfo = new PermissionInfo();
                    String userUuid = UUID.randomUUID().toString();
                    userPermissionInfo.setCreateTime(new Date());
                    userPermissionInfo.setId(userUuid);
                    userPermissionInfo.setPublishId(publishId);
                    userPermissionInfo.setType(0);
                    userPermissionInfo.setViewerId(userViewerId);
                    permInfos.add(userPermissionInfo);
                }
            }
        }
        return permInfos;
    }

    /**
     * 权限信息
     * @param permissionInfos
     * @param vo
     * @param availablePermissionId
     * @throws IntegratedRuntimeException
     */
    private void setRoleAndUser(List<PermissionInfo> permissionInfos, PublishVO vo,
                             List<List<String>> availablePermissionId, Boolean bSetAllText) throws IntegratedRuntimeException{
        // Null rows leave the VO's existing users and roles as they were.
        if (permissionInfos == null)
            return;
        List<ValueTextPair> users = new ArrayList<ValueTextPair>();
        List<ValueTextPair> roles = new ArrayList<ValueTextPair>();
        List<List<String>> roleAndUserId = getRoleAndUserId(permissionInfos);

        List<String> userIds = roleAndUserId.get(0);
        List<String> roleIds = roleAndUserId.get(1);
        // The valid-id lists may span many publishes in the list overload, so they are searched
        // with contains rather than matched by position.
        List<String> newUserIds = availablePermissionId.get(0);
        List<String> newRoleIds = availablePermissionId.get(1);

        if (userIds != null && userIds.size() > 0) {
            for (int i = 0; i < userIds.size(); i++) {
                // Ids that are no longer valid are left out of the output.
                if(newUserIds.contains(userIds.get(i))){
                    // Names are looked up for every entry when the publish is preset or
                    // bSetAllText is true; otherwise only the first valid user gets text and the
                    // rest carry only the value. Example: for a non-preset publish with
                    // bSetAllText false and valid users [a, b, c], only a gets text.
                    ValueTextPair pairUser = new ValueTextPair();
                    String userId = userIds.get(i);
                    pairUser.setValue(userId);
                    // 如果不是预置,则只获取第一个用户名称.不然都获取直接使用getValue方法就好了
                    if (vo.isPreset() || users.size() == 0 || bSetAllText) {
                        String userName = IntegratedHelper.getUserName(userId);
                        pairUser.setText(userName);
                    }

                    users.add(pairUser);
                }
            }
        }
        if (roleIds != null && roleIds.size() > 0) {
            for (int i = 0; i < roleIds.size(); i++) {
                if(newRoleIds.contains(roleIds.get(i))){
                    // Roles follow the same naming rule: only the first valid role is named unless
                    // the publish is preset or bSetAllText is true.
                    ValueTextPair pairRole = new ValueTextPair();
                    String roleId = roleIds.get(i);
                    pairRole.setValue(roleId);
                    // 如果不是预置,则只获取第一个角色名称.不然都获取直接使用getValue方法就好了
                    if (vo.isPreset() || roles.size() == 0 || bSetAllText) {
                        String roleName = IntegratedHelper.getRoleName(roleId);
                        pairRole.setText(roleName);
                    }
                    roles.add(pairRole);
                }
            }
        }
        // Both lists are replaced even when empty, so a publish whose only rows are anonymous or
        // all-user rows ends with empty users and roles.
        vo.setUsers(users);
        vo.setRoles(roles);
    }

    public PublishSourceEnum confirmSourceTypeByPublishInfo(PublishPO publishPO) throws AbstractQingIntegratedException, SQLException {
        // Source-type resolution is delegated to the factory, which receives this domain's
        // context, transaction and executor.
        return PublishSourceDomainFactory.confirmSourceTypeByPublishInfo(qingContext, tx, dbExcuter, publishPO);
    }

    /**
     * 获取分享和父分享操作权限合集,权限均为负向权限，按类型取并集
     * @param publishId 当前操作权限id
     * @param dsbPublishId 当前发布id，发布时为空；仪表板发布则可能为其他分享对象的id
     * @param isContainSelf 是否要包含当前记录操作权限
     * @param isTimedPush 是否为定时推送调用
     * @return
     * @throws AbstractQingIntegratedException
     * @throws SQLException
     */
    public Map<String, Integer> loadPublishOperList(String publishId, String dsbPublishId, boolean isContainSelf, boolean isTimedPush) throws AbstractQingIntegratedException, SQLException {

        // Maps each operation type to the OR of every negative mask of that type; the map is empty
        // when nothing applies.
        Map<String, Integer> noOperAuthValueMap = new HashMap<String, Integer>(16);

        //当前本身为分享或存在仪表板对应的发布
        if ((publishId != null && PublishUtil.isPublish(publishId)) || dsbPublishId != null) {
            // If the branch was entered only because dsbPublishId is set, this lookup may find
            // nothing; only the dashboard publish rows are then merged.
            PublishPO publishPO = getPublishInfoDao().getPublishInfoByInfoId(publishId);
            // Nothing can be merged when neither a publish record nor a dashboard id is available.
            if (publishPO == null && dsbPublishId == null) {
                return noOperAuthValueMap;
            }
            List<PublishOperPermissionsPO> allParentNoOperAuthValueUnion = new ArrayList<PublishOperPermissionsPO>(16);
            if (publishPO != null) {
                // One DAO call returns the rows of the publish's parents, plus the publish's own
                // rows when isContainSelf is set.
                List<PublishOperPermissionsPO> publishOperPermissionsPOS = getPublishOperPermissionsDao().loadAllParentNoOperAuthValueUnion(publishPO, isContainSelf);
                //定时推送时移除分享和定时推送的负向权限
                if (isTimedPush) {
                    // In timed-push mode the publish and timed-push bits are stripped from LONGER
                    // and SQUARE_LONGER rows before they are merged; the list is edited in place.
                    delPublishAndTimedPushPermission(publishOperPermissionsPOS);
                }
                allParentNoOperAuthValueUnion.addAll(publishOperPermissionsPOS);

                //定时推送合并本身的负向权限
                if (isContainSelf && isTimedPush) {
                    // The publish's own timed-push rows are added only when both flags are set.
                    allParentNoOperAuthValueUnion
                            .addAll(getPublishOperPermissionsDao().loadTimedPushPermissionInfo(publishId));
                }
            }
            //仪表板对应一个发布id
            if (dsbPublishId != null) {
                // The dashboard publish contributes its timed-push rows or its publish operation
                // rows, depending on the mode.
                allParentNoOperAuthValueUnion.addAll(isTimedPush ? getPublishOperPermissionsDao()
                        .loadTimedPushPermissionInfo(dsbPublishId) : getPublishOperPermissionsDao()
                        .loadPubOperByPubId(dsbPublishId));
            }

            // Example: rows (t1, 1), (t1, 2) and (t2, 4) merge to {t1: 3, t2: 4}.
            for (PublishOperPermissionsPO publishOperPermissionsPO : allParentNoOperAuthValueUnion) {
                if (noOperAuthValueMap.get(publishOperPermissionsPO.getType()) == null) {
                    noOperAuthValueMap.put(publishOperPermissionsPO.getType(), 0);
                }
                int noOperAuthValue = noOperAuthValueMap.get(publishOperPermissionsPO.getType());
                noOperAuthValueMap.put(publishOperPermissionsPO.getType(),
                        noOperAuthValue | publishOperPermissionsPO.getNoOperAuthValue());
            }
            return noOperAuthValueMap;
        }

        // Reached when publishId is null or not accepted by PublishUtil.isPublish, and no
        // dashboard id was given.
        return noOperAuthValueMap;
    }

    /**
     * 移除分享和定时推送权限群集
     * @param publishOperPermissionsPOS
     */
    public void delPublishAndTimedPushPermission(List<PublishOperPermissionsPO> publishOperPermissionsPOS) {
        // Works on the passed list in place: masks are reduced, and rows whose mask falls to 0 are
        // removed.
        if (publishOperPermissionsPOS.size() > 0) {
            for (int i = 0; i < publishOperPermissionsPOS.size(); i++) {
                PublishOperPermissionsPO publishOperPermissionsPO = publishOperPermissionsPOS.get(i);
                if (OperTypeEnum.LONGER.getOperTypeVal().equals(publishOperPermissionsPO.getType()) || OperTypeEnum.SQUARE_LONGER.getOperTypeVal().equals(publishOperPermissionsPO.getType())) {
                    Integer noOperAuthValue = publishOperPermissionsPO.getNoOperAuthValue();
                    // Each code's value is subtracted only after isExistsInNoOperaAuth reports it
                    // present in the mask.
                    if (OperCodeEnum.isExistsInNoOperaAuth(noOperAuthValue, OperCodeEnum.analysis_publish)) {
                        noOperAuthValue = noOperAuthValue - OperCodeEnum.getExistsOperaAuthValue(OperCodeEnum.analysis_publish);
                    }
                    if (OperCodeEnum.isExistsInNoOperaAuth(noOperAuthValue, OperCodeEnum.analysis_timepush)) {
                        noOperAuthValue = noOperAuthValue - OperCodeEnum.getExistsOperaAuthValue(OperCodeEnum.analysis_timepush);
                    }
                    // A row left with no other negative bits is dropped rather than kept with a
                    // zero mask.
                    if (noOperAuthValue == 0) {
                        publishOperPermissionsPOS.remove(i);
                        // 移除后下一个元素前移到当前位置
                        i--;
                    } else {
                        // Otherwise the PO itself is changed, so any other holder of the same
                        // object sees the reduced mask.
                        publishOperPermissionsPO.setNoOperAuthValue(noOperAuthValue);
                    }
                }
            }
        }


    }

    /**
     * 根据发布id获取对应的负向操作集合
     * @param publishId
     * @return
     * @throws AbstractQingIntegratedException
     * @throws SQLException
     */
    public Map<String, Integer> loadSelfOperByPublishId(String publishId,boolean timedPush) throws AbstractQingIntegratedException, SQLException {
        //获取发布本身对应的操作权限
        List<PublishOperPermissionsPO> selfPublishOperPOList = timedPush ? getPublishOperPermissionsDao().loadTimedPushPermissionInfo(publishId) :
                getPublishOperPermissionsDao().loadPubOperByPubId(publishId);
        // Same per-type OR merge as loadPublishOperList, but over the publish's own rows only;
        // timedPush chooses which DAO call supplies them, and no parent rows are read.
        Map<String, Integer> noOperAuthValueMapByType = new HashMap<String, Integer>(3);

        for (PublishOperPermissionsPO publishOperPermissionsPO : selfPublishOperPOList) {
            if (noOperAuthValueMapByType.get(publishOperPermissionsPO.getType()) == null) {
                noOperAuthValueMapByType.put(publishOperPermissionsPO.getType(), 0);
            }
            int noOperAuthValue = noOperAuthValueMapByType.get(publishOperPermissionsPO.getType());
            noOperAuthValueMapByType.put(publishOperPermissionsPO.getType(), noOperAuthValue | publishOperPermissionsPO.getNoOperAuthValue());
        }
        return  noOperAuthValueMapByType;
    }
    /**
     * 发布操作权限判定
     * @param dsbPublishId 当前发布id，发布时为空；仪表板发布则可能为其他分享对象的id
     * @param operCodeEnum 操作权限
     * @throws AbstractQingIntegratedException
     * @throws SQLException
     * @throws PublishSourcePublishNotExistException
     * @throws PublishNoOperAuthException
     */
    public void judgePublishOperAuth(String publishId, String dsbPublishId, OperCodeEnum operCodeEnum) throws AbstractQingIntegratedException, SQLException, PublishSourcePublishNotExistException, PublishNoOperAuthException {
        // Defaults isContainSelf to true, so the publish's own negative bits count.
        judgePublishOperAuth(publishId, dsbPublishId, operCodeEnum, true);
    }

    public void judgePublishOperAuth(String publishId, String dsbPublishId, OperCodeEnum operCodeEnum, boolean isContainSelf) throws AbstractQingIntegratedException, SQLException, PublishSourcePublishNotExistException, PublishNoOperAuthException {

        // Always runs in non-timed-push mode, so dashboard rows come from loadPubOperByPubId.
        Map<String, Integer> noOperAuthMap = loadPublishOperList(publishId, dsbPublishId, isContainSelf, false);

        int noOperAuthValue = 0;

        // All types collapse into one mask, so an operation denied under any type is denied.
        // Example: {t1: 1, t2: 4} gives 5.
        for (Map.Entry<String, Integer> noOperAuthEntry : noOperAuthMap.entrySet()) {
            noOperAuthValue |= noOperAuthEntry.getValue();
        }


        // Throws instead of returning; if it returns normally, the operation is allowed.
        if (OperCodeEnum.isExistsInNoOperaAuth(noOperAuthValue, operCodeEnum)) {
            throw new PublishNoOperAuthException();
        }
    }

    /**
     * 根据发布id获取父元素的发布vo
     * @param publishId
     */
    public PublishVO loadParentPublishVO(String publishId, boolean isEdit) throws AbstractQingIntegratedException, SQLException {
        // Returns an empty VO, never null, when the id is empty or the record is not found.
        PublishVO parentPublishVo = new PublishVO();
        if (StringUtils.isEmpty(publishId)) {
            return parentPublishVo;
        }
        PublishPO publishPO = getPublishInfoDao().getPublishInfoByInfoId(publishId);
        if (publishPO == null) {
            return parentPublishVo;
        }
        // Outside edit mode the VO describes the given publish itself: its name and its creator's
        // name.
        if (!isEdit) {
            parentPublishVo.setName(publishPO.getName());
            parentPublishVo.setCreatorName(IntegratedHelper.getUserName(publishPO.getCreatorId()));
            return parentPublishVo;
        }
        String parentPublishIdFullPath = publishPO.getParentPublishIdFullPath();
        if (StringUtils.isEmpty(parentPublishIdFullPath)) {
            return parentPublishVo;
        }
        // Edit mode takes the last id in the comma-separated parent path as the direct parent.
        // Example: "p1,p2,p3" selects p3.
        String[] parentPublishIds = parentPublishIdFullPath.split(",");
        String parentPublishId = parentPublishIds[parentPublishIds.length - 1];
        PublishPO parentPublishPO = getPublishInfoDao().getPublishInfoByInfoId(parentPublishId);
        // If the parent record is missing, the VO stays empty.
        if (parentPublishPO != null) {
            parentPublishVo.setName(parentPublishPO.getName());
            parentPublishVo.setCreatorName(IntegratedHelper.getUserName(parentPublishPO.getCreatorId()));
        }
        return parentPublishVo;
    }

    public Map<String, Integer> loadUserCancelPermission(String publishId) throws AbstractQingIntegratedException, SQLException {

        // Returns the DAO's map unchanged.
        return getPublishInfoDao().loadUserCancelPermission(publishId);
    }

    public boolean existPublishInfo(String userId, PublishSourceEnum source, String tagId) throws AbstractQingIntegratedException, SQLException{
        // checkExtReportPublishAuthRight calls this with the current or preset user id and passes
        // the report id as tagId.
        return getPublishInfoDao().existPublishInfo(userId, source, tagId);
    }

    public boolean existLappPushInfo(String publishId) throws AbstractQingIntegratedException, SQLException{
        return getPublishInfoDao().existLappPushInfo(publishId);
    }
}
