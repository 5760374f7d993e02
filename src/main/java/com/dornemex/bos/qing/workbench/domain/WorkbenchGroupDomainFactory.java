/*
 * Maps each RefPathType to the constructor of an IGroupDomain class and builds a fresh instance
 * per request from the given context, executor and transaction. Registration must come before
 * lookup, and a type with nothing registered yields null.
 */
package com.dornemex.bos.qing.workbench.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.workbench.model.RefPathType;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class WorkbenchGroupDomainFactory {

	private static Map<RefPathType, Constructor<? extends IGroupDomain>> map = new HashMap<>();

	public static void register(RefPathType refPathType, Class<? extends IGroupDomain> clazz) {
		// The first registration per type wins: later calls for the same type are ignored, and
		// their class is never checked for the constructor.
		if(map.get(refPathType) == null) {
			Constructor<? extends IGroupDomain> constructor = null;
			try {
				constructor = clazz.getConstructor(QingContext.class, IDBExcuter.class, ITransactionManagement.class);
			} catch (NoSuchMethodException e) {
				throw new RuntimeException(e);
			}
			map.put(refPathType, constructor);
		}
	}

	public static IGroupDomain newPublishDomain(QingContext qingContext, IDBExcuter dbExcuter, ITransactionManagement tx, RefPathType refPathType) {
		Constructor<? extends IGroupDomain> constructor = map.get(refPathType);
		if (constructor == null)
			return null;
		try {
			// Any reflective failure, including an exception thrown inside the constructor, is
			// rethrown as RuntimeException.
			return constructor.newInstance(qingContext, dbExcuter, tx);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
