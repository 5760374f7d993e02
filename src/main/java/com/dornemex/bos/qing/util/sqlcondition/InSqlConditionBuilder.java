/*
 * Builds a parameterized IN condition for a given number of values, splitting the placeholders
 * into groups of at most 256 joined by OR so no single IN list exceeds that size. When there is
 * more than one group, the whole OR chain is wrapped in parentheses so it stays together inside a
 * larger WHERE clause.
 */
package com.dornemex.bos.qing.util.sqlcondition;

public class InSqlConditionBuilder extends SqlConditionBuilder {

	private int paramNum;
	/**
	 * 在sql中in后面的占位符的最大数量
	 */
	public static final int MAX_IN_PARAM_NUM = 256;

	public InSqlConditionBuilder(int paramNum) {
		this.paramNum = paramNum;
	}

	@Override
	public String build(String fieldName) {
		// Ceiling of paramNum / 256: for 600 values, 600 % 256 = 88, so 600 / 256 + 1 = 3 groups,
		// while exactly 256 values give 1 group.
		int inCount = (paramNum % MAX_IN_PARAM_NUM == 0) ? paramNum / MAX_IN_PARAM_NUM
				: paramNum / MAX_IN_PARAM_NUM + 1;

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < inCount; i++) {
			// Every group but the last gets 256 placeholders and the last gets the remainder, here
			// 600 - 2 * 256 = 88.
			int paramSize = getParamSize(inCount, i);
			String inCondition = buildInConditionString(fieldName, paramSize);
			if (i == inCount - 1) {
				sb.append(inCondition);
			} else {
				sb.append(inCondition).append(' ').append("OR").append(' ');
			}
		}
		// 如果分组是多个
		if (inCount != 1) {
			sb.insert(0, " ( ");
			sb.append(" ) ");
		}

		return sb.toString();
	}

	private int getParamSize(int inCount, int i) {
		int paramSize = 0;
		if (i == inCount - 1) {
			paramSize = paramNum - (inCount - 1) * MAX_IN_PARAM_NUM;
		} else {
			paramSize = MAX_IN_PARAM_NUM;
		}
		return paramSize;
	}

	private String buildInConditionString(String fieldName, int paramSize) {
		StringBuilder sb = new StringBuilder();
		sb.append(fieldName).append(' ').append("in").append(' ').append('(');
		for (int i = 0; i < paramSize; i++) {
			if (i < paramSize - 1) {
				sb.append(' ').append('?').append(' ').append(',');
			} else {
				sb.append(' ').append('?').append(' ');
			}
		}
		sb.append(' ').append(')').append(' ');

		return sb.toString();
	}

}
