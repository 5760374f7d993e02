package com.dornemex.bos.qing.data.domain.source.db.handler;

import com.dornemex.bos.qing.data.domain.source.db.query.ResultSetHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * One column of every row, as the driver hands it out; the caller names the element type.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ColumnListHandler implements ResultSetHandler<List> {
    private final int columnIndex;

    public ColumnListHandler(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    @Override
    public List handle(ResultSet rs) throws SQLException {
        List rows = new ArrayList();
        while (rs.next()) {
            rows.add(rs.getObject(columnIndex));
        }
        return rows;
    }
}
