/*
 * Holds one registered SourceRefDao class and creates a new instance of it, bound to the given
 * executor, on each getSourceRefDao call.
 */
package com.dornemex.bos.qing.sourcemanage;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.sourcemanage.dao.SourceRefDao;

/**
 * source 到 ref 的 数据库操作工厂
 * 可以通过注册不同继承SourceRefDao的类，来实现不同数据库库操作
 * */
public class SourceRefProviderFactory {

	private static Class<SourceRefDao> sourceRefClass;

	private SourceRefProviderFactory() {
	}

	/**
	 * source 到 ref 操作的注册接口
	 * 
	 * @param refClass
	 *            source到ref操作的实现类
	 */
	public static synchronized void regist(Class<SourceRefDao> refClass) {
		sourceRefClass = refClass;
	}

	/**
	 * Returns null until regist has been called. The registered class needs an accessible no-arg
	 * constructor for newInstance.
	 */
	public static final SourceRefDao getSourceRefDao(IDBExcuter dbExcuter)
			throws InstantiationException, IllegalAccessException {
		if(sourceRefClass == null) {
			return null;
		}
		SourceRefDao instance = sourceRefClass.newInstance();
		instance.setDbExcuter(dbExcuter);
		return instance;
	}
}
