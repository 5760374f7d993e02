package com.dornemex.bos.qing.data.domain.source.db.validate;

import com.dornemex.bos.qing.data.model.designtime.source.DBSource.DBType;
import com.dornemex.bos.qing.util.StringUtils;
import com.dornemex.bos.qing.util.SystemPropertyUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 执行sql语句：校验sql的合法性
 */
public class SqlValidatorUtil {
    /**
     * 是否开启 SQL 校验的属性键，默认开启
     */
    private final static String PROPERTY_NEED_VALIDATE_KEY = "qing.sql.validate.enable";

    /**
     * The first validator that throws stops the loop, so a semicolon is reported before a keyword.
     */
    private final static List<ISqlValidator> SQL_VALIDATORS = new ArrayList<>(3);

    static {
        SQL_VALIDATORS.add(new SqlSymbolValidator());
        SQL_VALIDATORS.add(new SqlKeywordValidator());
        SQL_VALIDATORS.add(new SqlTableNameValidator());
    }

    /**
     * 1.移除注释和字符串
     * 2.检查多条可执行sql
     * 3.检查关键字
     * 4.检查表名
     */
    public static void doValidate(String sql, DBType dbType) throws IllegalArgumentException {
        // Per-tenant switch qing.sql.validate.enable, default true; when it is off, nothing is
        // checked.
        if (!checkValidateEnable()) {
            return;
        }
        // Keywords or semicolons inside quotes or comments never reach the validators.
        sql = removeCommentsAndString(sql, dbType);
        //移除注释和字符串后为空，则不需要校验
        if (StringUtils.isEmpty(sql)) {
            return;
        }
        for (ISqlValidator sqlValidator : SQL_VALIDATORS) {
            sqlValidator.validate(sql, dbType);
        }

    }

    /**
     * 移除字符串中的注释和字符串
     *
     * @param input
     * @param dbType the MySQL family also takes backslash escapes inside quotes, # comments and backquoted names
     * @return String
     */
    public static String removeCommentsAndString(String input, DBType dbType) throws IllegalArgumentException {
        // Literals vanish along with their quotes, and comments along with their markers. "SELECT
        // 'a;b' FROM t -- x" followed by a newline becomes "SELECT  FROM t  ", because a comment,
        // with the newline that closes it, is replaced by a single space.
        StringBuilder result = new StringBuilder();
        int length = input.length();
        boolean inSingleLineComment = false;
        boolean inMultiLineComment = false;
        boolean inSingleQuotes = false; // 单引号内
        boolean inDoubleQuotes = false; // 双引号内
        boolean mysqlDialect = dbType == DBType.MYSQL || dbType == DBType.TIDB || dbType == DBType.DORIS
                || dbType == DBType.TDSQL;
        for (int i = 0; i < length; i++) {
            char currentChar = input.charAt(i);
            char nextChar = (i < length - 1) ? input.charAt(i + 1) : '\0';

            // A doubled '' just closes and reopens a literal; an unclosed quote silently drops the
            // rest of the input.
            if (mysqlDialect && currentChar == '\\' && (inSingleQuotes || inDoubleQuotes)) {
                i++; // Skip the escaped character
            } else if (mysqlDialect && currentChar == '`' && !inSingleQuotes && !inDoubleQuotes && !inSingleLineComment
                    && !inMultiLineComment) {
                // A backquoted name is kept as it is, so a # inside it starts no comment.
                int close = input.indexOf('`', i + 1);
                int end = close < 0 ? length - 1 : close;
                result.append(input, i, end + 1);
                i = end;
            } else if (currentChar == '\'' && !inSingleLineComment && !inMultiLineComment && !inDoubleQuotes) {
                inSingleQuotes = !inSingleQuotes;
            } else if (currentChar == '\"' && !inSingleLineComment && !inMultiLineComment && !inSingleQuotes) {
                inDoubleQuotes = !inDoubleQuotes;
            } else if (!inSingleQuotes && !inDoubleQuotes) {
                if (!inMultiLineComment && currentChar == '-' && nextChar == '-') {
                    inSingleLineComment = true;
                    i++; // Skip the next '-'
                } else if (mysqlDialect && !inMultiLineComment && currentChar == '#') {
                    inSingleLineComment = true;
                } else if (!inSingleLineComment && currentChar == '/' && nextChar == '*') {
                    inMultiLineComment = true;
                    i++; // Skip the next '*'
                } else if (inSingleLineComment && currentChar == '\n') {
                    inSingleLineComment = false;
                    result.append(' ');
                } else if (inMultiLineComment && currentChar == '*' && nextChar == '/') {
                    inMultiLineComment = false;
                    i++; // Skip the next '/'
                    result.append(' ');
                } else if (!inSingleLineComment && !inMultiLineComment) {
                    result.append(currentChar);
                }
            }
        }
        if (inSingleLineComment || inMultiLineComment) {
            throw new IllegalArgumentException("SQL statement contains abnormal comment symbols.");
        }
        return result.toString();
    }

    private static boolean checkValidateEnable() {
        return SystemPropertyUtil.getTenantBoolean(PROPERTY_NEED_VALIDATE_KEY, true);
    }
}
