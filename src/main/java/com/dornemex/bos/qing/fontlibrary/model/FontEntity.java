/*
 * Carries a font's id, code and display name together with a list of its resource files, which
 * starts as an empty mutable list.
 */
package com.dornemex.bos.qing.fontlibrary.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A font with its resource files. The resource list starts empty, so a font without resources
 * still iterates.
 */
public class FontEntity {

    protected String id;
    protected String code;
    protected String displayName;
    /**
     * setFontResourcePos replaces this list, so after a null is set addFontResource throws
     * NullPointerException and the getter returns null.
     */
    protected List<FontResourcePo> fontResourcePos = new ArrayList<>(16);

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<FontResourcePo> getFontResourcePos() {
        return fontResourcePos;
    }

    public void setFontResourcePos(List<FontResourcePo> fontResourcePos) {
        this.fontResourcePos = fontResourcePos;
    }

    /**
     * Adds to the same list the getter returns, which is handed out as is, not copied.
     */
    public void addFontResource(FontResourcePo fontResourcePo) {
        fontResourcePos.add(fontResourcePo);
    }
}
