/*
 * Base for publish management services. The framework fills in the context, transaction manager,
 * DB executor and schedule engine through the four setters, and each subclass supplies its publish
 * domain object through getPublishManageDomain. The protected fields stay null until those setters
 * run, so subclass code must not use them from constructors.
 */
package com.dornemex.bos.qing.publish;

import com.dornemex.bos.qing.common.context.IQingContextable;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBAccessable;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.publish.domain.AbstractPublishManageDomain;
import com.dornemex.bos.qing.schedule.IScheduleEngine;
import com.dornemex.bos.qing.schedule.IScheduleEngineable;

/**
 * 发布栏目管理服务的基类，框架通过setter注入上下文、事务、执行器和调度引擎
 */
public abstract class AbstractPublishManageService implements IQingContextable, IDBAccessable, IScheduleEngineable {

    protected QingContext qingContext;

    protected ITransactionManagement tx;

    protected IDBExcuter dbExcuter;

    protected IScheduleEngine scheduleEngine;

    @Override
    public void setQingContext(QingContext qingContext) {
        this.qingContext = qingContext;
    }

    @Override
    public void setTx(ITransactionManagement tx) {
        this.tx = tx;
    }

    @Override
    public void setDbExcuter(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    @Override
    public void setScheduleEngine(IScheduleEngine scheduleEngine) {
        this.scheduleEngine = scheduleEngine;
    }

    /**
     * Each concrete service implements this to return the domain object that holds its publish
     * logic.
     */
    protected abstract AbstractPublishManageDomain getPublishManageDomain();
}
