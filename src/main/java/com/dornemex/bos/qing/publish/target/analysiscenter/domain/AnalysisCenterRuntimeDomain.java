/*
 * Builds the analysis-center directory trees that the current user may see, and stores the saved
 * order of top-level directories. Each loader asks AnalysisCenterDAO for flat directory rows
 * filtered by the user's role ids; changeToTree merges rows with the same orderPath and links them
 * into roots. Two loaders then reorder the roots with sortByPublishOrder, which reads the order
 * that saveAnalysisCenterGroupPubishedOrder writes. One DAO is created lazily and shared by all
 * calls on an instance, and SQLException is wrapped in AnalysisCenterException.
 */
package com.dornemex.bos.qing.publish.target.analysiscenter.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.publish.model.PublishInfoWithPersonName;
import com.dornemex.bos.qing.publish.target.analysiscenter.dao.AnalysisCenterDAO;
import com.dornemex.bos.qing.publish.target.analysiscenter.exception.AnalysisCenterException;
import com.dornemex.bos.qing.publish.target.analysiscenter.model.AbstractQingCenterVO;
import com.dornemex.bos.qing.publish.target.analysiscenter.model.QingCenterGroupVO;
import com.dornemex.bos.qing.publish.target.analysiscenter.model.QingCenterMenuVO;
import com.dornemex.bos.qing.schedule.IScheduleEngine;
import com.dornemex.bos.qing.util.IntegratedHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 分析中心运行时：当前用户可见的已发布目录树
 */
public class AnalysisCenterRuntimeDomain {

    private QingContext qingContext;

    private ITransactionManagement tx;

    private IDBExcuter dbExcuter;

    /**
     * Created on first use by getAnalysisCenterDAO; read it only through that method.
     */
    private AnalysisCenterDAO analysisCenterDAO;

    /**
     * The schedule engine is accepted for the common domain signature; nothing here schedules.
     */
    public AnalysisCenterRuntimeDomain(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter,
            IScheduleEngine scheduleEngine) {
        this.qingContext = qingContext;
        this.tx = tx;
        this.dbExcuter = dbExcuter;
    }

    private AnalysisCenterDAO getAnalysisCenterDAO() {
        if (analysisCenterDAO == null) {
            analysisCenterDAO = new AnalysisCenterDAO(qingContext, dbExcuter);
        }
        return analysisCenterDAO;
    }

    /**
     * 获取综合目录已发布信息：目录下挂子目录和发布，一级目录按用户保存的顺序排列
     */
    public List<QingCenterGroupVO> loadAnalysisCenterGroupPubished() throws AbstractQingIntegratedException, AnalysisCenterException {
        try {
            // The user's role ids decide which publishes come back. The tree is built before
            // sorting because only roots are ordered.
            List<QingCenterGroupVO> groups = getAnalysisCenterDAO().loadPublishedInfos(
                    IntegratedHelper.getUserRoleIds(qingContext.getUserId()));
            return sortByPublishOrder(changeToTree(groups, null));
        } catch (SQLException e) {
            throw new AnalysisCenterException(e);
        }
    }

    /**
     * 获取综合目录已外部发布信息（轻报表）
     */
    public List<AbstractQingCenterVO> loadAnalysisCenterGroupExtReport(Boolean isPresetSnap) throws AbstractQingIntegratedException,
            AnalysisCenterException {
        try {
            List<AbstractQingCenterVO> groups = getAnalysisCenterDAO().loadPublishedInfosForExtReport(
                    IntegratedHelper.getUserRoleIds(qingContext.getUserId()), isPresetSnap);
            // Copying into a new list widens List<QingCenterGroupVO> to the declared element type;
            // the root objects themselves are not copied.
            return new ArrayList<AbstractQingCenterVO>(sortByPublishOrder(changeToTree(groups, null)));
        } catch (SQLException e) {
            throw new AnalysisCenterException(e);
        }
    }

    /**
     * 数据大屏等按文件类型取有权限的发布
     * @return "qingCenterGroup"：只含目录的目录树；"publish"：各条发布及其发布人名称
     */
    public Map<String, Object> loadAnalysisCenterGroupForDsb(String sType) throws AbstractQingIntegratedException, AnalysisCenterException {
        try {
            List<AbstractQingCenterVO> groups = getAnalysisCenterDAO().loadPublishedInfosForDsb(
                    IntegratedHelper.getUserRoleIds(qingContext.getUserId()), sType);
            List<QingCenterMenuVO> menus = new ArrayList<QingCenterMenuVO>();
            // Passing menus pulls every publish out, so this tree holds directories only; these
            // roots are not sorted by the saved order.
            List<QingCenterGroupVO> tree = changeToTree(groups, menus);
            List<PublishInfoWithPersonName> publishInfos = new ArrayList<PublishInfoWithPersonName>(menus.size());
            for (QingCenterMenuVO menu : menus) {
                PublishInfoWithPersonName publishInfo = new PublishInfoWithPersonName();
                publishInfo.setQingCenterMenuVO(menu);
                // One name lookup per publish, in the order the publishes were taken out of the
                // directories.
                publishInfo.setPersonName(IntegratedHelper.getUserName(menu.getUserId()));
                publishInfos.add(publishInfo);
            }
            Map<String, Object> result = new HashMap<String, Object>(2);
            result.put("qingCenterGroup", tree);
            result.put("publish", publishInfos);
            return result;
        } catch (SQLException e) {
            throw new AnalysisCenterException(e);
        }
    }

    /**
     * 综合目录已发布列表排序：保存一级目录的顺序，前面的目录在前
     */
    public void saveAnalysisCenterGroupPubishedOrder(List<String> arrCenterGroupId) throws AbstractQingIntegratedException,
            AnalysisCenterException {
        try {
            // Delete then save in one transaction, so the stored order is replaced as a whole; a
            // failure in either step marks rollback.
            tx.beginRequired();
            getAnalysisCenterDAO().deleteCenterGroupPublishOrder();
            getAnalysisCenterDAO().saveCenterGroupPublishOrder(arrCenterGroupId);
        } catch (AbstractQingIntegratedException e) {
            tx.markRollback();
            throw e;
        } catch (SQLException e) {
            tx.markRollback();
            throw new AnalysisCenterException(e);
        } finally {
            // Runs on every path, after markRollback when an exception was caught.
            tx.end();
        }
    }

    /**
     * DAO给出的平铺目录（每条发布一个所在目录，外加其各级父目录）按orderPath合并，再挂到父目录下。
     * menus不为null时，发布从目录中取出放入menus，目录树只剩目录
     */
    private List<QingCenterGroupVO> changeToTree(List<? extends AbstractQingCenterVO> flatGroups, List<QingCenterMenuVO> menus) {
        // LinkedHashMap keeps first-seen order, which becomes the order of roots and of attached
        // subdirectories. Example: rows a, a/b, a/b (two rows for b, one publish each) give keys a
        // and a/b; the second a/b row's publish is appended to the first row's children, and the
        // first non-null relationId is kept. The input objects are changed in place.
        Map<String, QingCenterGroupVO> groupMap = new LinkedHashMap<String, QingCenterGroupVO>();
        for (AbstractQingCenterVO vo : flatGroups) {
            // Every element must be a QingCenterGroupVO, or this cast fails.
            QingCenterGroupVO group = (QingCenterGroupVO) vo;
            QingCenterGroupVO merged = groupMap.get(group.getOrderPath());
            if (merged == null) {
                groupMap.put(group.getOrderPath(), group);
            } else {
                merged.getChildren().addAll(group.getChildren());
                if (merged.getRelationId() == null) {
                    merged.setRelationId(group.getRelationId());
                }
            }
        }
        // Publishes are moved out before subdirectories are attached below, so clearing children
        // here drops no subdirectory; in this mode every child must be a QingCenterMenuVO.
        if (menus != null) {
            for (QingCenterGroupVO group : groupMap.values()) {
                for (AbstractQingCenterVO child : group.getChildren()) {
                    menus.add((QingCenterMenuVO) child);
                }
                group.getChildren().clear();
            }
        }
        List<QingCenterGroupVO> roots = new ArrayList<QingCenterGroupVO>();
        for (QingCenterGroupVO group : groupMap.values()) {
            String orderPath = group.getOrderPath();
            // A path without '/' is a root; otherwise the text before the last '/' names the
            // parent, so a/b/c attaches under a/b. That parent path must itself be among the rows,
            // since a missing key gives null here.
            int index = orderPath.lastIndexOf('/');
            if (index < 0) {
                roots.add(group);
            } else {
                groupMap.get(orderPath.substring(0, index)).addChildren(group);
            }
        }
        return roots;
    }

    /**
     * 按保存的一级目录顺序排列，顺序值大的在前，未排序的目录保持原顺序排在最后
     */
    private List<QingCenterGroupVO> sortByPublishOrder(List<QingCenterGroupVO> roots) throws AbstractQingIntegratedException, SQLException {
        // Keys are directory ids, not orderPaths.
        final Map<String, Integer> orderMap = getAnalysisCenterDAO().loadCenterGroupPublishOrder();
        Collections.sort(roots, new Comparator<QingCenterGroupVO>() {
            @Override
            public int compare(QingCenterGroupVO group1, QingCenterGroupVO group2) {
                Integer index1 = orderMap.get(group1.getId());
                Integer index2 = orderMap.get(group2.getId());
                // Larger values sort first and a missing entry counts as 0, so values 3, none and
                // 5 order as 5, 3, none. Collections.sort is stable, so equal values keep the
                // order from changeToTree.
                return (index2 == null ? 0 : index2) - (index1 == null ? 0 : index1);
            }
        });
        return roots;
    }
}
