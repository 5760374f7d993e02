/*
 * Translates references to analysis-center publishes between a publish id and a JSON path, in both
 * directions, and rewrites persisted references of the qingcenter type. Going from id to path, the
 * publish record is loaded and its group is looked up by the publish's path field. The namespace,
 * four group level names and publish name are then encoded as a QingCenterPathModel. Going back,
 * that JSON is decoded and the id is looked up by level names, publish name and user; if nothing
 * is found, getAuthorizedPublish scans every publish the analysis-center runtime returns. The
 * three collaborators are built lazily and share the context, transaction and executor given to
 * the constructor.
 */
package com.dornemex.bos.qing.publish.target.analysiscenter.handler;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.namespace.NameSpace;
import com.dornemex.bos.qing.common.ref.AbstractSwitchPathAndIdHandler;
import com.dornemex.bos.qing.common.ref.model.RefTypeEnum;
import com.dornemex.bos.qing.publish.dao.PublishInfoDao;
import com.dornemex.bos.qing.publish.model.PublishInfoWithPersonName;
import com.dornemex.bos.qing.publish.model.PublishPO;
import com.dornemex.bos.qing.publish.model.PublishSourceEnum;
import com.dornemex.bos.qing.publish.target.analysiscenter.dao.AnalysisCenterDAO;
import com.dornemex.bos.qing.publish.target.analysiscenter.domain.AnalysisCenterRuntimeDomain;
import com.dornemex.bos.qing.publish.target.analysiscenter.exception.AnalysisCenterException;
import com.dornemex.bos.qing.publish.target.analysiscenter.model.AbstractQingCenterVO;
import com.dornemex.bos.qing.publish.target.analysiscenter.model.QingCenterGroupVO;
import com.dornemex.bos.qing.publish.target.analysiscenter.model.QingCenterMenuVO;
import com.dornemex.bos.qing.publish.target.analysiscenter.model.QingCenterPathModel;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.JsonUtil;
import com.dornemex.bos.qing.util.LogUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AnalysisCenterSwitchPathAndIdHandler extends AbstractSwitchPathAndIdHandler {

    private AnalysisCenterDAO analysisCenterDAO;

    private PublishInfoDao publishInfoDao;

    private AnalysisCenterRuntimeDomain analysisCenterRuntimeDomain;

    public AnalysisCenterSwitchPathAndIdHandler(QingContext context, ITransactionManagement tx, IDBExcuter dbExcuter) {
        super(context, tx, dbExcuter);
    }

    /**
     * Created on the first call and reused afterwards; the DAO is bound to this handler's context
     * and executor.
     */
    private AnalysisCenterDAO getAnalysisCenterDAO() {
        if (analysisCenterDAO == null) {
            analysisCenterDAO = new AnalysisCenterDAO(context, dbExcuter);
        }
        return analysisCenterDAO;
    }

    private PublishInfoDao getPublishInfoDao() {
        if (publishInfoDao == null) {
            publishInfoDao = new PublishInfoDao(dbExcuter);
        }
        return publishInfoDao;
    }

    /**
     * Built with the transaction as well as the context and executor, and null for its last
     * argument.
     */
    private AnalysisCenterRuntimeDomain getAnalysisCenterRuntimeDomain() {
        if (analysisCenterRuntimeDomain == null) {
            analysisCenterRuntimeDomain = new AnalysisCenterRuntimeDomain(context, tx, dbExcuter, null);
        }
        return analysisCenterRuntimeDomain;
    }

    /**
     * A bare path is passed as the first level name, with the other three levels null, together
     * with the name, the user, the constant 1 and the dashboard source.
     */
    @Override
    public String switchRefPathToId(String refPath, String name, String userId) throws AbstractQingIntegratedException,
            SQLException {
        return getAnalysisCenterDAO().loadPublishId(refPath, null, null, null, name, userId, 1,
                PublishSourceEnum.dashboard.toString());
    }

    @Override
    public String switchRefIdToPath(String refToId, String userId) throws AbstractQingIntegratedException, SQLException {
        // Returns null when no publish has this id; otherwise the publish's path field is used as
        // the key for loading its group.
        PublishPO publishPO = getPublishInfoDao().getPublishInfoByInfoId(refToId);
        if (null != publishPO) {
            String publishName = publishPO.getName();
            String fId = publishPO.getPath();
            // Preset publishes are placed in the system namespace and all others in the user
            // namespace; switchRefPathToId(fullPath, userId) reads this back.
            String nameSpace = publishPO.isPreset() ? NameSpace.system.toPersistance() : NameSpace.user.toPersistance();
            QingCenterGroupVO qingCenterGroupVO = getAnalysisCenterDAO().loadCenterGroupByPublishPath(fId);
            QingCenterPathModel qingCenterPathModel = new QingCenterPathModel();
            qingCenterPathModel.setNameSpace(nameSpace);
            qingCenterPathModel.setCenterName1(qingCenterGroupVO.getLevelName1());
            qingCenterPathModel.setCenterName2(qingCenterGroupVO.getLevelName2());
            qingCenterPathModel.setCenterName3(qingCenterGroupVO.getLevelName3());
            qingCenterPathModel.setCenterName4(qingCenterGroupVO.getLevelName4());
            qingCenterPathModel.setName(publishName);
            return JsonUtil.encodeToString(qingCenterPathModel);
        }
        return null;
    }

    @Override
    public void replacePersistentPathToId(String refPath, String refId, String userId) throws SQLException,
            AbstractQingIntegratedException {
        // The inherited update is tagged with the qingcenter reference type;
        // replacePersistentIdToPath does the same for the reverse direction.
        updateRefPathToId(RefTypeEnum.qingcenter, refPath, refId, userId);
    }

    @Override
    public void replacePersistentIdToPath(String refPath, String refToId, String userId) throws SQLException,
            AbstractQingIntegratedException {
        updateRefIdToPath(RefTypeEnum.qingcenter, refPath, refToId, userId);
    }

    @Override
    public boolean RefIsPreset(String refToId) throws AbstractQingIntegratedException, SQLException {
        PublishPO publishInfo = getPublishInfoDao().getPublishInfoByInfoId(refToId);
        if (null != publishInfo) {
            return publishInfo.isPreset();
        }
        return false;
    }

    @Override
    public String switchRefPathToId(String fullPath, String userId) throws AbstractQingIntegratedException, SQLException {
        // Expects JSON of the form produced by switchRefIdToPath and createEmptyPath.
        QingCenterPathModel qingCenterPathModel = JsonUtil.decodeFromString(fullPath, QingCenterPathModel.class);
        // For a system-namespace path handled by a user in the admin role, the lookup runs under
        // the preset user's id instead of the caller's; any other user keeps their own id.
        if (NameSpace.system.toPersistance().equals(qingCenterPathModel.getNameSpaceWithSign())
                && IntegratedHelper.isCurrentUserInQingAdminRole()) {
            userId = IntegratedHelper.getPresetUserId();
        }
        String centerName1 = qingCenterPathModel.getCenterName1();
        String centerName2 = qingCenterPathModel.getCenterName2();
        String centerName3 = qingCenterPathModel.getCenterName3();
        String centerName4 = qingCenterPathModel.getCenterName4();
        String publishId = getAnalysisCenterDAO().loadPublishId(centerName1, centerName2, centerName3, centerName4,
                qingCenterPathModel.getName(), userId, 1, PublishSourceEnum.dashboard.toString());
        if (null == publishId) {
            //当前用户下找不到时，从所有有权限的分析中心发布数据中查找
            publishId = getAuthorizedPublish(centerName1, centerName2, centerName3, centerName4,
                    qingCenterPathModel.getName());
        }
        return publishId;
    }

    /**
     * Builds the path used for a reference whose publish is gone: the user namespace, all four
     * levels set to the inherited group-deleted text, and the name set to the publish-deleted
     * text.
     */
    @Override
    public String createEmptyPath() {
        QingCenterPathModel qingCenterPathModel = new QingCenterPathModel();
        qingCenterPathModel.setNameSpace(NameSpace.user.toPersistance());
        String groupHasDeleted = getGroupHasDeleted();
        String publishHasDeleted = getPublishHasDeleted();
        qingCenterPathModel.setCenterName1(groupHasDeleted);
        qingCenterPathModel.setCenterName2(groupHasDeleted);
        qingCenterPathModel.setCenterName3(groupHasDeleted);
        qingCenterPathModel.setCenterName4(groupHasDeleted);
        qingCenterPathModel.setName(publishHasDeleted);
        return JsonUtil.encodeToString(qingCenterPathModel);
    }

    /**
     * Returns null for a null name, a missing map, a missing group or publish entry, or an
     * AnalysisCenterException (which is logged). It also returns null when no publish matches.
     */
    private String getAuthorizedPublish(String centerName1, String centerName2, String centerName3, String centerName4,
            String publishName) throws AbstractQingIntegratedException {
        if (null == publishName) {
            return null;
        }
        try {
            //这里只能从所有分析中心的权限查询出所有的发布数据
            Map<String, Object> analysisCenterGroup = getAnalysisCenterRuntimeDomain().loadAnalysisCenterGroupForDsb(
                    "all");
            if (null != analysisCenterGroup) {
                Object qingCenterGroup = analysisCenterGroup.get("qingCenterGroup");
                Object qingPublish = analysisCenterGroup.get("publish");
                if (qingCenterGroup == null || qingPublish == null) {
                    return null;
                }

                // Unchecked casts: the map values under these keys are taken to be these list
                // types.
                List<QingCenterGroupVO> groupVOs = (List<QingCenterGroupVO>) qingCenterGroup;
                List<PublishInfoWithPersonName> publishInfos = (List<PublishInfoWithPersonName>) qingPublish;
                for (PublishInfoWithPersonName publishInfo : publishInfos) {
                    QingCenterMenuVO qingCenterMenuVO = publishInfo.getQingCenterMenuVO();
                    if (null != qingCenterMenuVO) {
                        if (publishName.equals(qingCenterMenuVO.getName())) {
                            //名字相等的话，再通过四级目录名字判断一下是否可以确定publishInfo
                            for (QingCenterGroupVO groupVO : groupVOs) {
                                List<AbstractQingCenterVO> qingCenterVOList = findAllGroupVO(groupVO);
                                for (AbstractQingCenterVO qingCenterVO : qingCenterVOList) {
                                    if (isSameGroup(centerName1, centerName2, centerName3, centerName4,
                                            (QingCenterGroupVO) qingCenterVO)) {
                                        return qingCenterMenuVO.getId();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (AnalysisCenterException e) {
            LogUtil.error("Qing get all user authorized publish info failed when import dashboard", e);
            return null;
        }
        return null;
    }

    /**
     * Flattens a group tree depth-first, parent before children: a group A with children B (which
     * holds C) and D gives [A, B, C, D]. Every child is cast to QingCenterGroupVO.
     */
    private List<AbstractQingCenterVO> findAllGroupVO(QingCenterGroupVO groupVO) {
        List<AbstractQingCenterVO> list = new ArrayList<AbstractQingCenterVO>(10);
        list.add(groupVO);
        if (!groupVO.getChildren().isEmpty()) {
            for (AbstractQingCenterVO qingCenterVO : groupVO.getChildren()) {
                list.addAll(findAllGroupVO((QingCenterGroupVO) qingCenterVO));
            }
        }
        return list;
    }

    /**
     * All four levels must match under sameString, so a null level matches only a null level.
     */
    private boolean isSameGroup(String centerName1, String centerName2, String centerName3, String centerName4,
            QingCenterGroupVO groupVO) {
        if (sameString(centerName1, groupVO.getLevelName1()) && sameString(centerName2, groupVO.getLevelName2())
                && sameString(centerName3, groupVO.getLevelName3()) && sameString(centerName4, groupVO.getLevelName4())) {
            return true;
        }
        return false;
    }

    /**
     * Null-safe equality: (null, null) is true, ("a", null) and (null, "a") are false, and
     * anything else uses String.equals.
     */
    private boolean sameString(String str1, String str2) {
        if (str1 == null && str2 == null) {
            return true;
        }
        if (str1 != null) {
            return str1.equals(str2);
        }
        return false;
    }
}
