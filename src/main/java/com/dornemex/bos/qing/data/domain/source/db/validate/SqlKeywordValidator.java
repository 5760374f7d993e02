/*
 * Rejects any statement that contains a data-changing or schema-changing SQL keyword as a whole
 * word. It uses one case-insensitive regular expression, compiled once in a static block and
 * shared by every instance.
 */
package com.dornemex.bos.qing.data.domain.source.db.validate;

import com.dornemex.bos.qing.data.model.designtime.source.DBSource.DBType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlKeywordValidator implements ISqlValidator {
    private final static Pattern pattern;

    static {
        // 定义正则表达式模式
        StringBuilder regexBuilder = new StringBuilder();
        regexBuilder.append("\\b(");
        regexBuilder.append("INSERT|");
        regexBuilder.append("UPDATE|");
        regexBuilder.append("DELETE|");
        regexBuilder.append("CREATE|");
        regexBuilder.append("ALTER|");
        regexBuilder.append("DROP|");
        regexBuilder.append("TRUNCATE|");
        regexBuilder.append("RENAME|");
        regexBuilder.append("GRANT|");
        regexBuilder.append("REVOKE");
        // The \b boundaries stop a keyword inside a longer identifier from matching: "SELECT
        // updated_at" passes, since there is no boundary between UPDATE and the following d.
        regexBuilder.append(")\\b");

        pattern = Pattern.compile(regexBuilder.toString(), Pattern.CASE_INSENSITIVE);
    }

    @Override
    public void validate(String sql, DBType dbType) throws IllegalArgumentException {

        // 创建正则表达式匹配器
        Matcher matcher = pattern.matcher(sql);

        // 检查匹配结果
        if(matcher.find()){
            // find() searches the whole text, so a keyword inside a quoted literal would also fail
            // here; SqlValidatorUtil strips literals and comments before calling, so through it
            // "SELECT 'drop'" passes.
            throw new IllegalArgumentException("SQL statement contains forbidden keywords.");
        }
    }
}
