/*
 * Builds the runtime Table model from JDBC result set metadata by turning each column into a Field
 * with a resolved DataType. Subclasses supply getTablePeer for a concrete source, and the static
 * helpers here do the column mapping. For each column, the SQL type code first passes through
 * convertToStr4SpecialType. It is then resolved by code if DataTypeUtil accepts it, and otherwise
 * by the column's Java class name.
 */
package com.dornemex.bos.qing.data.domain.source.db;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.data.domain.source.db.util.DataTypeUtil;
import com.dornemex.bos.qing.data.exception.AbstractDBSourceException;
import com.dornemex.bos.qing.data.exception.AbstractMacroException;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.data.model.runtime.Field;
import com.dornemex.bos.qing.data.model.runtime.Table;
import com.dornemex.bos.qing.datasource.meta.DataType;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * 连接表、SQL查询转表等构建表主类，getTablePeer由子类实现，
 * 根据结果集元数据添加字段等公共方法由本类实现
 */
public abstract class AbstractDBTableCreator {

	protected DBSource dbSource;
	// (数据库字段名，别名)
	protected String associateName;
	
	public AbstractDBTableCreator() {
	}

	/**
	 *将特殊字符类型转换为字符串处理
	 * */
	public static int convertToStr4SpecialType(int type, String className) {
		// The UUID check comes before any type test, so a UUID column becomes NVARCHAR whatever
		// type code the driver reports.
		if ("java.util.UUID".equals(className)) {   //uuid类型返回nvarchar类型处理
			return java.sql.Types.NVARCHAR;
		}else if(java.sql.Types.OTHER == type) {
			if("java.lang.String".equals(className)) {
				return java.sql.Types.NVARCHAR;
			}
			//设置了该系统参数才用字符串处理
			String supportCiText = System.getProperty("qing.pg.citext.support");
			if("true".equals(supportCiText)) {
				if("org.postgresql.util.PGobject".equals(className)){
					return java.sql.Types.NVARCHAR;
				}
			}
		}
		return type;
	}
	
	/**
	 * Columns are numbered from 1 as JDBC requires. The field name comes from the column label, so
	 * an alias given in the query wins over the underlying column name.
	 */
	public static void addTablePeerFields(Table table, ResultSetMetaData resultSetMetaData) throws SQLException {
		int columnCount = resultSetMetaData.getColumnCount();
		
		for (int columnIndex = 1; columnIndex <= columnCount; columnIndex++) {
			Field field = new Field();
			
			String columnAssociateName = resultSetMetaData.getColumnLabel(columnIndex);
			field.setName(columnAssociateName);
			
			int type = resultSetMetaData.getColumnType(columnIndex);
			String className = resultSetMetaData.getColumnClassName(columnIndex);
			field.setClassName(className);

			// This runs after the class name is stored on the field, so the field keeps the
			// driver's class name even when the type code is rewritten to NVARCHAR.
			type = convertToStr4SpecialType(type, className);
			
			DataType dataType = null;
			if (DataTypeUtil.checkSqlTypes(type)) {
				// 标准SQL类型优先
				dataType = DataTypeUtil.parseDataType(type);
			} else {
				// 然后使用Java类类型
				dataType = DataTypeUtil.parseDataType(className);
			}

			// 记录原始数据类型
			field.setRawDataType(resultSetMetaData.getColumnTypeName(columnIndex));
			
			// Columns whose type cannot be resolved are kept apart through addOtherField rather
			// than dropped.
			if(dataType != null) {
				field.setDataType(dataType);
				table.addField(field);
			}else {
				table.addOtherField(field);
			}
		}
	}
	
	/**
	 * Unlike the overload above, this variant records no raw type name and tries parseHiveDataType
	 * as a last resort. Any column still unresolved is not added to the table at all. The dbType
	 * only decides whether labels are trimmed.
	 */
	public static void addTablePeerFields(Table table, ResultSetMetaData resultSetMetaData, DBSource.DBType dbType) throws SQLException {
		int columnCount = resultSetMetaData.getColumnCount();
		
		for (int columnIndex = 1; columnIndex <= columnCount; columnIndex++) {
			Field field = new Field();
			
			/*
			 * Hive：
			 * 字段名带有两个字符的前缀，需要去掉后再设别名。
			 */
			String columnAssociateName = resultSetMetaData.getColumnLabel(columnIndex);
			if (dbType == DBSource.DBType.HIVE) {
				// substring(2) drops the first two characters, so a label such as "t.amount"
				// becomes "amount".
				columnAssociateName = columnAssociateName.substring(2);
			}
			field.setName(columnAssociateName);
			
			int type = resultSetMetaData.getColumnType(columnIndex);
			String className = resultSetMetaData.getColumnClassName(columnIndex);
			field.setClassName(className);

			type = convertToStr4SpecialType(type, className);
			
			DataType dataType = null;
			if (DataTypeUtil.checkSqlTypes(type)) {
				// 标准SQL类型优先
				dataType = DataTypeUtil.parseDataType(type);
			} else if (DataTypeUtil.checkClassNameTypes(className)) {
				dataType = DataTypeUtil.parseDataType(className);
			} else {
				dataType = DataTypeUtil.parseHiveDataType(className);
			}
			
			if(dataType != null) {
				field.setDataType(dataType);
				table.addField(field);
			}
		}
	}
	
	/**
	 * 获得数据源创建表对象，由子类实现
	 * 
	 * */
	public abstract Table getTablePeer(QingContext context)
			throws AbstractDBSourceException, AbstractMacroException;


}
