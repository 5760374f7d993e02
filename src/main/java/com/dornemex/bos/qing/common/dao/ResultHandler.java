/*
 * Turns an open query result set into the caller's value.
 */
package com.dornemex.bos.qing.common.dao;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface ResultHandler<T> {

    T handle(ResultSet rs) throws SQLException;
}
