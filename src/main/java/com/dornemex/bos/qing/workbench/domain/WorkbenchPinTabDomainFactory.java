/*
 * Maps each RefPathType to the constructor of an AbstractPinTabDomain subclass and creates a new
 * instance per request from the given context, executor and transaction. The constructor is looked
 * up once at registration, so a class without the expected public constructor fails right away.
 */
package com.dornemex.bos.qing.workbench.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.workbench.model.RefPathType;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * 工作台 - 页签领域工厂
 */
public class WorkbenchPinTabDomainFactory {

	private static Map<RefPathType, Constructor<? extends AbstractPinTabDomain>> map = new HashMap<>();

	public static void register(RefPathType refPathType, Class<? extends AbstractPinTabDomain> clazz) {
		Constructor<? extends AbstractPinTabDomain> constructor = null;
		try {
			constructor = clazz.getConstructor(QingContext.class, IDBExcuter.class, ITransactionManagement.class);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
		// Unlike the group factory, a later registration for the same type replaces the earlier
		// one.
		map.put(refPathType, constructor);
	}

	/**
	 * Returns null when no class is registered for the type; reflective failures are rethrown as
	 * RuntimeException.
	 */
	public static AbstractPinTabDomain newPinTabDomain(QingContext qingContext, IDBExcuter dbExcuter, ITransactionManagement tx, RefPathType refPathType) {
		Constructor<? extends AbstractPinTabDomain> constructor = map.get(refPathType);
		if (constructor == null)
			return null;
		try {
			return constructor.newInstance(qingContext, dbExcuter, tx);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
