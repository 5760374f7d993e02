package com.dornemex.bos.qing.common.i18n;

import com.dornemex.bos.qing.common.context.QingContext;

/**
 * Localized texts per project. No language bundles ship, so the default text is returned.
 */
public class Messages {

    public enum ProjectName {
        MSERVICE_QING, QING_BIZ_COMMON, QING_COMMON, QING_MODELER, QING_THEME
    }

    public static String getMLS(String key, String defaultText, ProjectName projectName) {
        return defaultText;
    }

    public static String getMLS(QingContext qingContext, String key, String defaultText, ProjectName projectName) {
        return getMLS(key, defaultText, projectName);
    }
}
