/*
 * Operation-log constants for the image library. Each constant pairs a localized directory
 * description with a parameter template, and every constant starts with the single-parameter
 * pattern. logScene and paramsDesc are mutable fields on enum singletons, so a setter call changes
 * them for every caller that uses that constant.
 */
package com.dornemex.bos.qing.imagelibrary.oplog;

import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.common.i18n.model.MultiLangEnumBridge;
import com.dornemex.bos.qing.oplog.IOpLogConstant;

/**
 * 图片库操作日志常量类
 */
public enum ImageLibOpLog implements IOpLogConstant {
    EMPTY_DIR(new MultiLangEnumBridge("libOpLogEmptyDir", "", Messages.ProjectName.QING_BIZ_COMMON)),
    /**
     * The default text holds a $param placeholder for the directory name, while EMPTY_DIR's
     * default text is empty.
     */
    IMAGE_DIR(new MultiLangEnumBridge("libOpLogImageDir", "（图片目录“$param”）", Messages.ProjectName.QING_BIZ_COMMON));

    ImageLibOpLog(MultiLangEnumBridge values) {
        this.dirDesc = values;
        this.paramsDesc = ImageLibOpLogParam.SINGLE_PARAM;
    }

    private MultiLangEnumBridge dirDesc;

    public String getDirDesc() {
        // The localized text is read from the bridge on each call rather than stored on the
        // constant.
        return dirDesc.getMLS();
    }

    private String logScene;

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
