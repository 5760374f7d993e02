/*
 * Stores a macro's result column by column, with names and values in parallel lists that the
 * setters keep as given. Both lists need the same size for the indexes to line up. For example,
 * two columns over three rows give two inner lists of three values each.
 */
package com.dornemex.bos.qing.macro.model.vo;

import java.util.List;

/**
 * A macro's result by column: columnValues.get(i) holds every row's value of columnNames.get(i).
 */
public class MacroValue {

    private List<String> columnNames;

    private List<List<Object>> columnValues;

    public List<String> getColumnNames() {
        return columnNames;
    }

    public void setColumnNames(List<String> columnNames) {
        this.columnNames = columnNames;
    }

    public List<List<Object>> getColumnValues() {
        return columnValues;
    }

    public void setColumnValues(List<List<Object>> columnValues) {
        this.columnValues = columnValues;
    }
}
