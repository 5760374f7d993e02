/*
 * Keeps a table's display name and two ordered maps keyed by entry name, one to each entry's
 * display name and one to its own FlyDBTable, so entries can nest. The maps are filled separately,
 * so a name may be in one and not the other.
 */
package com.dornemex.bos.qing.data.model.runtime;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A table with its entry (sub-)tables, keyed by the referencing column's target name.
 */
public class FlyDBTable extends Table {
    private String displayName;
    private Map<String, String> entryNameMaps = new LinkedHashMap<String, String>();
    private Map<String, FlyDBTable> entries = new LinkedHashMap<String, FlyDBTable>();

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * A repeated name replaces its display name but keeps its first position.
     */
    public void addEntryName(String entryName, String displayName) {
        entryNameMaps.put(entryName, displayName);
    }

    /**
     * Live view: removing a name here removes it from entryNameMaps.
     */
    public Set<String> getEntryNames() {
        return entryNameMaps.keySet();
    }

    public Map<String, String> getEntryNameMaps() {
        return entryNameMaps;
    }

    public void addEntry(String entryName, FlyDBTable entry) {
        entries.put(entryName, entry);
    }
}
