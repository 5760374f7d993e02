package com.dornemex.bos.qing.data.model.runtime;

import java.util.ArrayList;
import java.util.List;

/**
 * Column metadata of a table, a user SQL or a stored procedure ("table peer"). Columns whose type
 * maps to no DataType are kept apart as other fields.
 */
public class Table {
    private String name;
    private String source;
    private List<Field> fields = new ArrayList<Field>();
    private List<Field> otherFields = new ArrayList<Field>();

    public void setName(String name) {
        this.name = name;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public List<Field> getFields() {
        return fields;
    }

    public void addField(Field field) {
        fields.add(field);
    }

    public void addOtherField(Field field) {
        otherFields.add(field);
    }
}
