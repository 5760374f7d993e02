package com.dornemex.bos.qing.util;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.dornemex.bos.qing.oplog.IOpLogConstant;
import com.dornemex.bos.qing.oplog.model.OpLogBO;

/**
 * Writes operation logs. The host's log store is not available here, so entries go to LogUtil.
 */
public class OpLogUtil {

    private static final String PARAM = "$param";
    private static final Pattern INDEXED_PARAM = Pattern.compile("\\{#(\\d+)\\}");

    public static void addLog(OpLogBO opLog) {
        IOpLogConstant constant = opLog.getOpLogConstant();
        String desc = StringUtils.defaultString(constant.getParamsDesc())
                + StringUtils.defaultString(constant.getDirDesc());
        LogUtil.info("[oplog] " + opLog.getActionType() + " " + StringUtils.defaultString(constant.getLogScene())
                + ": " + fillParams(desc, opLog.getParams()));
    }

    /**
     * Fills each $param with the next param in order, then each {#n} with the n-th param
     * (1-based). Placeholders without a param are left as they are.
     */
    private static String fillParams(String desc, List<String> params) {
        if (params == null) {
            return desc;
        }
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int index = 0;
        int at;
        while (index < params.size() && (at = desc.indexOf(PARAM, from)) >= 0) {
            sb.append(desc, from, at).append(params.get(index++));
            from = at + PARAM.length();
        }
        sb.append(desc.substring(from));
        Matcher matcher = INDEXED_PARAM.matcher(sb.toString());
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            int n = Integer.parseInt(matcher.group(1));
            String value = n >= 1 && n <= params.size() ? params.get(n - 1) : matcher.group();
            matcher.appendReplacement(result, Matcher.quoteReplacement(String.valueOf(value)));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
