/*
 * Builds a one-placeholder condition by putting the stored operator between the field name and a
 * single ?, so "=" on field age gives "age = ?".
 */
package com.dornemex.bos.qing.util.sqlcondition;

public class SqlConditionBuilder implements ISqlConditionBuilder {
	private String condition;

	public SqlConditionBuilder() {

	}

	public SqlConditionBuilder(String condition) {
		this.condition = condition;
	}

	@Override
	public String build(String fieldName) {

		StringBuilder sb = new StringBuilder();
		sb.append(fieldName).append(' ').append(condition).append(" ?");

		return sb.toString();
	}

}
