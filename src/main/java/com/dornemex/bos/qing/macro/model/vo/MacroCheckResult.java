/*
 * Result of checking one macro: its id, a MacroStatus and, where relevant, lists of property names
 * lacking permission or not existing, plus an app number. It is a plain holder: nothing here
 * validates or links the fields, so setting the status does not clear the lists.
 */
package com.dornemex.bos.qing.macro.model.vo;

import com.dornemex.bos.qing.macro.model.MacroStatus;

import java.util.List;

public class MacroCheckResult {
    private String macroId;
    private MacroStatus macroStatus;
    //实体无权限字段的别名
    private List<String> noPermPropertyNames;
    private List<String> notExistPropertyNames;

    private String appNumber;

    public MacroCheckResult() {
    }

    /**
     * Starts with only the id; status, both lists and app number stay null until set.
     */
    public MacroCheckResult(String macroId) {
        this.macroId = macroId;
    }

    public String getMacroId() {
        return macroId;
    }

    public void setMacroId(String macroId) {
        this.macroId = macroId;
    }

    public MacroStatus getMacroStatus() {
        return macroStatus;
    }

    public void setMacroStatus(MacroStatus macroStatus) {
        this.macroStatus = macroStatus;
    }

    public List<String> getNoPermPropertyNames() {
        return noPermPropertyNames;
    }

    public void setNoPermPropertyNames(List<String> noPermPropertyNames) {
        this.noPermPropertyNames = noPermPropertyNames;
    }

    public List<String> getNotExistPropertyNames() {
        return notExistPropertyNames;
    }

    public void setNotExistPropertyNames(List<String> notExistPropertyNames) {
        this.notExistPropertyNames = notExistPropertyNames;
    }

    public String getAppNumber() {
        return appNumber;
    }

    public void setAppNumber(String appNumber) {
        this.appNumber = appNumber;
    }
}
