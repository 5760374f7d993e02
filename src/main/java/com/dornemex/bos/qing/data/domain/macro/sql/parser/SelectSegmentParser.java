/*
 * Parses SQL text into a SelectSegment tree for macro rewriting. parse first removes line
 * comments. parseSelect then splits the text at top-level set operators and parses each operand
 * recursively. Otherwise it finds the first top-level WHERE, ends its conditions before a closing
 * clause keyword and splits them at top-level AND. Text pieces go through pieces, which replaces
 * each parenthesised SELECT or WITH with its own parsed segment. All scanning relies on
 * skipQuoted, so nothing inside quotes or comments is matched.
 */
package com.dornemex.bos.qing.data.domain.macro.sql.parser;

import com.dornemex.bos.qing.data.domain.macro.sql.model.SelectSegment;
import com.dornemex.bos.qing.data.domain.macro.sql.model.condition.AbstractConditionSegment;
import com.dornemex.bos.qing.data.domain.macro.sql.model.condition.TextConditionSegment;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a select into SelectSegments: quoted text, quoted names and comments are passed over,
 * sub-selects in parentheses are parsed in turn, and a WHERE is split at its top-level ANDs unless
 * it holds a top-level OR. Line comments are dropped, so appended conditions are never commented
 * out.
 */
public class SelectSegmentParser {

    /**
     * Words that join whole selects, matched case-insensitively at parenthesis depth zero.
     */
    private static final String[] SET_OPERATORS = { "UNION", "INTERSECT", "EXCEPT", "MINUS" };

    /**
     * Words that end a WHERE's conditions; the first top-level one after WHERE starts the tail.
     */
    private static final String[] WHERE_ENDS = { "GROUP", "HAVING", "ORDER", "LIMIT", "OFFSET", "FETCH", "FOR" };

    public static SelectSegment parse(String sql) {
        return parseSelect(dropLineComments(sql));
    }

    private static SelectSegment parseSelect(String sql) {
        List<SelectSegment> subSelects = new ArrayList<SelectSegment>();
        List<AbstractConditionSegment> conditions = new ArrayList<AbstractConditionSegment>();
        List<Integer> setOperators = findTopLevel(sql, 0, sql.length(), SET_OPERATORS);
        if (!setOperators.isEmpty()) {
            List<Object> head = new ArrayList<Object>();
            int start = 0;
            for (int operator : setOperators) {
                // For "SELECT a FROM t UNION ALL SELECT b FROM u" the head becomes [select a,
                // "UNION ALL", select b], and each operand can have its own WHERE.
                addSubSelect(head, subSelects, parseSelect(sql.substring(start, operator)));
                start = wordEnd(sql, operator);
                int next = skipSpace(sql, start);
                // An ALL or DISTINCT right after the operator stays with it in the text piece, not
                // in the next operand.
                if (isWord(sql, next, "ALL") || isWord(sql, next, "DISTINCT")) {
                    start = wordEnd(sql, next);
                }
                head.add(sql.substring(operator, start));
            }
            addSubSelect(head, subSelects, parseSelect(sql.substring(start)));
            return new SelectSegment(head, conditions, "", subSelects);
        }
        List<Integer> wheres = findTopLevel(sql, 0, sql.length(), "WHERE");
        if (wheres.isEmpty()) {
            return new SelectSegment(pieces(sql, subSelects), conditions, "", subSelects);
        }
        // Only the first top-level WHERE is used; a WHERE in a subquery lies at depth above zero
        // and is not found here.
        int where = wheres.get(0);
        int conditionStart = where + "WHERE".length();
        List<Integer> ends = findTopLevel(sql, conditionStart, sql.length(), WHERE_ENDS);
        // In "... WHERE a = 1 GROUP BY a" the conditions end before GROUP, and "GROUP BY a"
        // becomes the tail.
        int conditionEnd = ends.isEmpty() ? sql.length() : ends.get(0);
        List<Object> head = pieces(sql.substring(0, where), subSelects);
        List<Integer> ands = new ArrayList<Integer>();
        // With a top-level OR the conditions stay one segment, because AND binds tighter:
        // splitting "a = 1 OR b = 2 AND c = 3" at AND would give "a = 1 OR b = 2", which is not a
        // conjunct.
        if (findTopLevel(sql, conditionStart, conditionEnd, "OR").isEmpty()) {
            ands = findTopLevel(sql, conditionStart, conditionEnd, "AND", "BETWEEN");
        }
        int start = conditionStart;
        boolean inBetween = false;
        for (int and : ands) {
            // In "a BETWEEN 1 AND 2 AND b = 3" the flag turns on at BETWEEN, turns off at its AND,
            // and the next AND splits, giving "a BETWEEN 1 AND 2" and "b = 3".
            if (isWord(sql, and, "BETWEEN") || inBetween) {
                // BETWEEN's own AND joins its bounds, not two conditions.
                inBetween = !inBetween;
                continue;
            }
            conditions.add(new TextConditionSegment(pieces(sql.substring(start, and).trim(), subSelects)));
            start = and + "AND".length();
        }
        // The last condition runs up to conditionEnd, so a WHERE with no AND yields just this
        // segment.
        conditions.add(new TextConditionSegment(pieces(sql.substring(start, conditionEnd).trim(), subSelects)));
        // The tail starts right at the ending keyword; SelectSegment.toSQL puts the blank before
        // it.
        return new SelectSegment(head, conditions, sql.substring(conditionEnd), subSelects);
    }

    private static void addSubSelect(List<Object> pieces, List<SelectSegment> subSelects, SelectSegment subSelect) {
        pieces.add(subSelect);
        subSelects.add(subSelect);
    }

    /**
     * The text with every parenthesised SELECT or WITH, at any depth, parsed as a sub-select.
     */
    private static List<Object> pieces(String text, List<SelectSegment> subSelects) {
        List<Object> pieces = new ArrayList<Object>();
        int last = 0;
        int i = 0;
        while (i < text.length()) {
            int skipped = skipQuoted(text, i);
            if (skipped > i) {
                i = skipped;
                continue;
            }
            if (text.charAt(i) == '(') {
                int close = closingParenthesis(text, i);
                int first = skipSpace(text, i + 1);
                // Other parentheses are scanned through, so a sub-select inside "(a IN (SELECT
                // ...))" is still found; an unmatched "(" is left as text.
                if (close > 0 && (isWord(text, first, "SELECT") || isWord(text, first, "WITH"))) {
                    pieces.add(text.substring(last, i + 1));
                    addSubSelect(pieces, subSelects, parseSelect(text.substring(i + 1, close)));
                    // The "(" stays in the text before the sub-select, and the ")" begins the next
                    // piece.
                    last = close;
                    i = close + 1;
                    continue;
                }
            }
            i++;
        }
        pieces.add(text.substring(last));
        return pieces;
    }

    /**
     * Start positions of the words outside parentheses, quotes and comments, between from and to.
     */
    private static List<Integer> findTopLevel(String sql, int from, int to, String... words) {
        List<Integer> found = new ArrayList<Integer>();
        int depth = 0;
        int i = from;
        while (i < to) {
            int skipped = skipQuoted(sql, i);
            if (skipped > i) {
                i = skipped;
                continue;
            }
            char c = sql.charAt(i);
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else if (depth == 0 && (i == 0 || !isNamePart(sql.charAt(i - 1)))) {
                for (String word : words) {
                    if (isWord(sql, i, word)) {
                        found.add(i);
                        break;
                    }
                }
            }
            i++;
        }
        return found;
    }

    /**
     * Returns the index of the ")" that matches the "(" at open, ignoring quoted parentheses, or
     * -1 when there is none.
     */
    private static int closingParenthesis(String sql, int open) {
        int depth = 0;
        int i = open;
        while (i < sql.length()) {
            int skipped = skipQuoted(sql, i);
            if (skipped > i) {
                i = skipped;
                continue;
            }
            char c = sql.charAt(i);
            if (c == '(') {
                depth++;
            } else if (c == ')' && --depth == 0) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * The end of the quoted text, quoted name or comment starting at i; i when none starts there.
     */
    private static int skipQuoted(String sql, int i) {
        char c = sql.charAt(i);
        if (c == '\'' || c == '"' || c == '`' || c == '[') {
            char close = c == '[' ? ']' : c;
            for (int j = i + 1; j < sql.length(); j++) {
                if (sql.charAt(j) == close) {
                    // A doubled closing quote, as in 'it''s', is an escaped quote and does not end
                    // the text; brackets have no such escape.
                    if (close != ']' && j + 1 < sql.length() && sql.charAt(j + 1) == close) {
                        j++;
                        continue;
                    }
                    return j + 1;
                }
            }
            // An unterminated quote or bracket runs to the end of the text.
            return sql.length();
        }
        if (sql.startsWith("/*", i)) {
            int end = sql.indexOf("*/", i + 2);
            return end < 0 ? sql.length() : end + 2;
        }
        if (sql.startsWith("--", i)) {
            int end = sql.indexOf('\n', i);
            // A line comment ends before its newline, so the newline stays and still separates the
            // words around it.
            return end < 0 ? sql.length() : end;
        }
        return i;
    }

    /**
     * Quoted text and block comments are copied whole, so a "--" inside a string or block comment
     * is kept.
     */
    private static String dropLineComments(String sql) {
        StringBuilder out = new StringBuilder(sql.length());
        int i = 0;
        while (i < sql.length()) {
            int skipped = skipQuoted(sql, i);
            if (skipped > i) {
                if (!sql.startsWith("--", i)) {
                    out.append(sql, i, skipped);
                }
                i = skipped;
            } else {
                out.append(sql.charAt(i++));
            }
        }
        return out.toString();
    }

    private static boolean isWord(String sql, int i, String word) {
        int end = i + word.length();
        // Matches case-insensitively and checks only the end boundary; callers check the start.
        // Past the end of the text regionMatches gives false.
        return sql.regionMatches(true, i, word, 0, word.length()) && (end >= sql.length() || !isNamePart(sql.charAt(end)));
    }

    private static int wordEnd(String sql, int i) {
        while (i < sql.length() && isNamePart(sql.charAt(i))) {
            i++;
        }
        return i;
    }

    private static int skipSpace(String sql, int i) {
        while (i < sql.length() && Character.isWhitespace(sql.charAt(i))) {
            i++;
        }
        return i;
    }

    private static boolean isNamePart(char c) {
        // Dots count as part of a name, so a qualified name such as t.col is read as one word.
        return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '@' || c == '#' || c == '.';
    }
}
