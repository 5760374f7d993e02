/*
 * Enum of operation-log constants for public data sources. Each constant carries a multilingual
 * directory description that is resolved on each call, a parameter description that starts as the
 * single-parameter form, and a scene that callers set later.
 */
package com.dornemex.bos.qing.dbmanage.oplog;

import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.common.i18n.model.MultiLangEnumBridge;
import com.dornemex.bos.qing.oplog.IOpLogConstant;

/**
 * 公共数据源操作日志常量类
 */
public enum DbMOpLog implements IOpLogConstant {
    EMPTY_DIR(new MultiLangEnumBridge("dbmOpLogEmptyDir", "", Messages.ProjectName.QING_BIZ_COMMON));

    DbMOpLog(MultiLangEnumBridge values) {
        this.dirDesc = values;
        this.paramsDesc = DbMOpLogParam.SINGLE_PARAM;
    }

    private MultiLangEnumBridge dirDesc;

    public String getDirDesc() {
        return dirDesc.getMLS();
    }

    private String logScene;

    /**
     * Each constant is one shared instance, so a scene or parameter description set here is seen
     * by every later user of that constant.
     */
    public void setLogScene(String logScene) {
        this.logScene = logScene;
    }

    public String getLogScene() {
        return this.logScene;
    }

    private String paramsDesc;

    public void setParamsDesc(String paramsDesc) {
        this.paramsDesc = paramsDesc;
    }

    public String getParamsDesc() {
        return this.paramsDesc;
    }
}
