/*
 * Supplies a JDBC connection on each call; failing to connect throws AbstractDBConnectException.
 */
package com.dornemex.bos.qing.data.domain.source.db;

import com.dornemex.bos.qing.data.exception.db.AbstractDBConnectException;

import java.sql.Connection;

public interface IConnectionProvider {
    Connection prepareConn() throws AbstractDBConnectException;
}
