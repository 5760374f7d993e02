/*
 * Builds a parameterized SQL membership condition for one field with paramNum "?" placeholders.
 * The placeholders are split into lists of at most MAX_IN_PARAM_NUM each, and the lists are joined
 * with OR. When there is more than one list, the whole condition is wrapped in parentheses so that
 * it stays a single term beside other conditions.
 */
package com.dornemex.bos.qing.common.sqlcondition;

public class InSqlConditionBuilder {
	
	private int paramNum;
	
	public static final int MAX_IN_PARAM_NUM = 256;
	
	public InSqlConditionBuilder(int paramNum){
		this.paramNum =  paramNum;
	}
	
	public String build(String fieldName){
		// Ceiling division gives the number of lists; for example, 600 parameters give 3 lists.
		int inCount = paramNum % MAX_IN_PARAM_NUM == 0 ? paramNum / MAX_IN_PARAM_NUM : paramNum / MAX_IN_PARAM_NUM + 1;
		int paramSize = 0;
		//构造in的条件
		StringBuilder sb = new StringBuilder();
		for(int i = 0 ; i < inCount ; i++){
			paramSize = this.getParamSize(inCount, i);
			String inCondition = buildInConditionString(fieldName, paramSize);
			if(i == inCount - 1){
				sb.append(inCondition);
			}else{
				sb.append(inCondition).append(' ').append("OR").append(' ');
			}
		}
		if(inCount != 1){
			sb.insert(0, " ( ");
			sb.append(" ) ");
		}
		return sb.toString();
	}
	
	private int getParamSize(int inCount,int i){
		if(i== inCount - 1){
			// The last list takes what remains after the full lists; for example, 600 - 2 * 256 =
			// 88.
			return this.paramNum - (inCount - 1) * MAX_IN_PARAM_NUM ;
		}else{
			return MAX_IN_PARAM_NUM;
		}
	}
	
	private String buildInConditionString(String fieldName , int paramSize){
		StringBuilder sb = new StringBuilder();
		sb.append(fieldName).append(" in (");
		for(int i = 0 ; i < paramSize ; i++){
			if(i < paramSize - 1){
				sb.append(" ? ").append(',');
			}else{
				sb.append(" ? ");
			}
		}
		sb.append(" ) ");
		return sb.toString();
	}
}
