/*
 * Holds multi-language parameter-description templates for font operation logs, whose slots are
 * written as $param placeholders.
 */
package com.dornemex.bos.qing.fontlibrary.lplog;

import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.common.i18n.model.MultiLangEnumBridge;

public enum FontOpLogParamDesc {

    SINGLE_NAME(new MultiLangEnumBridge("singleFontName", "字体编码：“$param”，字体显示名称：“$param”", Messages.ProjectName.QING_BIZ_COMMON)),
    MULTI_FONT_CODES(new MultiLangEnumBridge("multiFontCodes", "字体ID：{#1}", Messages.ProjectName.QING_BIZ_COMMON)),
    ;

    private MultiLangEnumBridge value;

    FontOpLogParamDesc(MultiLangEnumBridge value) {
        this.value = value;
    }

    public String getValue() {
        return value.getMLS();
    }

    /**
     * Appends one “$param”, per count and puts that run where #1 stands. With the default text and
     * size 2 the result is 字体ID：{“$param”,“$param”,}, keeping the trailing comma. A size of zero
     * or below inserts nothing.
     */
    public static String createMultiFontCodes(int size) {
        StringBuilder placeholder = new StringBuilder();
        while((size --) > 0) {
            placeholder.append("“$param”,");
        }
        return MULTI_FONT_CODES.getValue().replace("#1", placeholder);
    }
}
