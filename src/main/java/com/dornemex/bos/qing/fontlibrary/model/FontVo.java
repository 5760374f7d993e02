package com.dornemex.bos.qing.fontlibrary.model;

/**
 * A font as the client sends and receives it; preset marks a font created by the preset user.
 */
public class FontVo extends FontEntity {

    private boolean preset;

    public boolean isPreset() {
        return preset;
    }

    public void setPreset(boolean preset) {
        this.preset = preset;
    }
}
