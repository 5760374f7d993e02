/*
 * Serializable table of preview results: column names, rows of cell values, a total row count and
 * the indexes of columns without permission. Callers build it step by step: addField appends a
 * name, createRow appends an empty row and returns it, and that row's createColumn appends an
 * empty cell whose value is then set. Cells match fields only by position.
 */
package com.dornemex.bos.qing.macro.model.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PreviewData implements Serializable {
    
    private static final long serialVersionUID = -3357050936834894466L;
    
    /**
     * Set independently of rows, never derived from the number of rows held.
     */
    private int totalRowCount;
    /**
     * The lists stay null until the first add, so an empty preview returns null, not an empty
     * list.
     */
    private List<String> fields;
    private List<Row> rows;
    /**
     * Positions in fields, e.g. 2 marks the third column.
     */
    private List<Integer> noPermFieldIndex;
    
    public List<Integer> getNoPermFieldIndex() {
        return noPermFieldIndex;
    }

    public void setNoPermFieldIndex(List<Integer> noPermFieldIndex) {
        this.noPermFieldIndex = noPermFieldIndex;
    }

    public PreviewData() {
    }

    public int getTotalRowCount() {
        return totalRowCount;
    }

    public List<Row> getRows() {
        return rows;
    }

    public List<String> getFields() {
        return fields;
    }

    public void setTotalRowCount(int totalRowCount) {
        this.totalRowCount = totalRowCount;
    }

    public void addField(String field) {
        if (fields == null) {
            fields = new ArrayList<String>();
        }
        fields.add(field);
    }

    public Row createRow() {
        if (rows == null) {
            rows = new ArrayList<Row>();
        }

        Row row = new Row();
        rows.add(row);
        return row;
    }

    public static class Row {
        private List<Column> columns;

        public Column createColumn() {
            if (columns == null) {
                columns = new ArrayList<Column>();
            }
            Column column = new Column();
            columns.add(column);
            return column;
        }

        public List<Column> getColumns() {
            return columns;
        }
    }

    public static class Column {
        private Object value;

        public Object getValue() {
            return value;
        }      

        public void setValue(Object value) {
            this.value = value;
        }

    }
}
