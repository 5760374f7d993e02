/*
 * Translates stored-procedure parameter types. A database type name becomes a ParameterDataType,
 * which then gives the java.sql.Types code used to bind an input or register an output, and the
 * internal DataType of its values. Name lookup lowercases the name and falls back to STRING for
 * null or unlisted names. Cursor outputs get separate codes for Oracle and YashanDB. All maps are
 * filled in the static initializer and only read afterwards.
 */
package com.dornemex.bos.qing.data.domain.source.db.util;

import com.dornemex.bos.qing.data.model.designtime.ParameterDataType;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.datasource.meta.DataType;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据库类型
 */
public class ParameterDataTypeUtil {
  
	/**
	 * The input and output maps hold java.sql.Types codes for registering procedure parameters: 16
	 * BOOLEAN, 4 INTEGER, 3 DECIMAL, 91 DATE, 93 TIMESTAMP, 12 VARCHAR, 1111 OTHER.
	 */
	private static Map<ParameterDataType, Integer> INPUTDBDATATYPES_MAP = new HashMap<ParameterDataType, Integer>();
	/**
	 * Holds the same entries as the input map; getOutputDBDataType replaces the CURSOR code for
	 * two database types before consulting it.
	 */
	private static Map <ParameterDataType, Integer> OUTPUTBDATATYPES_MAP = new HashMap<ParameterDataType, Integer>();
	
	/**
	 * Has no CURSOR entry, so getDataType(CURSOR) returns null.
	 */
	private static Map<ParameterDataType, DataType> DATATYPES_MAP = new HashMap<ParameterDataType, DataType>();
	
	/**
	 * Keys are lowercase and multiword names must match exactly, including single spaces, e.g.
	 * "character varying".
	 */
	private static Map<String, ParameterDataType> DBDATATYPE_MAP = new HashMap<String, ParameterDataType>();
	
	static {
		//常用布尔类型
		DBDATATYPE_MAP.put("bit", ParameterDataType.BOOLEAN);
		
		//常用字符串类型
		DBDATATYPE_MAP.put("char", ParameterDataType.STRING);
		DBDATATYPE_MAP.put("nchar", ParameterDataType.STRING);
		DBDATATYPE_MAP.put("ntext", ParameterDataType.STRING);
		DBDATATYPE_MAP.put("nvarchar", ParameterDataType.STRING);
		DBDATATYPE_MAP.put("text", ParameterDataType.STRING);
		DBDATATYPE_MAP.put("varchar", ParameterDataType.STRING);
		DBDATATYPE_MAP.put("varchar2", ParameterDataType.STRING);
		DBDATATYPE_MAP.put("nvarchar2", ParameterDataType.STRING);
		
		DBDATATYPE_MAP.put("character", ParameterDataType.STRING);
		DBDATATYPE_MAP.put("character varying", ParameterDataType.STRING);
		
		DBDATATYPE_MAP.put("clob", ParameterDataType.STRING);
		// Both large-object names, including blob, are treated as STRING parameters.
		DBDATATYPE_MAP.put("blob", ParameterDataType.STRING);
		
		//常用整型类型
		DBDATATYPE_MAP.put("int", ParameterDataType.INT);
		DBDATATYPE_MAP.put("smallint", ParameterDataType.INT);
		DBDATATYPE_MAP.put("tinyint", ParameterDataType.INT);
		DBDATATYPE_MAP.put("long", ParameterDataType.INT);
		
		DBDATATYPE_MAP.put("integer", ParameterDataType.INT);
		DBDATATYPE_MAP.put("bigint", ParameterDataType.INT);
		
		DBDATATYPE_MAP.put("binary_integer", ParameterDataType.INT);
		
		
		//常用浮点数类型
		DBDATATYPE_MAP.put("decimal", ParameterDataType.NUMBER);
		DBDATATYPE_MAP.put("float", ParameterDataType.NUMBER);
		DBDATATYPE_MAP.put("numeric", ParameterDataType.NUMBER);
		DBDATATYPE_MAP.put("real", ParameterDataType.NUMBER);
		DBDATATYPE_MAP.put("number", ParameterDataType.NUMBER);
		
		DBDATATYPE_MAP.put("double precision", ParameterDataType.NUMBER);

		//常用时间类型
		DBDATATYPE_MAP.put("datetime", ParameterDataType.DATE);
		DBDATATYPE_MAP.put("smalldatetime", ParameterDataType.DATE);
		
		DBDATATYPE_MAP.put("date", ParameterDataType.DATE);
		
		//时间戳类型
		DBDATATYPE_MAP.put("timestamp", ParameterDataType.DATETIME);
		DBDATATYPE_MAP.put("time", ParameterDataType.DATETIME);
		
		//时间时区相关类型
		DBDATATYPE_MAP.put("timestamp with time zone", ParameterDataType.DATETIME);
		DBDATATYPE_MAP.put("timestamp without time zone", ParameterDataType.DATETIME);
		// Keys match only exactly, so only the spelling "times with time zone" reaches this entry.
		DBDATATYPE_MAP.put("times with time zone", ParameterDataType.DATETIME);
		DBDATATYPE_MAP.put("times without time zone", ParameterDataType.DATETIME);
		
		//除此之外的其他类型
		DBDATATYPE_MAP.put("ref cursor", ParameterDataType.CURSOR);
		DBDATATYPE_MAP.put("refcursor", ParameterDataType.CURSOR);
		DBDATATYPE_MAP.put("cursor", ParameterDataType.CURSOR);
		
		//输入参数所对应的存储过程类型
		INPUTDBDATATYPES_MAP.put(ParameterDataType.BOOLEAN, 16);
		INPUTDBDATATYPES_MAP.put(ParameterDataType.INT, 4);
		INPUTDBDATATYPES_MAP.put(ParameterDataType.NUMBER, 3);
		INPUTDBDATATYPES_MAP.put(ParameterDataType.DATE, 91);
		INPUTDBDATATYPES_MAP.put(ParameterDataType.DATETIME, 93);
		INPUTDBDATATYPES_MAP.put(ParameterDataType.STRING, 12);
		INPUTDBDATATYPES_MAP.put(ParameterDataType.CURSOR, 1111);
		
		//输出参数所对应的存储过程类型
		OUTPUTBDATATYPES_MAP.put(ParameterDataType.BOOLEAN, 16);
		OUTPUTBDATATYPES_MAP.put(ParameterDataType.INT, 4);
		OUTPUTBDATATYPES_MAP.put(ParameterDataType.NUMBER, 3);
		OUTPUTBDATATYPES_MAP.put(ParameterDataType.DATE, 91);
		OUTPUTBDATATYPES_MAP.put(ParameterDataType.DATETIME, 93);
		OUTPUTBDATATYPES_MAP.put(ParameterDataType.STRING, 12);
		OUTPUTBDATATYPES_MAP.put(ParameterDataType.CURSOR, 1111);
		
		//数据类型
		DATATYPES_MAP.put(ParameterDataType.BOOLEAN, DataType.BOOLEAN);
		DATATYPES_MAP.put(ParameterDataType.INT, DataType.INT);
		DATATYPES_MAP.put(ParameterDataType.NUMBER, DataType.NUMBER);
		DATATYPES_MAP.put(ParameterDataType.DATE, DataType.DATE);
		DATATYPES_MAP.put(ParameterDataType.DATETIME, DataType.DATETIME);
		DATATYPES_MAP.put(ParameterDataType.STRING, DataType.STRING);
	}
	
	/**
	 * 根据ParameterDataType获得输出数据类型
	 */
	public static Integer getOutputDBDataType(DBSource.DBType dbType, ParameterDataType dataType) {
		// CURSOR is checked before the map. Oracle gets -10 and YashanDB gets 3008. Any other
		// database falls through to the map's 1111, e.g. CURSOR for a third database type returns
		// 1111.
		if (dataType == ParameterDataType.CURSOR) {
			if (dbType == DBSource.DBType.ORACLE) {
				return -10;
			} else if (dbType == DBSource.DBType.YASHANDB) {
				return 3008;
			}
		}
		return OUTPUTBDATATYPES_MAP.get(dataType);
	}

	/**
	 * 根据ParameterDataType获得输入数据类型
	 */
	public static Integer getInputDBDataType(ParameterDataType dataType) {
		// No database-specific handling here, so an input CURSOR maps to 1111 for every database
		// type.
		return INPUTDBDATATYPES_MAP.get(dataType);
	}
	
	/**
	 * 根据ParameterDataType获得DataType
	 */
	public static DataType getDataType(ParameterDataType dataType) {
		// Returns null for CURSOR and for a null argument, since neither is a key.
		return DATATYPES_MAP.get(dataType);
	}
	
	/**
     * 把数据库类型转换成内部参数数据类型
     */
    public static final ParameterDataType dbDataTypeToParameterDataType(String value) {
    	// A null type name is treated as STRING without touching the map.
    	if (value == null) {
    		return ParameterDataType.STRING;
    	}
        // Lowercasing lets "VARCHAR2" match "varchar2" and give STRING; a suffix is not stripped,
        // so "NUMBER(10,2)" misses and falls back to STRING below.
        ParameterDataType parameterDataType = DBDATATYPE_MAP.get(value.toLowerCase());
        if (parameterDataType == null) {
            parameterDataType = ParameterDataType.STRING;
        }
        return parameterDataType;
    }

}
