/*
 * Lists strategies for a conflicting font, each with an integer index; NONE carries -1.
 */
package com.dornemex.bos.qing.fontlibrary.model;

public enum HandleConflictFontStrategy {
    NONE(-1),
    IGNORE(0),
    OVERWRITE(1),
    RENAME(2);

    private final int index;

    HandleConflictFontStrategy(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Adds an index lookup beside the built-in name lookup. Every index other than 0, 1 or 2,
     * including -1, gives NONE.
     */
    public static HandleConflictFontStrategy valueOf(int strategy) {
        switch (strategy) {
            case 0:
                return IGNORE;
            case 1:
                return OVERWRITE;
            case 2:
                return RENAME;
            default:
                return NONE;
        }
    }
}
