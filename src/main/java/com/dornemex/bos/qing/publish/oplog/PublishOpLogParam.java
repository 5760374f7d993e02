/*
 * Localized templates for the parameter part of an operation-log message. Each template has a key,
 * a default Chinese text and the QING_BIZ_COMMON project.
 */
package com.dornemex.bos.qing.publish.oplog;

import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.common.i18n.model.MultiLangEnumBridge;

/**
 * Description:
 *      包含动态消息的部分信息
 */
public enum PublishOpLogParam {
    /**
     * The number of $param placeholders ranges from one here to four in PUBLISH_MOVE_RENAME_PARAM.
     * RENAME_PARAM has two and PUBLISH_MOVE_PARAM has three.
     */
    SINGLE_PARAM(new MultiLangEnumBridge("singleParam","“$param”",Messages.ProjectName.QING_BIZ_COMMON)),
    INFO_PARAM(new MultiLangEnumBridge("infoParam","“$param”的信息",Messages.ProjectName.QING_BIZ_COMMON)),
    PUSH_SCHEMA_PARAM(new MultiLangEnumBridge("pushSchemaParam","“$param”的推送方案",Messages.ProjectName.QING_BIZ_COMMON)),
    RENAME_PARAM(new MultiLangEnumBridge("renameParam","“$param”的名称为“$param”",Messages.ProjectName.QING_BIZ_COMMON)),
    PUBLISH_MOVE_PARAM(new MultiLangEnumBridge("publishMoveParam","“$param”的发布路径“$param”为“$param”",Messages.ProjectName.QING_BIZ_COMMON)),
    PUBLISH_MOVE_RENAME_PARAM(new MultiLangEnumBridge("publishMoveRenameParam","“$param”的名称为“$param”，发布路径“$param”为“$param”",Messages.ProjectName.QING_BIZ_COMMON)),

    ;

    private MultiLangEnumBridge value;

    PublishOpLogParam(MultiLangEnumBridge multiLangEnumBridge) {
        this.value = multiLangEnumBridge;
    }

    /**
     * Calls getMLS on every access rather than caching a resolved string.
     */
    public String getValue() {
        return value.getMLS();
    }
}
