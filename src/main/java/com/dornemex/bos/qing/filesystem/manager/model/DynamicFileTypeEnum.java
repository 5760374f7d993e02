package com.dornemex.bos.qing.filesystem.manager.model;

/**
 * Files the font library serves: stored font files, and the CSS and JS generated per account.
 */
public enum DynamicFileTypeEnum {
    FONT, CSS, JS;

    /**
     * Case-insensitive name, e.g. "css"; null when unknown.
     */
    public static DynamicFileTypeEnum convert(String type) {
        for (DynamicFileTypeEnum value : values()) {
            if (value.name().equalsIgnoreCase(type)) {
                return value;
            }
        }
        return null;
    }

    /**
     * The T_QING_CONFIG key and cache key of this type's content for the account.
     */
    public String getKey(String accountId) {
        return "qing.fontlib." + name().toLowerCase() + "." + accountId;
    }
}
