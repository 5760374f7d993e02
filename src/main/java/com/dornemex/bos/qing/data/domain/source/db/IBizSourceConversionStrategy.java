/*
 * Pluggable ICustomStrategy that turns a business source into database access. It can produce a
 * DBSource description or a connection factory from the source, and a database type or an open
 * connection from an app number.
 */
package com.dornemex.bos.qing.data.domain.source.db;

import com.dornemex.bos.qing.common.strategy.ICustomStrategy;
import com.dornemex.bos.qing.data.exception.db.AbstractDBConnectException;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;

import java.sql.Connection;

public interface IBizSourceConversionStrategy extends ICustomStrategy {

	/**
	 * 根据业务源生成数据库源
	 * @param bizSource
	 */
	public DBSource createDBSourceByBizSource(AbstractSource bizSource);
	
	/**
	 * 根据业务源获取一个数据库连接工厂
	 * @param bizSource
	 */
	public IConnectionFactory createConnFactoryByBizSource(AbstractSource bizSource);
	
	/**
	 * 根据业务源的标识返回数据库类型
	 * @param appNumber
	 */
	public DBSource.DBType createDBSourceTypeByAppNumber(String appNumber);
	
	/**
	 * 通过appnumber创建数据库连接
	 * @param appNumber
	 */
	public Connection createConnectByAppNumber(String appNumber) throws AbstractDBConnectException;
}
