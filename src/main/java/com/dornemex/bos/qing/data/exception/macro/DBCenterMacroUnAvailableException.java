/*
 * Builds macro exceptions for three cases: the app a macro uses is missing, is disabled, or sits
 * in a disabled cloud. Each static factory fetches a localized template by key, with a built-in
 * Chinese default. It then puts the macro name in place of #1 and the app number in place of #2,
 * and pairs the text with a macro ErrorCode offset.
 */
package com.dornemex.bos.qing.data.exception.macro;

import com.dornemex.bos.qing.common.Messages;
import com.dornemex.bos.qing.data.exception.AbstractMacroException;

public class DBCenterMacroUnAvailableException extends AbstractMacroException {

    protected DBCenterMacroUnAvailableException(String message, int errorCode) {
        super(message, errorCode);
    }

    /**
     * Example: macro "m1" and app "a2" give a message naming m1 and a2, with code 7 offset to
     * 2013007.
     */
    public static DBCenterMacroUnAvailableException newAppNotExistException(String macroName, String appNumber) {
        return new DBCenterMacroUnAvailableException(
                Messages.getMLS("appNotExist", "自定义SQL中引用的宏变量“#1”，其使用的应用“#2”不存在或已被删除，请重新设置。")
                        .replace("#1", macroName).replace("#2", appNumber),
                ErrorCode.DB_CENTER_NO_APP);
    }

    /**
     * Code 9, which gives a final code of 2013009.
     */
    public static DBCenterMacroUnAvailableException newAppDisabledException(String macroName, String appNumber) {
        return new DBCenterMacroUnAvailableException(
                Messages.getMLS("appDisabled", "自定义SQL中引用的宏变量“#1”，其使用的应用“#2”被禁用，请重新设置。").replace("#1",
                        macroName).replace("#2", appNumber), ErrorCode.DB_CENTER_APP_DISABLED);
    }

    /**
     * Code 8, which gives a final code of 2013008.
     */
    public static DBCenterMacroUnAvailableException newAppCloudDisabledException(String macroName, String appNumber) {
        return new DBCenterMacroUnAvailableException(
                Messages.getMLS("appCloudDisabled", "自定义SQL中引用的宏变量“#1”，其使用的应用“#2”所在云被禁用，请重新设置。")
                        .replace("#1", macroName).replace("#2", appNumber),
                ErrorCode.DB_CENTER_APP_CLOUD_DISABLED);
    }
}
