/*
 * Holds operation-log scene names, each wrapping a MultiLangEnumBridge whose multi-language text
 * getValue returns through getMLS.
 */
package com.dornemex.bos.qing.fontlibrary.lplog;

import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.common.i18n.model.MultiLangEnumBridge;

public enum FontLogScene {

    UPLOAD_FONT_FILE(new MultiLangEnumBridge("uploadFontFile", "上传文件字体", Messages.ProjectName.QING_BIZ_COMMON)),
    ;

    private MultiLangEnumBridge value;

    FontLogScene(MultiLangEnumBridge value) {
        this.value = value;
    }

    public String getValue() {
        return value.getMLS();
    }
}
