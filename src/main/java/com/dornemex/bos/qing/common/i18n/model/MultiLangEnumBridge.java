/*
 * Keeps a key, a default text and a project, and passes all three to Messages.getMLS on each
 * getMLS() call, so the text is looked up when it is read, not when the bridge is built.
 */
package com.dornemex.bos.qing.common.i18n.model;

import com.dornemex.bos.qing.common.i18n.Messages;

/**
 * A localized text of an enum constant, resolved when asked for.
 */
public class MultiLangEnumBridge {

    private final String key;
    private final String defaultText;
    private final Messages.ProjectName projectName;

    public MultiLangEnumBridge(String key, String defaultText, Messages.ProjectName projectName) {
        this.key = key;
        this.defaultText = defaultText;
        this.projectName = projectName;
    }

    public String getMLS() {
        return Messages.getMLS(key, defaultText, projectName);
    }
}
