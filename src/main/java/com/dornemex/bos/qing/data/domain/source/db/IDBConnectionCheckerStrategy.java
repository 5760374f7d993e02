package com.dornemex.bos.qing.data.domain.source.db;

import com.dornemex.bos.qing.common.strategy.ICustomStrategy;
import com.dornemex.bos.qing.data.exception.db.AbstractDBConnectException;

/**
 * The platform's say before any data-source connection is opened; it throws to refuse.
 */
public interface IDBConnectionCheckerStrategy extends ICustomStrategy {
    void check() throws AbstractDBConnectException;
}
