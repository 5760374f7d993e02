package com.dornemex.bos.qing.message.model;

/**
 * Each constant carries a one-character code, mostly digits but also letters. Codes are not in
 * declaration order, so match on getBizType() rather than ordinal(). Keep codes unique.
 */
public enum BizTypeEnum {
    SYSTEM_NEWS("0"), //系统消息
    HAND_OVER_NEWS("1"), //移交消息
    AUTHORIZED_NEWS("2"), //可见性变更消息
    QUARTZ_NEWS("3"), //预置包推送消息
    QUARTZ_SUCCESS("6"), //定时刷新创建消息提醒
    QUARTZ_WARNINGRULE_UNMATCHED("8"), //定时刷新告警规则消息提醒
    QUARTZ_PUSH_PART_FAIL("h"), //定时推送部分失败错误消息
    THEME_SUCCESS("7"), //主题创建成功消息提醒
    QING_RELEASE_NEWS("4"), //云版本发布消息
    OPERATIONS_NEWS("a"), //BI运营消息
    QUESTIONNAIRE_NEWS("b"), //问卷消息
    LAPP_SYNC_ROLE("5"), //同步角色
    QDM_COOP_MEM("c"), //模型协作消息
    QDM_UPDATE_MODELSET_STATUS("d"), //发布模型状态消息
    QDM_DEPLOY_MODEL("e"), //模型部署消息
    AUTH_PUBLIC_DB("9"), //授权公共数据库消息
    QDM_ONCE_MATERIALIZED_SUCCESS("f"), //作业执行成功消息
    QDM_ONCE_MATERIALIZED_NEWS("g"), //作业执行报错消息

    ;
    private String bizType;

    public String getBizType() {
        return bizType;
    }

    BizTypeEnum(String bizType) {
        this.bizType = bizType;
    }
}
