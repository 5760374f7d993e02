// Stand-in for the maker's KSQL translator library (kd.bos.ksql): translates only the KSQL this project writes.
package kd.bos.ksql;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.ksql.exception.SqlTranslateException;

/**
 * KSQL to a target dialect. Handled: "SELECT TOP count,skip ..." on the outer select (count rows after skipping
 * skip rows) and plain "TOP n"; ISNULL( becomes COALESCE( outside SQL Server/Sybase. Everything else is kept.
 * Target types: 1 DB2, 2 Oracle, 3 SQL Server, 4 Sybase, 11 DM, 20 YashanDB, 21 OceanBase (Oracle); the other
 * types (MySQL, PostgreSQL, HANA and their kin) take LIMIT/OFFSET.
 */
public class TransUtil {

    private static final int DB2 = 1;
    private static final int ORACLE = 2;
    private static final int SQLSERVER = 3;
    private static final int SYBASE = 4;
    private static final int DM = 11;
    private static final int YASHANDB = 20;
    private static final int OCEANBASE_ORACLE = 21;

    private static final Pattern TOP = Pattern.compile(
            "^(\\s*(?:/\\*.*?\\*/\\s*)*SELECT\\s+)TOP\\s+(\\d+)\\s*(?:,\\s*(\\d+)\\s*)?", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern ISNULL = Pattern.compile("\\bISNULL\\s*\\(", Pattern.CASE_INSENSITIVE);
    private static final Pattern ORDER_BY = Pattern.compile("\\bORDER\\s+BY\\b", Pattern.CASE_INSENSITIVE);

    public static String translate(String sql, int dbType) throws SqlTranslateException {
        boolean sqlServerLike = dbType == SQLSERVER || dbType == SYBASE;
        if (!sqlServerLike) {
            sql = ISNULL.matcher(sql).replaceAll("COALESCE(");
        }
        Matcher m = TOP.matcher(sql);
        if (!m.find()) {
            return sql;
        }
        String count = m.group(2);
        String skip = m.group(3) == null ? "0" : m.group(3);
        if (sqlServerLike && Long.parseLong(skip) == 0) {
            return m.group(3) == null ? sql : m.group(1) + "TOP " + count + " " + sql.substring(m.end());
        }
        if (dbType == SYBASE) {
            throw new SqlTranslateException("TOP with a skip is not supported for Sybase");
        }
        String body = (m.group(1) + sql.substring(m.end())).trim();
        switch (dbType) {
            case SQLSERVER:
                if (!ORDER_BY.matcher(outerLevel(body)).find()) {
                    body += " ORDER BY (SELECT NULL)";
                }
                // fall through: SQL Server pages like the Oracle family, after an ORDER BY
            case DB2:
            case ORACLE:
            case DM:
            case YASHANDB:
            case OCEANBASE_ORACLE:
                return body + " OFFSET " + skip + " ROWS FETCH NEXT " + count + " ROWS ONLY";
            default:
                return body + " LIMIT " + count + " OFFSET " + skip;
        }
    }

    /**
     * The text with quoted strings and parenthesised parts blanked, leaving the outer level.
     */
    private static String outerLevel(String sql) {
        StringBuilder sb = new StringBuilder(sql.length());
        int depth = 0;
        boolean quoted = false;
        for (char c : sql.toCharArray()) {
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && c == '(') {
                depth++;
            } else if (!quoted && c == ')') {
                depth--;
            }
            sb.append(quoted || depth > 0 || c == '\'' || c == ')' ? ' ' : c);
        }
        return sb.toString();
    }
}
