/*
 * Exposes a CSV file as a single-table data source. The constructor builds a MetaInfo of field
 * names, display names and types, then walks the data once to count rows. Field metadata comes
 * from a three-row meta file when that file can be opened; otherwise it comes from the data file's
 * header row, with types guessed from its first data row. hasData and iterator depend on the row
 * count. Each scope query opens a fresh CsvDataIterator over the data file, scans one field and
 * tracks its minimum and maximum. getMeta turns the MetaInfo and any eliminations into a DSMeta
 * that is built once and cached.
 */
package com.dornemex.bos.qing.datasource.spec.csv;

import com.dornemex.bos.qing.common.framework.server.task.ServerRequestInvokeContext;
import com.dornemex.bos.qing.datasource.exception.AbstractDataSourceException;
import com.dornemex.bos.qing.datasource.exception.DataSourceNoDataException;
import com.dornemex.bos.qing.datasource.exception.UnAnalysableException;
import com.dornemex.bos.qing.datasource.meta.DSElimination;
import com.dornemex.bos.qing.datasource.meta.DSFieldKey;
import com.dornemex.bos.qing.datasource.meta.DSMeta;
import com.dornemex.bos.qing.datasource.meta.DSMetaEntity;
import com.dornemex.bos.qing.datasource.meta.DSMetaProperty;
import com.dornemex.bos.qing.datasource.meta.DataType;
import com.dornemex.bos.qing.datasource.meta.MetaInfo;
import com.dornemex.bos.qing.datasource.spec.AbstractSingleDataSourceVisitor;
import com.dornemex.bos.qing.datasource.spec.IDataIterator;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileVisitor;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.LogUtil;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class CsvDataSourceVisitor extends AbstractSingleDataSourceVisitor {
	/**
	 * Starts at -1 rather than 0 so that hasData reports true while the constructor's counting
	 * pass calls iterator(). After construction it holds the counted rows, or a partial count if
	 * iteration failed partway.
	 */
	private long _rowCount = -1;
	private MetaInfo _metaInfo;
	private List<DSElimination> _eliminations;
	private IQingFileVisitor _dataFile;
	/**
	 * Captured from the constructing thread and passed to staticCheckInterrupt on every row of
	 * both scope scans.
	 */
	private ServerRequestInvokeContext serverRequestInvokeContext = ServerRequestInvokeContext.get();
	private DSMeta _dSMeta;
	
	public CsvDataSourceVisitor(IQingFileVisitor dataFile, IQingFileVisitor metaFile) throws AbstractDataSourceException {
		_dataFile = dataFile;
		CsvReader reader = null;
		try {
			boolean readMetaFile = true;
			try {
				// Any exception while opening the meta file, including a null metaFile, switches
				// to reading names and types from the data file itself.
				reader = new CsvReader(new InputStreamReader(metaFile.getInputStream(), "utf-8"));
			}catch (Exception e) {
				readMetaFile = false;
				reader = new CsvReader(new InputStreamReader(dataFile.getInputStream(), "utf-8"));
			}

			List<String> fieldNames, fieldDisplayNames;
			List<DataType> fieldDataTypes;
			if (readMetaFile) {
				//第一行为字段名信息
				reader.readHeaders();
				fieldNames = Arrays.asList(reader.getHeaders());
				// 第二行为字段中文名信息
				reader.readRecord();
				fieldDisplayNames = Arrays.asList(reader.getValues());
				// 第三行为字段类型信息
				reader.readRecord();
				// Each cell is mapped through DataType.valueOf, so the third row must spell every
				// type exactly as valueOf accepts it.
				fieldDataTypes = parseDataType(Arrays.asList(reader.getValues()));
			}else {
				// 第一行为字段名信息
				reader.readHeaders();
				fieldNames = Arrays.asList(reader.getHeaders());
				// Without a meta file, the header names double as display names.
				fieldDisplayNames = fieldNames;
				// 第一行数据
				reader.readRecord();
				// Only this first data row is sampled. A column whose first value is blank or text
				// is typed STRING even if later rows are numeric.
				fieldDataTypes = parserFirstData2DataType(Arrays.asList(reader.getValues()));
			}

			_metaInfo =  new MetaInfo();
			// The loop runs over the header count and indexes the other two lists at the same
			// position, so the display-name and type rows need at least as many cells as the
			// header.
			for (int columnIndex = 0; columnIndex < fieldNames.size(); columnIndex++) {
				_metaInfo.addField(fieldNames.get(columnIndex), fieldDisplayNames.get(columnIndex), fieldDataTypes.get(columnIndex));
			}
		} catch (IOException e) {
			AbstractDataSourceException.accessExcetpion(e);
		}finally {
			if (reader != null) {
				reader.close();
			}
		}

		//遍历一遍,计算出行数
		//此方法也为此类的第一个方法，能判断出此数据集是否有数据
		Set<DSFieldKey> testFields = new HashSet<DSFieldKey>();
		// Only the first field is requested, which keeps the counting pass narrow; getFieldName(0)
		// assumes at least one header column.
		testFields.add(new DSFieldKey(_metaInfo.getFieldName(0)));
		IDataIterator iterator = null;
		try {
			// iterator() must be called before _rowCount is reset to 0, because it refuses to run
			// once hasData sees zero.
			iterator = iterator();
			_rowCount = 0;
			iterator.init(testFields, null, null);
			while (iterator.hasNextRow()) {
				_rowCount++;
			}
		}catch (UnAnalysableException e) {
			LogUtil.error(e.getMessage(), e);
		}catch (InterruptedException e) {
			LogUtil.error(e.getMessage(), e);
		}finally {
			CloseUtil.close(new Closeable[]{iterator});
		}
	}

	@Override
	public boolean hasData() {
		// True for the initial -1 as well as any positive count, so only a finished scan that
		// found zero rows marks the source empty.
		return _rowCount != 0;
	}

	@Override
	public final IDataIterator iterator() throws DataSourceNoDataException {
		if (!hasData()) {
			throw new DataSourceNoDataException("no data in datasource");
		}
		return new CsvDataIterator(getMetaInfo(), _dataFile);
	}

	@Override
	public Calendar[] getDateScope(DSFieldKey dSFieldKey) throws AbstractDataSourceException, InterruptedException {
		if (!hasData()) {
			return null;
		}
		
		String fieldName = dSFieldKey.getPropertyName();
		int fieldNameIndex = _metaInfo.getFieldNameIndex(fieldName);
		DataType dataType = _metaInfo.getFieldDataType(fieldNameIndex);
		if (dataType == null || DataType.DATE != dataType || DataType.DATETIME == dataType) {
			return null;
		}
		
		Calendar minValue = null;
		Calendar maxValue = null;
		
		IDataIterator iterator = iterator();
		Set<DSFieldKey> keys = new HashSet<DSFieldKey>();
		keys.add(dSFieldKey);
		try {
			iterator.init(keys, null, null);
			while (iterator.hasNextRow()) {
				ServerRequestInvokeContext.staticCheckInterrupt(serverRequestInvokeContext);
				Map<String, ?> row = iterator.nextRow();
				// Rows are keyed by the field's full name, not by the property name used for the
				// type lookup above.
				Object value = row.get(dSFieldKey.toFullName());
				if (value == null) {
					continue;
				}
				if (minValue == null) {
					minValue = (Calendar)value;
				}else {
					if (((Calendar)value).compareTo(minValue) < 0) {
						minValue = (Calendar)value;
					}
				}
				if (maxValue == null) {
					maxValue = (Calendar)value;
				}else {
					if (((Calendar)value).compareTo(maxValue) > 0) {
						maxValue = (Calendar)value;
					}
				}
			}
		}catch (UnAnalysableException e) {
			LogUtil.error(e.getMessage(), e);
		}finally {
			CloseUtil.close(new Closeable[]{iterator});
		}
		
		if (minValue == null && maxValue == null) {
			return null;
		}else{
			// The array holds the same Calendar objects the iterator produced, smallest first.
			return new Calendar[]{minValue, maxValue};
		}
	}

	@Override
	public BigDecimal[] getNumberScope(DSFieldKey dSfieldKey) throws AbstractDataSourceException, InterruptedException {
		if (!hasData()) {
			return null;
		}
		
		String fieldName = dSfieldKey.getPropertyName();
		int fieldNameIndex = _metaInfo.getFieldNameIndex(fieldName);
		DataType dataType = _metaInfo.getFieldDataType(fieldNameIndex);
		if (dataType == null || (DataType.INT != dataType && DataType.NUMBER != dataType)) {
			return null;
		}
		
		BigDecimal minValue = null;
		BigDecimal maxValue = null;
		
		IDataIterator iterator = iterator();
		try {
			Set<DSFieldKey> keys = new HashSet<DSFieldKey>();
			keys.add(dSfieldKey);
			iterator.init(keys, null, null);
			while (iterator.hasNextRow()) {
				ServerRequestInvokeContext.staticCheckInterrupt(serverRequestInvokeContext);
				Map<String, ?> row = iterator.nextRow();
				Object value = row.get(dSfieldKey.toFullName());
				if (value == null) {
					continue;
				}
				BigDecimal comparingValue = null;
				if (value instanceof BigDecimal) {
					comparingValue = (BigDecimal)value;
				}else {
					// Non-BigDecimal values go through their string form. For example, an Integer
					// 42 becomes "42" and then BigDecimal 42, while a non-numeric string throws
					// NumberFormatException out of the scan.
					comparingValue = new BigDecimal(String.valueOf(value));
				}
				if (minValue == null) {
					minValue = comparingValue;
				}else {
					minValue = minValue.min(comparingValue);
				}
				if (maxValue == null) {
					maxValue = comparingValue;
				}else {
					maxValue = maxValue.max(comparingValue);
				}
			}
		}finally {
			CloseUtil.close(new Closeable[]{iterator});
		}
		
		// Null only when every scanned value was null; otherwise both ends are set, since both are
		// first assigned from the same value.
		if (minValue == null && maxValue == null) {
			return null;
		}else{
			return new BigDecimal[]{minValue, maxValue};
		}
	}
	
	private List<DataType> parseDataType(List<String> values) {
		List<DataType> dataTypes = new ArrayList<DataType>(values.size());
		for (int i = 0; i < values.size(); i++) {
			String dataType = values.get(i);
			dataTypes.add(DataType.valueOf(dataType));
		}
		return dataTypes;
	}

	/**
	 * Classifies each first-row cell by regex. Four digits, then / or -, then two groups of one or
	 * two digits, optionally followed by a space and h:m:s, gives DATE; the timed form is DATE
	 * too, not DATETIME. An optional minus sign with digits and an optional fraction gives NUMBER,
	 * so "-12.5" is NUMBER but "12." or "1e3" is STRING. Anything else, including an empty cell,
	 * is STRING.
	 */
	private List<DataType> parserFirstData2DataType(List<String> values){
		List<DataType> dataTypes = new ArrayList<DataType>();
		for (int i = 0; i < values.size(); i++) {
			String value = values.get(i);
			if (Pattern.matches("^\\d{4}(/|-)\\d{1,2}(/|-)\\d{1,2} \\d{1,2}:\\d{1,2}:\\d{1,2}", value)
					|| Pattern.matches("^\\d{4}(/|-)\\d{1,2}(/|-)\\d{1,2}", value)) {
				dataTypes.add(DataType.DATE);
			}else if (Pattern.matches("^-?\\d+(\\.\\d+)?$", value)) {
				dataTypes.add(DataType.NUMBER);
			} else {
				dataTypes.add(DataType.STRING);
			}
		}
		return dataTypes;
	}

	/**
	 * Takes effect only if called before the first getMeta.
	 */
	public void setEliminations(List<DSElimination> eliminations){
		_eliminations = eliminations;
	}

	@Override
	public MetaInfo getMetaInfo() {
		return _metaInfo;
	}
	
	@Override
	public DSMeta getMeta() {
		// Built on the first call and then reused, so the DSMeta keeps the eliminations list that
		// was set before that call.
		if (_dSMeta == null) {
			_dSMeta = new DSMeta();
			List<DSMetaProperty> properties = new ArrayList<DSMetaProperty>(_metaInfo.getSize());
			int c = _metaInfo.getSize();
			for (int i = 0; i < c; i ++) {
				String name = _metaInfo.getFieldName(i);
				String displayName = _metaInfo.getFieldDisplayName(i);
				DataType dataType = _metaInfo.getFieldDataType(i);
				Boolean fieldIsHide = _metaInfo.getFieldIsHides(i);
				properties.add(new DSMetaProperty(name, displayName, dataType, null, fieldIsHide));
			}
			
			// All properties go into one entity, which is the only entity the DSMeta lists.
			DSMetaEntity dsme = DSMetaEntity.createInstanceForSingleMode(properties);
			List<DSMetaEntity> dsmes = new ArrayList<DSMetaEntity>();
			dsmes.add(dsme);
			_dSMeta.setEntities(dsmes);
			_dSMeta.setEliminations(_eliminations);
		}
		return _dSMeta;
	}
}
