/*
 * Supplies IOpLogConstant values for font operation logs, and every constant logs under the
 * UPLOAD_FONT_FILE scene.
 */
package com.dornemex.bos.qing.fontlibrary.lplog;

import com.dornemex.bos.qing.oplog.IOpLogConstant;

public enum FontOpLog implements IOpLogConstant {

    EMPTY_DIR("");


    private FontLogScene logScene;
    /**
     * An enum constant is one shared instance, so a value set here is seen by every later reader
     * of that constant until it is set again.
     */
    private String paramsDesc;
    private String dirDesc;


    FontOpLog(String dirDesc) {
        this.dirDesc = dirDesc;
        this.logScene = FontLogScene.UPLOAD_FONT_FILE;
    }

    @Override
    public void setParamsDesc(String paramsDesc) {
        this.paramsDesc = paramsDesc;
    }

    @Override
    public String getLogScene() {
        return logScene.getValue();
    }

    @Override
    public String getParamsDesc() {
        return paramsDesc;
    }

    @Override
    public String getDirDesc() {
        return dirDesc;
    }
}
