/*
 * Builds and recognises macro placeholders in SQL text, and adds or strips the prefix that marks
 * shared macros. format wraps an id as '$id', and matcher finds such placeholders in SQL and
 * yields only the id. An id made of lowercase letters, digits and underscores that goes through
 * format is therefore found again by matcher. Both regex patterns are compiled once in the static
 * block and reused by every call. The prefix helpers for uids and display names use the same
 * prefix value, so the two sets behave the same.
 */
package com.dornemex.bos.qing.macro.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MacroFormatHelper {
    
    /**
     * 用于在sql语句上标记宏
     */
    private static final String FORMAT = "'$%s'";
    
    private static Pattern userSqlMacroPattern;
    
    private static Pattern macroUidPattern;
    
    static {
        // The lookbehind and lookahead keep the quotes and dollar sign out of the match. In "where
        // org = '$org_id'", find() yields "org_id". '$Org' is not matched because uppercase
        // letters fall outside the class.
        String userSqlRegex = "(?<=\\'\\$)[\\da-z_]+(?=\\')";
        userSqlMacroPattern = Pattern.compile(userSqlRegex);
        
        // Anchored at both ends, so the whole text must match: "$org_id" passes, while "org_id",
        // "$", "$Org" and "$org-id" fail.
        String macroUidRegex = "^\\$[\\da-z_]+$";
        macroUidPattern = Pattern.compile(macroUidRegex);
    }

    public static String format(String macroId) {
        return String.format(MacroFormatHelper.FORMAT, macroId);
    }
    
    public static Matcher matcher(String sql) {
        return userSqlMacroPattern.matcher(sql);
    }
    
    /*
     * 公共宏uid和displayName格式定义
     * 控制前后端在处理公共宏名显示及设置的展现形式一致性
     */
    private static final String SYS_SHARED_UID_PREFIX = "SHARED-";
    private static final String SYS_SHARED_DISPLAYNAME_PREFIX = "SHARED-";
    
    public static boolean isSysSharedUidFormat(String text) {
        // A null text throws NullPointerException here, and so do the remove helpers that call
        // this.
        return text.startsWith(SYS_SHARED_UID_PREFIX);
    }
    
    public static String removeSharedUidPrefix(String text) {
        if(isSysSharedUidFormat(text)) {
            // Strips one prefix only: "SHARED-abc" becomes "abc", and text without the prefix
            // comes back unchanged.
            text = text.substring(SYS_SHARED_UID_PREFIX.length());
        }
        return text;
    }
    
    public static String addSharedUidPrefix(String text) {
        // Adds the prefix unconditionally, so calling this on "SHARED-abc" gives
        // "SHARED-SHARED-abc".
        return SYS_SHARED_UID_PREFIX + text;
    }
    
    public static boolean isSysSharedDisplayNameFormat(String text) {
        return text.startsWith(SYS_SHARED_DISPLAYNAME_PREFIX);
    }
    
    public static String removeSharedDisplayNamePrefix(String text) {
        if(isSysSharedDisplayNameFormat(text)) {
            text = text.substring(SYS_SHARED_DISPLAYNAME_PREFIX.length());
        }
        return text;
    }
    
    public static String addSharedDisplayNamePrefix(String text) {
        return SYS_SHARED_DISPLAYNAME_PREFIX + text;
    }
    
    /**
     * 只有以$开头、后接小写字母、数字、下划线的文本能通过这个验证
     */
    public static boolean checkMacroUidFormat(String text) {
    	Matcher matcher = macroUidPattern.matcher(text);
    	return matcher.matches();
    }
}
