/*
 * Describes the directory part of an operation-log message. Each constant holds a localized label
 * whose default text may contain a $param placeholder. setLogScene and setParamsDesc change state
 * on the shared enum constant, so a value set by one caller is seen by every later user of that
 * constant.
 */
package com.dornemex.bos.qing.publish.oplog;

import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.common.i18n.model.MultiLangEnumBridge;
import com.dornemex.bos.qing.oplog.IOpLogConstant;

/**
 *
 * 目录「$路径」；提示说明「（卡片库/数据工作台/卡片库：“$param”）」
 */
public enum PublishOpLog implements IOpLogConstant {
    EMPTY_DIR(new MultiLangEnumBridge("emptyDir","",Messages.ProjectName.MSERVICE_QING)),
    CARD_PUBLISH_MANAGE_DIR(new MultiLangEnumBridge("cardPublishManageDir","（卡片库）",Messages.ProjectName.MSERVICE_QING)),
    DATA_ANALYSIS_CENTER(new MultiLangEnumBridge("dataAnalysisCenter","（数据工作台）",Messages.ProjectName.MSERVICE_QING)),
    CARD_PUBLISH_LOG_DIR(new MultiLangEnumBridge("cardPublishLogDir","（卡片库：“$param”）",Messages.ProjectName.MSERVICE_QING)),
    QING_ANALYSIS_CENTER_DIR(new MultiLangEnumBridge("qingAnalysisCenterDir","（数据工作台：“$param”）",Messages.ProjectName.MSERVICE_QING)),
    EMAIL_PUSH_LOG_DIR(new MultiLangEnumBridge("emailPushLogDir","（邮件定时推送配置”$param“）",Messages.ProjectName.MSERVICE_QING)),
    ;

    private MultiLangEnumBridge dirDesc;
    private PublishOpLogScene logScene;
    private PublishOpLogParam paramsDesc;

    /**
     * Every constant starts with SINGLE_PARAM as its parameter description until setParamsDesc
     * replaces it.
     */
    PublishOpLog(MultiLangEnumBridge dirDesc){
        this.dirDesc=dirDesc;
        paramsDesc = PublishOpLogParam.SINGLE_PARAM;
    }

    public String getDirDesc(){
        return this.dirDesc.getMLS();
    }

    public void setLogScene(PublishOpLogScene logScene){
        this.logScene = logScene;
    }

    /**
     * logScene starts as null, so this throws NullPointerException until setLogScene has been
     * called on the constant.
     */
    public String getLogScene(){
        return this.logScene.getValue();
    }

    public void setParamsDesc(PublishOpLogParam paramsDesc){
        this.paramsDesc = paramsDesc;
    }

    public String getParamsDesc(){
        return this.paramsDesc.getValue();
    }

}
