/*
 * Static lookup tables map column type descriptions to the internal DataType categories. The
 * descriptions are Java class names, java.sql.Types codes, Hive type names and superquery type
 * names. All tables are filled once in the static initializer and are only read afterwards. A null
 * result can mean the type is unknown, or that it is listed but deliberately has no category. The
 * check methods tell these two cases apart for class names and SQL codes.
 */
package com.dornemex.bos.qing.data.domain.source.db.util;

import com.dornemex.bos.qing.datasource.meta.DataType;

import java.util.HashMap;
import java.util.Map;

public class DataTypeUtil {

    /**
     * Keys are fully qualified class names; all integral wrappers collapse to INT and floating or
     * decimal types to NUMBER, while Time and Timestamp become DATETIME but both Date classes
     * become DATE.
     */
    private static Map<String, DataType> JAVA_DATA_TYPE_MAP = new HashMap<String, DataType>();
    /**
     * Codes put with a null value are recognised but unmapped, so checkSqlTypes returns true for
     * them while parseDataType(int) returns null.
     */
    private static Map<Integer, DataType> SQL_TYPES_MAP = new HashMap<Integer, DataType>();
    private static Map<String, DataType> HIVE_TYPES_MAP = new HashMap<String, DataType>();
    private static Map<String, DataType> SUPER_QUERY_TYPES_MAP = new HashMap<String, DataType>();

    static {
        //java
        JAVA_DATA_TYPE_MAP.put("java.lang.Boolean", DataType.BOOLEAN);
        JAVA_DATA_TYPE_MAP.put("java.lang.Byte", DataType.INT);
        JAVA_DATA_TYPE_MAP.put("java.lang.Short", DataType.INT);
        JAVA_DATA_TYPE_MAP.put("java.lang.Integer", DataType.INT);
        JAVA_DATA_TYPE_MAP.put("java.lang.Long", DataType.INT);
        JAVA_DATA_TYPE_MAP.put("java.lang.Double", DataType.NUMBER);
        JAVA_DATA_TYPE_MAP.put("java.lang.Float", DataType.NUMBER);
        JAVA_DATA_TYPE_MAP.put("java.math.BigDecimal", DataType.NUMBER);
        JAVA_DATA_TYPE_MAP.put("java.sql.Time", DataType.DATETIME);
        JAVA_DATA_TYPE_MAP.put("java.sql.Timestamp", DataType.DATETIME);
        JAVA_DATA_TYPE_MAP.put("oracle.sql.TIMESTAMP", DataType.DATETIME);
        JAVA_DATA_TYPE_MAP.put("java.util.Date", DataType.DATE);
        JAVA_DATA_TYPE_MAP.put("java.sql.Date", DataType.DATE);
        JAVA_DATA_TYPE_MAP.put("java.lang.String", DataType.STRING);
        JAVA_DATA_TYPE_MAP.put("java.util.UUID", DataType.STRING);

        //sql type
        SQL_TYPES_MAP.put(2003, null);						// ARRAY
        SQL_TYPES_MAP.put(-5, DataType.INT);				// BIGINT
        SQL_TYPES_MAP.put(-2, null);						// BINARY
        SQL_TYPES_MAP.put(-7, DataType.BOOLEAN);			// BIT
        SQL_TYPES_MAP.put(2004, null);						// BLOB

        SQL_TYPES_MAP.put(16, DataType.BOOLEAN);			// BOOLEAN
        SQL_TYPES_MAP.put(1, DataType.STRING);				// CHAR
        SQL_TYPES_MAP.put(2005, null);						// CLOB

        SQL_TYPES_MAP.put(70, null);						// DATALINK
        SQL_TYPES_MAP.put(91, DataType.DATE);				// DATE
        SQL_TYPES_MAP.put(3, DataType.NUMBER);				// DECIMAL
        SQL_TYPES_MAP.put(2001, null);						// DISTINCT

        SQL_TYPES_MAP.put(8, DataType.NUMBER);				// DOUBLE
        SQL_TYPES_MAP.put(6, DataType.NUMBER);				// FLOAT
        SQL_TYPES_MAP.put(4, DataType.INT);					// INTEGER
        SQL_TYPES_MAP.put(2000, null);						// JAVA_OBJECT
        SQL_TYPES_MAP.put(-16, null);						// LONGNVARCHAR
        SQL_TYPES_MAP.put(-4, null);						// LONGVARBINARY
        SQL_TYPES_MAP.put(-1, DataType.STRING);				// LONGVARCHAR
        SQL_TYPES_MAP.put(-15, DataType.STRING); 			// NCHAR

        SQL_TYPES_MAP.put(2011, null);						// NCLOB
        // The NULL type code 0 is listed, so a column of that type counts as known but yields no
        // DataType.
        SQL_TYPES_MAP.put(0, null);						    // NULL
        SQL_TYPES_MAP.put(2, DataType.NUMBER);				// NUMERIC
        SQL_TYPES_MAP.put(-9, DataType.STRING);				// NVARCHAR

        SQL_TYPES_MAP.put(1111, null);						// OTHER
        SQL_TYPES_MAP.put(7, DataType.NUMBER);				// REAL
        SQL_TYPES_MAP.put(2006, null);						// REF
        SQL_TYPES_MAP.put(2012, null);						// REF_CURSOR

        SQL_TYPES_MAP.put(-8, null);						// ROWID
        SQL_TYPES_MAP.put(5, DataType.INT);					// SMALLINT
        SQL_TYPES_MAP.put(2009, null);						// SQLXML
        SQL_TYPES_MAP.put(2002, null);						// STRUCT

        SQL_TYPES_MAP.put(92, DataType.DATETIME);					// TIME
        // Unlike TIMESTAMP_WITH_TIMEZONE below and plain TIME, this code maps to STRING rather
        // than DATETIME.
        SQL_TYPES_MAP.put(2013, DataType.STRING);			// TIME_WITH_TIMEZONE
        SQL_TYPES_MAP.put(93, DataType.DATETIME);					// TIMESTAMP
        SQL_TYPES_MAP.put(2014, DataType.DATETIME);		    // TIMESTAMP_WITH_TIMEZONE

        SQL_TYPES_MAP.put(-6, DataType.INT);				// TINYINT
        SQL_TYPES_MAP.put(-3, null);						// VARBINARY
        SQL_TYPES_MAP.put(12, DataType.STRING);				// VARCHAR

        //hive
        HIVE_TYPES_MAP.put("tinyint", DataType.INT);
        HIVE_TYPES_MAP.put("smallint", DataType.INT);
        HIVE_TYPES_MAP.put("int", DataType.INT);
        HIVE_TYPES_MAP.put("bigint", DataType.INT);

        HIVE_TYPES_MAP.put("float", DataType.NUMBER);
        HIVE_TYPES_MAP.put("double", DataType.NUMBER);
        HIVE_TYPES_MAP.put("decimal", DataType.NUMBER);

        HIVE_TYPES_MAP.put("boolean", DataType.BOOLEAN);
        HIVE_TYPES_MAP.put("string", DataType.STRING);

        // 增加hive支持的字段类型
        HIVE_TYPES_MAP.put("timestamp", DataType.DATETIME);
        // Hive binary maps to STRING, whereas the binary codes in the SQL table map to null.
        HIVE_TYPES_MAP.put("binary", DataType.STRING);
        HIVE_TYPES_MAP.put("varchar", DataType.STRING);

        //superquery 支持的类型
        SUPER_QUERY_TYPES_MAP.put("string", DataType.STRING);
        SUPER_QUERY_TYPES_MAP.put("int", DataType.INT);
        // Both int and long become INT, and time joins datetime as DATETIME while date stays DATE.
        SUPER_QUERY_TYPES_MAP.put("long", DataType.INT);
        SUPER_QUERY_TYPES_MAP.put("decimal", DataType.NUMBER);
        SUPER_QUERY_TYPES_MAP.put("datetime", DataType.DATETIME);
        SUPER_QUERY_TYPES_MAP.put("date", DataType.DATE);
        SUPER_QUERY_TYPES_MAP.put("time", DataType.DATETIME);
    }

    /**
     * Lookup is by exact class name; an unlisted one such as java.lang.Character yields null.
     */
    public static DataType parseDataType(String columnClassName) {
        return JAVA_DATA_TYPE_MAP.get(columnClassName);
    }

    /**
     * An int argument selects this overload and is autoboxed for the Integer-keyed lookup.
     */
    public static DataType parseDataType(int sqlTypes) {
        return SQL_TYPES_MAP.get(sqlTypes);
    }

    public static DataType parseHiveDataType(String dataTypeName) {
        // Strips a parenthesised suffix, so "decimal(10,2)" becomes "decimal" and gives NUMBER. A
        // name starting with '(' is left as is. Lookup is case-sensitive, so "INT" yields null. A
        // null name throws NullPointerException here.
        if (dataTypeName.indexOf('(') > 0) {
            dataTypeName = dataTypeName.substring(0, dataTypeName.indexOf('('));
        }
        return HIVE_TYPES_MAP.get(dataTypeName);
    }

    public static DataType parseSuperQueryDataType(String dataTypeName) {
        // Exact, case-sensitive match with no suffix stripping, so "decimal(10,2)" yields null.
        return SUPER_QUERY_TYPES_MAP.get(dataTypeName);
    }
    
    public static boolean checkSqlTypes(int sqlTypes) {
    	// containsKey is true even for null-valued entries such as 2004, so this separates
    	// known-but-unmapped codes from unknown ones.
    	return SQL_TYPES_MAP.containsKey(sqlTypes);
    }
    
    public static boolean checkClassNameTypes(String classNameTypes) {
    	// Like checkSqlTypes, this checks only whether the key is listed; every Java class name
    	// entry has a non-null value.
    	return JAVA_DATA_TYPE_MAP.containsKey(classNameTypes);
    }
}
