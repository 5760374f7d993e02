package com.dornemex.bos.qing.fontlibrary.model;

/**
 * A font found in an import package; handleStrategy is a HandleConflictFontStrategy index.
 */
public class ImportFontVo {

    private String code;
    private String displayName;
    private int handleStrategy;

    public ImportFontVo() {
    }

    public ImportFontVo(String code, String displayName) {
        this.code = code;
        this.displayName = displayName;
    }

    public String getCode() {
        return code;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getHandleStrategy() {
        return handleStrategy;
    }
}
