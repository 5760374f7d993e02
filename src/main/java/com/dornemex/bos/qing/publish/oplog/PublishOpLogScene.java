/*
 * Localized labels for the scene that an operation-log message belongs to. Each label is built
 * from a key, a default Chinese text and a project name.
 */
package com.dornemex.bos.qing.publish.oplog;

import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.common.i18n.model.MultiLangEnumBridge;

/**
 * 发布管理动态消息的归属场景
 */
public enum PublishOpLogScene {
    /**
     * The first four constants use the QING_BIZ_COMMON project, while the last three use
     * QING_THEME.
     */
    PUBLISH_MANAGE_DIR(new MultiLangEnumBridge("publishManageDir","发布管理目录",Messages.ProjectName.QING_BIZ_COMMON)),
    EMAIL_PUSH_LOG(new MultiLangEnumBridge("emailPushLog","邮件推送明细",Messages.ProjectName.QING_BIZ_COMMON)),        //邮件定时推送的日志动态信息
    EMAIL_PUSH_CONFIG(new MultiLangEnumBridge("emailPushConfig","邮件定时推送配置",Messages.ProjectName.QING_BIZ_COMMON)),        //邮件定时推送的日志动态信息
    PUBLISH_LOG(new MultiLangEnumBridge("publishLog","发布记录",Messages.ProjectName.QING_BIZ_COMMON)),
    YZJ_PUSH_CONFIG(new MultiLangEnumBridge("yzjPushConfig","云之家定时推送配置",Messages.ProjectName.QING_THEME)),  //云之家定时推送动态
    WXQYH_PUSH_CONFIG(new MultiLangEnumBridge("wxqyhPushConfig","企业微信定时推送配置",Messages.ProjectName.QING_THEME)),
    DINDDING_PUSH_CONFIG(new MultiLangEnumBridge("dinddingPushConfig","钉钉定时推送配置",Messages.ProjectName.QING_THEME)),
    ;

    private MultiLangEnumBridge value;

    PublishOpLogScene(MultiLangEnumBridge multiLangEnumBridge) {
        this.value = multiLangEnumBridge;
    }

    /**
     * This text is what PublishOpLog.getLogScene returns once a scene has been set on a log
     * constant.
     */
    public String getValue() {
        return value.getMLS();
    }
}
