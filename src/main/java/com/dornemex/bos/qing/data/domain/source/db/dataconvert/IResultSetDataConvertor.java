package com.dornemex.bos.qing.data.domain.source.db.dataconvert;

import com.dornemex.bos.qing.datasource.meta.DataType;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads a column of the current row as the value of its DataType.
 */
public interface IResultSetDataConvertor {
    Object getValue(ResultSet rs, int columnIndex, DataType dataType) throws SQLException;
}
