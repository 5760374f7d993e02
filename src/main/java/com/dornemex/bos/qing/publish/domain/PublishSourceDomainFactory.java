/*
 * Keeps a static registry from PublishSourceEnum to the public constructor of a publish-source
 * domain class, and builds instances from it. registPublishSourceDomain must run for a source type
 * before createPublishSourceDomain can return anything but null for it.
 * confirmSourceTypeByPublishInfo builds the domain for a record's source type and lets it decide
 * the type, falling back to the record's own type.
 */
package com.dornemex.bos.qing.publish.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.publish.model.PublishPO;
import com.dornemex.bos.qing.publish.model.PublishSourceEnum;

import java.lang.reflect.Constructor;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * 发布源领域类的注册表：发布源类型对应其 (QingContext, IDBExcuter, ITransactionManagement) 构造器
 */
public class PublishSourceDomainFactory {

    /**
     * A plain HashMap shared by all callers; registering the same source type again replaces the
     * stored constructor.
     */
    private static Map<PublishSourceEnum, Constructor<? extends IPublishSourceDomain>> PUBLISH_SOURCE_DOMAIN_CLASS_MAP = new HashMap<PublishSourceEnum, Constructor<? extends IPublishSourceDomain>>();

    /**
     * Package-private; every member of this class is static.
     */
    PublishSourceDomainFactory() {
    }

    /**
     * 未注册的发布源返回null
     */
    public static IPublishSourceDomain createPublishSourceDomain(QingContext qingContext, IDBExcuter dbExcuter,
            ITransactionManagement tx, PublishSourceEnum sourceType) {
        // A null or unregistered sourceType finds no constructor here.
        Constructor<? extends IPublishSourceDomain> constructor = PUBLISH_SOURCE_DOMAIN_CLASS_MAP.get(sourceType);
        if (constructor == null) {
            return null;
        }
        try {
            // Argument order must match the constructor looked up at registration (context,
            // executor, transaction), which differs from this method's parameter order.
            return constructor.newInstance(qingContext, dbExcuter, tx);
        } catch (Exception e) {
            // Any constructor failure, including an exception thrown inside the constructor,
            // surfaces as an unchecked RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /**
     * 由发布源领域类确认发布源类型；发布源未注册时即为发布记录上的类型
     */
    public static PublishSourceEnum confirmSourceTypeByPublishInfo(QingContext qingContext, ITransactionManagement tx,
            IDBExcuter dbExcuter, PublishPO publishPO) throws AbstractQingIntegratedException, SQLException {
        // The caller's parameters come as (tx, dbExcuter) but are passed here as (dbExcuter, tx)
        // to match createPublishSourceDomain.
        IPublishSourceDomain publishSourceDomain = createPublishSourceDomain(qingContext, dbExcuter, tx,
                publishPO.getPublishSourceType());
        if (publishSourceDomain == null) {
            return publishPO.getPublishSourceType();
        }
        return publishSourceDomain.confirmSourceTypeByPublishInfo(publishPO);
    }

    /**
     * 注册发布源领域类
     */
    public static void registPublishSourceDomain(PublishSourceEnum sourceType, Class<? extends IPublishSourceDomain> clazz) {
        try {
            // getConstructor finds only a public constructor with exactly these three parameter
            // types, so a class without one fails at registration rather than at creation.
            PUBLISH_SOURCE_DOMAIN_CLASS_MAP.put(sourceType,
                    clazz.getConstructor(QingContext.class, IDBExcuter.class, ITransactionManagement.class));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
