/*
 * Decides how one WHERE conjunct is rewritten. createHandler trims the conjunct's SQL and tries
 * the IN pattern, then the comparison pattern. On a match it returns a MacroInHandler holding the
 * left-hand expression, the negation and the quoted macro token; otherwise it returns a shared
 * handler that does nothing. MacroInHandler.handle fetches the macro's values from the registered
 * executor and builds the placeholder text. It then marks the old segment for removal, adds the
 * new one and appends the values in placeholder order.
 */
package com.dornemex.bos.qing.data.domain.macro.sql.handler;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.data.domain.macro.RuntimeMacroRegister;
import com.dornemex.bos.qing.data.domain.macro.sql.model.condition.AbstractConditionSegment;
import com.dornemex.bos.qing.data.domain.macro.sql.model.condition.TextConditionSegment;
import com.dornemex.bos.qing.data.domain.source.db.util.SQLHelper;
import com.dornemex.bos.qing.data.exception.AbstractMacroException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A condition "x [NOT] IN ('$uid')", "x = '$uid'" or "x <> '$uid'" becomes "x [NOT] IN (?,...)" bound to
 * the macro's values; any other condition is left as it is.
 */
public class ConditionSegmentHandlerFactory {

    /**
     * A column or function call: no blank outside quotes or one level of parentheses.
     */
    private static final String LEFT = "((?:[^\\s()'\"\\[]|\\([^()]*\\)|\"[^\"]*\"|\\[[^\\]]*\\])+?)";

    /**
     * Matches the macro token with its quotes: a dollar sign followed by digits, lower-case
     * letters or underscores, so a condition using '$Dept' does not match and stays unchanged.
     */
    private static final String MACRO = "('\\$[\\da-z_]+')";

    private static final Pattern IN_MACRO = Pattern.compile("^" + LEFT + "\\s+((?i:not)\\s+)?(?i:in)\\s*\\(\\s*" + MACRO + "\\s*\\)$");

    /**
     * The lookbehind stops the left side from ending in <, > or !, so "a>='$x'" is not read as
     * "a>" = '$x' and stays unchanged.
     */
    private static final Pattern COMPARE_MACRO = Pattern.compile("^" + LEFT + "(?<![<>!])\\s*(=|<>|!=)\\s*" + MACRO + "$");

    /**
     * Returned for every condition that matches neither pattern; it adds no segments and no
     * parameters.
     */
    private static final AbstractMacroSQLSegmentHandler UNCHANGED = new AbstractMacroSQLSegmentHandler() {
        @Override
        public void handle(List<Object> paramsToCollect, AbstractConditionSegment segment,
                List<AbstractConditionSegment> segmentsToRemove, List<AbstractConditionSegment> segmentsToAdd) {
        }
    };

    public static AbstractMacroSQLSegmentHandler createHandler(AbstractConditionSegment segment, QingContext qingContext) {
        String condition = segment.toSQL().trim();
        Matcher in = IN_MACRO.matcher(condition);
        if (in.matches()) {
            // Group 2 is the optional NOT with its trailing blank; group 3 is the token with its
            // quotes, which is used as the macro key.
            return new MacroInHandler(qingContext, in.group(1), in.group(2) != null, in.group(3));
        }
        Matcher compare = COMPARE_MACRO.matcher(condition);
        if (compare.matches()) {
            // Both <> and != count as negation, so "x != '$d'" becomes a NOT IN list.
            return new MacroInHandler(qingContext, compare.group(1), !"=".equals(compare.group(2)), compare.group(3));
        }
        return UNCHANGED;
    }

    private static class MacroInHandler extends AbstractMacroSQLSegmentHandler {

        private final QingContext qingContext;
        private final String left;
        private final boolean not;
        private final String macroKey;

        MacroInHandler(QingContext qingContext, String left, boolean not, String macroKey) {
            this.qingContext = qingContext;
            this.left = left;
            this.not = not;
            this.macroKey = macroKey;
        }

        /**
         * No value gives 1=0 (1=1 for NOT); more values than qing.sql.max.param.size are split into
         * several IN lists.
         */
        @Override
        public void handle(List<Object> paramsToCollect, AbstractConditionSegment segment,
                List<AbstractConditionSegment> segmentsToRemove, List<AbstractConditionSegment> segmentsToAdd)
                throws AbstractMacroException {
            // The values are copied into a list so they can be counted and placed by index.
            List<Object> values = new ArrayList<Object>(
                    RuntimeMacroRegister.getMacroExecutor().getMacroValues(macroKey, qingContext));
            StringBuilder sql = new StringBuilder();
            if (values.isEmpty()) {
                // No ? is written in this case, and the closing parenthesis below is skipped.
                sql.append(not ? "1=1" : "1=0");
            }
            int maxSize = SQLHelper.getMaxParamSize();
            for (int i = 0; i < values.size(); i++) {
                // Every maxSize-th value starts a new list, joined by OR, or by AND for NOT IN;
                // with maxSize 2 and five values the loop writes "x IN (?,?) OR x IN (?,?) OR x IN
                // (?".
                if (i % maxSize == 0) {
                    sql.append(i == 0 ? "" : not ? ") AND " : ") OR ").append(left).append(not ? " NOT IN (?" : " IN (?");
                } else {
                    sql.append(",?");
                }
            }
            if (!values.isEmpty()) {
                sql.append(')');
            }
            segmentsToRemove.add(segment);
            // Several lists are wrapped in parentheses because the segment is joined to the other
            // conditions with AND, which binds tighter than OR; the example becomes "(x IN (?,?)
            // OR x IN (?,?) OR x IN (?))".
            segmentsToAdd.add(new TextConditionSegment(values.size() > maxSize ? "(" + sql + ")" : sql.toString()));
            // Values are added in the order of their ? marks, after any parameters already
            // collected.
            paramsToCollect.addAll(values);
        }
    }
}
