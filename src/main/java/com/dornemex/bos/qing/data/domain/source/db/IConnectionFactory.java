/*
 * Lets each user supply its own way of opening a Connection, together with a supportKSql flag.
 */
package com.dornemex.bos.qing.data.domain.source.db;

import com.dornemex.bos.qing.data.exception.db.AbstractDBConnectException;

import java.sql.Connection;

/**
 * 提供数据库连接的工厂，用于隔离各个使用方具体的连接方式
 */
public interface IConnectionFactory {
	public Connection createConnect() throws AbstractDBConnectException;
	public boolean supportKSql();
}
