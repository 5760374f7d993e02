/*
 * Picks a typed ResultSet getter for each DataType: INT and NUMBER go through getNumber, DATE and
 * DATETIME come back as java.sql.Date and Timestamp, BOOLEAN gets a null check, and any other type
 * is read as a string.
 */
package com.dornemex.bos.qing.data.domain.source.db.dataconvert.impl;

import com.dornemex.bos.qing.data.domain.source.db.dataconvert.IResultSetDataConvertor;
import com.dornemex.bos.qing.data.util.AbstractConverter;
import com.dornemex.bos.qing.datasource.meta.DataType;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DefaultResultSetDataConvertor implements IResultSetDataConvertor {

    @Override
    public Object getValue(ResultSet rs, int columnIndex, DataType dataType) throws SQLException {
        switch (dataType) {
        case INT:
        case NUMBER:
            return getNumber(rs, columnIndex);
        case DATE:
            return rs.getDate(columnIndex);
        case DATETIME:
            return rs.getTimestamp(columnIndex);
        case BOOLEAN:
            // getBoolean gives false for SQL NULL, so wasNull tells a stored false apart from a
            // missing value.
            boolean value = rs.getBoolean(columnIndex);
            return rs.wasNull() ? null : value;
        default:
            return rs.getString(columnIndex);
        }
    }

    protected Object getNumber(ResultSet rs, int columnIndex) throws SQLException {
        // A NULL column stays null; only non-null decimals go through getSafetyBigDecimal.
        BigDecimal value = rs.getBigDecimal(columnIndex);
        return value == null ? null : AbstractConverter.getSafetyBigDecimal(value);
    }
}
