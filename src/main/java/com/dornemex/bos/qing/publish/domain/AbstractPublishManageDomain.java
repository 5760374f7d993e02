/*
 * Base for the domain classes that manage publish columns. It passes the context, transaction
 * manager and DB executor to CommonPublishDomain and keeps a schedule engine for subclasses. Each
 * subclass supplies the update check, the two operation-log writers and the lookup of a PublishVO
 * by publish id.
 */
package com.dornemex.bos.qing.publish.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.oplog.model.OpLogActionType;
import com.dornemex.bos.qing.publish.exception.PublishException;
import com.dornemex.bos.qing.publish.model.PublishPO;
import com.dornemex.bos.qing.publish.model.PublishVO;
import com.dornemex.bos.qing.publish.oplog.PublishOpLogParam;
import com.dornemex.bos.qing.schedule.IScheduleEngine;

import java.sql.SQLException;
import java.util.List;

/**
 * 发布栏目管理领域类的基类，各栏目实现更新校验、操作日志和发布信息的读取
 */
public abstract class AbstractPublishManageDomain extends CommonPublishDomain {

    /**
     * Held for subclasses; the base class only stores it.
     */
    protected IScheduleEngine scheduleEngine;

    public AbstractPublishManageDomain(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter,
            IScheduleEngine scheduleEngine) {
        super(qingContext, tx, dbExcuter);
        this.scheduleEngine = scheduleEngine;
    }

    /**
     * Checks a publish record against the given bizTag before an update, failing with a publish,
     * integrated or SQL exception.
     */
    protected abstract void verifyPublishInfoWhenUpdate(PublishPO publishPO, String bizTag) throws PublishException,
            AbstractQingIntegratedException, SQLException;

    public abstract void addPublishOpLog(OpLogActionType opLogActionType, List<String> params, PublishOpLogParam opLogParam);

    public abstract void addPublishOpLogWithPath(OpLogActionType opLogActionType, List<String> params,
            PublishOpLogParam opLogParam);

    /**
     * Builds the display object for one publish id, reading the database through the executor
     * passed to the constructor.
     */
    public abstract PublishVO getPublishVO(String publishId) throws AbstractQingIntegratedException, SQLException;
}
