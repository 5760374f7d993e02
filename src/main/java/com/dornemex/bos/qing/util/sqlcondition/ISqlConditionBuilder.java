/*
 * Declares the SQL comparison operator texts and a build method that turns a field name into a
 * condition fragment with ? placeholders for values bound later. SqlConditionBuilder and
 * InSqlConditionBuilder implement it.
 */
package com.dornemex.bos.qing.util.sqlcondition;

public interface ISqlConditionBuilder {
	public static final String equeal = "=";
	public static final String not_equeal = "!=";
	public static final String greater = ">";
	public static final String greater_equal = ">=";
	public static final String less = "<";
	public static final String less_equal = "<=";
	public static final String not_like = "not like";
	public static final String like = "like";
	public static final String isNull = "is null";
	public static final String isNotNull = "is not null";
	public static final String in = "in";
	public static final String not_in = "not in";
	public static final String empty_notexist = "empty or not exist";
	
	public abstract String build(String fieldName);
}
