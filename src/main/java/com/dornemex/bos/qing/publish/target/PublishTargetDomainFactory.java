/*
 * Keeps a static registry from integer target types to the four-argument constructors of publish
 * target domain classes. Registering a class looks up its public constructor taking context,
 * transaction manager, database executor and schedule engine. Creating a domain invokes that
 * constructor reflectively, so each type must be registered first.
 */
package com.dornemex.bos.qing.publish.target;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.schedule.IScheduleEngine;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PublishTargetDomainFactory {
    /**
     * A later registration for the same type replaces the earlier constructor.
     */
    private static Map<Integer, Constructor<? extends AbstractPublishTargetDomain>> PUBLISH_TARGET_DOMAIN_CLASS_MAP = new HashMap<Integer, Constructor<? extends AbstractPublishTargetDomain>>();

    PublishTargetDomainFactory() {
    }

    /**
     * Returns the map's own key set, so later registrations appear in it.
     */
    public static Set<Integer> getPublishTargetKey() {
        return PUBLISH_TARGET_DOMAIN_CLASS_MAP.keySet();
    }

    public static AbstractPublishTargetDomain createPublishTargetDomain(QingContext qingContext,
                                                                        ITransactionManagement tx, IDBExcuter idbExcuter, IScheduleEngine scheduleEngine, Integer targetType) {
        Constructor<? extends AbstractPublishTargetDomain> constructor = PUBLISH_TARGET_DOMAIN_CLASS_MAP
                .get(targetType);
        // An unregistered type yields null rather than an exception.
        if (constructor == null) {
            return null;
        } else {
            try {
                return constructor.newInstance(qingContext, tx, idbExcuter, scheduleEngine);
            } catch (Exception e) {
                // Reflective failures, including exceptions thrown inside the constructor, surface
                // unchecked.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * 注册业务类
     *
     * @param tartgetType
     * @param clazz
     */
    public static void registPublishTargetDomain(int tartgetType,
                                                 Class<? extends AbstractPublishTargetDomain> clazz) {
        Constructor<? extends AbstractPublishTargetDomain> constructor;
        try {
            // Without a public constructor of exactly these parameter types, nothing is registered
            // and the failure is rethrown unchecked.
            constructor = clazz.getConstructor(QingContext.class, ITransactionManagement.class,
                    IDBExcuter.class, IScheduleEngine.class);
            PUBLISH_TARGET_DOMAIN_CLASS_MAP.put(tartgetType, constructor);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

}
