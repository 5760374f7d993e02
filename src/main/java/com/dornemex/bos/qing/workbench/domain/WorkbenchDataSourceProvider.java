/*
 * Holds one registered IWorkbenchDataSource class and builds a new instance of it on each call,
 * passing the context, executor and transaction. A later register call replaces the class, and
 * getWorkbenchDataSource returns null until one is registered.
 */
package com.dornemex.bos.qing.workbench.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;

import java.lang.reflect.Constructor;

public class WorkbenchDataSourceProvider {
	private static Constructor<? extends IWorkbenchDataSource> constructor = null;

	/**
	 * Fails here, wrapped in RuntimeException, if the class has no public constructor taking those
	 * three types.
	 */
	public static void register(Class<? extends IWorkbenchDataSource> clazz) {
		try {
			constructor = clazz.getConstructor(QingContext.class, IDBExcuter.class, ITransactionManagement.class);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
	}

	public static IWorkbenchDataSource getWorkbenchDataSource(QingContext context, IDBExcuter dbExcuter, ITransactionManagement tx) {
		if (constructor == null)
			return null;
		try {
			return constructor.newInstance(context, dbExcuter, tx);
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}
}
