/*
 * Appends a parenthesized list of paramCount placeholders to a SQL fragment: 3 gives ' (?,?,?) ',
 * and 0 gives ' () '.
 */
package com.dornemex.bos.qing.util;

/**
 * sql相关类
 */
public class SqlUtil {

	/**
	 * 生成in语句的参数，形如 (?,?)
	 */
	public static String appendInCondition(String sql , int paramCount){
		StringBuilder sqlBuilder = new StringBuilder(sql);
		sqlBuilder.append(" (");
		for(int i=0;i<paramCount;i++){
			sqlBuilder.append('?');
			if(i<paramCount-1){
				sqlBuilder.append(',');
			}
		}
		sqlBuilder.append(") ");
		return sqlBuilder.toString();
	}
}
