/*
 * Base for publish targets: it holds the context, transaction, database executor and schedule
 * engine given to the constructor, and lazily builds the DAOs and the common publish domain from
 * them on first use. Subclasses implement saving, deleting, updating and overwriting publish
 * items, and resolving directory paths. getPubInformationById is shared: it relies on a subclass's
 * loadPathNameByPath to fill each item's path text, then hands the list to the common domain for
 * permission info.
 */
package com.dornemex.bos.qing.publish.target;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.publish.dao.PublishInfoDao;
import com.dornemex.bos.qing.publish.dao.PublishPermissionDao;
import com.dornemex.bos.qing.publish.domain.CommonPublishDomain;
import com.dornemex.bos.qing.publish.exception.PublishException;
import com.dornemex.bos.qing.publish.model.AbstractPublishSourceModel;
import com.dornemex.bos.qing.publish.model.PublishPO;
import com.dornemex.bos.qing.publish.model.PublishSourceEnum;
import com.dornemex.bos.qing.publish.model.PublishVO;
import com.dornemex.bos.qing.schedule.IScheduleEngine;

import java.sql.SQLException;
import java.util.List;

/**
 * 
 * 发布栏目抽象类
 * 
 */
public abstract class AbstractPublishTargetDomain {

    /**
     * Shared with subclasses and passed into the lazily built CommonPublishDomain.
     */
    protected QingContext qingContext;

    /**
     * Database executor used by both lazily created DAOs and by the common domain.
     */
    protected IDBExcuter dbExcuter;

    protected ITransactionManagement tx;

    protected IScheduleEngine scheduleEngine;

    /**
     * Null until the first getter call, then created once and reused afterwards; the same applies
     * to the two fields below.
     */
    private PublishPermissionDao publishPermissionDao;

    private PublishInfoDao publishInfoDao;

    private CommonPublishDomain commonPublishDomain;

    public AbstractPublishTargetDomain(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter,
            IScheduleEngine scheduleEngine) {
        this.qingContext = qingContext;
        this.dbExcuter = dbExcuter;
        this.tx = tx;
        this.scheduleEngine = scheduleEngine;
    }

    /**
     * 获取发布权限Dao
     */
    protected PublishPermissionDao getPublishPermissionDao() {
        if (publishPermissionDao == null) {
            // The executor is captured when the DAO is built, so the DAO keeps the one the
            // constructor set.
            publishPermissionDao = new PublishPermissionDao(dbExcuter);
        }
        return publishPermissionDao;
    }

    /**
     * 获取发布详情dao
     */
    protected PublishInfoDao getPublishInfoDao() {
        if (publishInfoDao == null) {
            publishInfoDao = new PublishInfoDao(dbExcuter);
        }
        return publishInfoDao;
    }

    /**
     * 获取通用发布领域类
     */
    protected CommonPublishDomain getCommonPublishDomain() {
        if (commonPublishDomain == null) {
            // Built from the same context, transaction and executor as this object; the schedule
            // engine is not passed.
            commonPublishDomain = new CommonPublishDomain(qingContext, tx, dbExcuter);
        }
        return commonPublishDomain;
    }

    /**
     * 保存发布信息
     */
    public abstract PublishPO savePublish(String folderPath, PublishSourceEnum sourceEnum, PublishPO publishPO,
            List<AbstractPublishSourceModel> sourceRelation) throws AbstractQingIntegratedException, PublishException;

    /**
     * 删除已有发布项
     */
    public abstract void deletePublish(PublishPO publishPO) throws AbstractQingIntegratedException, PublishException;

    /**
     * 更新发布项
     */
    public abstract void updatePublish(int publishId, PublishPO publishPO) throws AbstractQingIntegratedException, PublishException;

    /**
     * 覆盖发布项
     */
    public abstract void overwritePublish(String publishDirPath, int oldPublishId, PublishPO newPublishPO,
            List<AbstractPublishSourceModel> sourceRelation) throws AbstractQingIntegratedException, PublishException;

    /**
     * 加载或创建目录
     */
    public abstract String loadOrCreatePath(String parentPath, String pathName, String periodType) throws AbstractQingIntegratedException,
            SQLException;

    /**
     * 根据pathId加载对应目录的pathName
     */
    public abstract String loadPathNamePOByPathId(String pathId) throws AbstractQingIntegratedException, SQLException;

    /**
     * 加载目录所有的路径信息
     */
    public abstract String loadPathNameByPath(String path, String dimBizType) throws AbstractQingIntegratedException,
            SQLException;

    /**
     * 获取已发布信息
     */
    public List<PublishVO> getPubInformationById(List<PublishVO> PublishVOList) throws AbstractQingIntegratedException,
            SQLException, PublishException {

        // A null list skips path resolution but is still handed to setPublishPermissionInfo below.
        if (PublishVOList != null) {
            for (PublishVO vo : PublishVOList) {
                String id = vo.getId();

                String path = vo.getPath();
                // The item's id goes in as the second argument, which the abstract signature names
                // dimBizType.
                String pathText = this.loadPathNameByPath(path, id);
                // Keeps the text after the first colon, so "Center:Sales/Monthly" becomes
                // "Sales/Monthly". With no colon, indexOf gives -1 and substring(0) keeps the
                // whole string. A null result from the subclass would throw here.
                pathText = pathText.substring(pathText.indexOf(":") + 1);
                vo.setPathText(pathText);

            }
        }
        // Runs after every path text is set, so permission info is added to fully populated items.
        // The same list passed in is returned, with each item's path text changed in place.
        getCommonPublishDomain().setPublishPermissionInfo(PublishVOList, true);
        return PublishVOList;
    }

}
