/*
 * Reads numeric Hive columns as BigDecimal by first asking the result set metadata for the
 * column's JDBC type. FLOAT and DOUBLE values keep at most 15 decimal places, rounded half-up,
 * while BIGINT and INTEGER convert exactly. A SQL NULL gives null in each of these branches, and
 * any other type is handled by the parent converter.
 */
package com.dornemex.bos.qing.data.domain.source.db.dataconvert.impl;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * hive数值列按JDBC类型分别读取，并转换为BigDecimal
 */
public class HiveResultSetDataConvertor extends DefaultResultSetDataConvertor {

    @Override
    protected Object getNumber(ResultSet rs, int columnIndex) throws SQLException {
        ResultSetMetaData meta = rs.getMetaData();
        int type = meta.getColumnType(columnIndex);
        if(type == Types.FLOAT){
            float value = rs.getFloat(columnIndex);
            // wasNull has to be checked straight after the getter, because getFloat returns 0 for
            // a NULL column.
            if (rs.wasNull()) return null;
            // Float.toString gives the short decimal form, so 0.1f becomes 0.1 rather than the
            // long binary expansion that new BigDecimal(float) would keep.
            BigDecimal bigDecimal = new BigDecimal(Float.toString(value));
            // Example: a scale of 21 is cut to 15 and rounded half-up; 1.0E-20 becomes 0E-15.
            if (bigDecimal.scale() > 15) {
                bigDecimal = bigDecimal.setScale(15, RoundingMode.HALF_UP);
            }
            return bigDecimal;
        }
        if(type == Types.DOUBLE){
            double value = rs.getDouble(columnIndex);
            if (rs.wasNull()) return null;
            // BigDecimal.valueOf(double) goes through Double.toString, so 0.1 stays 0.1. A value
            // like 1.0E-20 (scale 21) is then rounded to scale 15.
            BigDecimal bigDecimal = BigDecimal.valueOf(value);
            if (bigDecimal.scale() > 15) {
                bigDecimal = bigDecimal.setScale(15, RoundingMode.HALF_UP);
            }
            return bigDecimal;
        }
        if(type == Types.BIGINT){
            long value = rs.getLong(columnIndex);
            if (rs.wasNull()) return null;
            BigDecimal bigDecimal = BigDecimal.valueOf(value);
            return bigDecimal;
        }
        if(type == Types.INTEGER){
            int value = rs.getInt(columnIndex);
            if (rs.wasNull()) return null;
            BigDecimal bigDecimal = BigDecimal.valueOf(value);
            return bigDecimal;
        }
        return super.getNumber(rs, columnIndex);
    }

}
