/*
 * Prepares user-written SQL and stored-procedure calls for JDBC execution. processUserSQL
 * substitutes @NAME system-variable placeholders from the context and translates KSQL into the
 * target dialect. Then, only when the registered macro executor reports a macro, it parses the
 * statement into select segments whose condition handlers rewrite WHERE conditions and collect
 * positional parameters into a RuntimeUserSQL. previewUserSQL takes the same path without
 * translation and inlines the collected parameters as quoted literals. For stored procedures,
 * getExecResultSet binds and registers parameters by position, then getStoredProcedureResultSet
 * walks the call's results to find the cursor.
 */
package com.dornemex.bos.qing.data.domain.source.db.util;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.systemvar.SystemVarType;
import com.dornemex.bos.qing.data.domain.macro.IMacroExecutor;
import com.dornemex.bos.qing.data.domain.macro.RuntimeMacroRegister;
import com.dornemex.bos.qing.data.domain.macro.sql.handler.AbstractMacroSQLSegmentHandler;
import com.dornemex.bos.qing.data.domain.macro.sql.handler.ConditionSegmentHandlerFactory;
import com.dornemex.bos.qing.data.domain.macro.sql.handler.UnhandledMacroHandler;
import com.dornemex.bos.qing.data.domain.macro.sql.model.SelectSegment;
import com.dornemex.bos.qing.data.domain.macro.sql.model.condition.AbstractConditionSegment;
import com.dornemex.bos.qing.data.domain.macro.sql.parser.SelectSegmentParser;
import com.dornemex.bos.qing.data.exception.AbstractDBSourceException;
import com.dornemex.bos.qing.data.exception.AbstractMacroException;
import com.dornemex.bos.qing.data.exception.db.DBKSQLNotSupportException;
import com.dornemex.bos.qing.data.exception.db.DBKSQLTranslateException;
import com.dornemex.bos.qing.data.exception.db.DBSPNotFoundResultSetException;
import com.dornemex.bos.qing.data.exception.macro.MacroExecuteException;
import com.dornemex.bos.qing.data.model.designtime.ParameterDataType;
import com.dornemex.bos.qing.data.model.designtime.StoredProcedure;
import com.dornemex.bos.qing.data.model.designtime.StoredProcedureParameter;
import com.dornemex.bos.qing.data.model.designtime.StoredProcedureParameterIoType;
import com.dornemex.bos.qing.data.model.designtime.ValueMode;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource.DBType;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource.UserSQL;
import com.dornemex.bos.qing.data.util.valueconvert.IValueHandler;
import com.dornemex.bos.qing.data.util.valueconvert.StroreProcedureValueHandler;
import com.dornemex.bos.qing.util.StringUtils;
import com.dornemex.bos.qing.util.SystemPropertyUtil;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;

import kd.bos.ksql.TransUtil;

public class SQLHelper {
    
    /**
     * Reads the limit from the system property qing.sql.max.param.size, with 1000 as the default
     * passed to SystemPropertyUtil.getInt.
     */
    public static int getMaxParamSize() {
        return SystemPropertyUtil.getInt(MAX_PARAM_SIZE_KEY, DEFAULT_MAX_PARAM_SIZE);
    }
    
    /**
     * Substitution runs first so that KSQL translation and macro detection both see the final
     * variable values. The result carries the rewritten SQL plus any parameters the condition
     * handlers collected, in collection order.
     */
    public static RuntimeUserSQL processUserSQL(UserSQL userSql, DBType dbType, QingContext qingContext)
            throws DBKSQLTranslateException, AbstractMacroException, DBKSQLNotSupportException {
        RuntimeUserSQL runtimeUserSQL = new RuntimeUserSQL();
        String sql = userSql.getContent();
        // 先处理用户SQL中可能存在的系统变量 
        sql = systemVarUserSqlTransformToSql(qingContext, sql);
        // 处理完整语句类型转换
        UserSQL.SQLType sqlType = UserSQL.SQLType.valueOf(userSql.getSqlType());
        // Translation also sits outside the try, so its exceptions are not wrapped as
        // MacroExecuteException.
        sql = ksqlToDialect(dbType, sqlType, sql);
        try {
            // 处理宏类型
            IMacroExecutor macroExecutor = RuntimeMacroRegister.getMacroExecutor();
            // 只有SQL中包含宏时才处理宏
            if ((macroExecutor != null && macroExecutor.containsMacro(sql))) {
                sql = handleMacroAndCollectParams(sql, qingContext, runtimeUserSQL);
            }
            runtimeUserSQL.setSQL(sql);
        } catch (AbstractMacroException e) {
            // 如果是宏异常，则不改变类型
            throw e;
        } catch (Exception e) {
            // Parser or handler failures that are not already macro exceptions are wrapped, so
            // callers only need to handle the declared exception types.
            throw new MacroExecuteException(e);
        }
        return runtimeUserSQL;
    }   
    
    /**
     * Builds display text rather than executable SQL. No KSQL translation is applied, and
     * collected parameters are written into the text instead of being returned.
     */
    public static String previewUserSQL(String sql, QingContext qingContext) throws AbstractMacroException {
        RuntimeUserSQL runtimeUserSQL = new RuntimeUserSQL();
        // 先处理用户SQL中可能存在的系统变量 
        sql = systemVarUserSqlTransformToSql(qingContext, sql);
        try {
            // 处理宏类型
            IMacroExecutor macroExecutor = RuntimeMacroRegister.getMacroExecutor();
            // 只有SQL中包含宏时才处理宏
            if ((macroExecutor != null && macroExecutor.containsMacro(sql))) {
                sql = handleMacroAndCollectParams(sql, qingContext, runtimeUserSQL);
            }      
            List<Object> params = runtimeUserSQL.getParam();
            for (Object param : params) {
                // Each parameter replaces the first '?' still present, so the nth parameter fills
                // the nth placeholder. quoteReplacement keeps '$' and '\' literal in the
                // replacement. Example: "a=? and b=?" with [1, "x'y"] becomes "a='1' and
                // b='x''y'".
                sql = sql.replaceFirst("\\?", Matcher.quoteReplacement(toQuotedLiteral(param.toString())));
            }
        } catch (AbstractMacroException e) {
            // 如果是宏异常，则不改变类型
            throw e;
        } catch (Exception e) {
            throw new MacroExecuteException(e);
        }
        return sql;
    } 
    
    public static String ksqlToDialect(DBType dbType, UserSQL.SQLType sqlType, String sql) throws DBKSQLTranslateException, DBKSQLNotSupportException {
        // Only KSQL-typed statements are translated; any other type is returned as given.
        if (UserSQL.SQLType.KSQL == sqlType) {
            try {
                // A result of 0 means the source type has no translation target.
                int kTargetDbType = DBSource.UserSQL.getKTargetDbType(dbType);
                // 无法映射，说明不支持该数据库类型
                if (kTargetDbType == 0) {
                    throw new DBKSQLNotSupportException();
                } else {
                    sql = TransUtil.translate(sql, kTargetDbType);
                }
            } catch (DBKSQLNotSupportException e) {
                // Rethrown as-is so that an unsupported target is not reported as a translation
                // failure.
                throw e;
            } catch (Exception e) {
                throw new DBKSQLTranslateException(e);
            }
        }
        return sql;
    }
   
    public static boolean isSystemVarUsedInSql(String sql) {
        if (StringUtils.isEmpty(sql)) {
            return false;
        }
        // A placeholder is "@" followed by a constant name, matched as a plain substring anywhere
        // in the text.
        for (SystemVarType systemVarType : SystemVarType.values()) {
            String replaceValue = String.format(USERSQL_SYSTEMVAR_FORMAT, systemVarType.name());
            if (sql.contains(replaceValue)) {
                return true;
            }
        }
        return false;
    }
    /**
     * 该方法除处理宏类型外，其余的场景都可以满足
     * 如果处理宏，则需要增加处理where
     */
    public static String systemVarUserSqlTransformToSql(QingContext qingContext, String content) {
        // Every occurrence of each placeholder is replaced with the context's string value,
        // inserted raw and unquoted; a null value becomes the keyword NULL. Constants are
        // processed in enum declaration order.
        for (SystemVarType systemVarType : SystemVarType.values()) {
            String replaceValue = String.format(USERSQL_SYSTEMVAR_FORMAT, systemVarType.name());
            if (content.contains(replaceValue)) {
                String value = qingContext.getSystemVarStringValue(systemVarType);
                if (value != null) {
                    content = content.replace(replaceValue, value);
                }
                else {
                    content = content.replace(replaceValue, "NULL");
                }
            }
        }
        return content;
    }
    
    public static String openAPISystemVarTransformToSql(QingContext qingContext, String content) {
        for (SystemVarType systemVarType : SystemVarType.values()) {
            String replaceValue = String.format(USERSQL_SYSTEMVAR_FORMAT, systemVarType.name());
            // This variant matches the placeholder only when it is wrapped in single quotes, and
            // removes the quotes along with it. For example, "a='@NAME'" becomes "a=" followed by
            // the raw value, or "a=NULL".
            replaceValue = "'" + replaceValue + "'";
            if (content.contains(replaceValue)) {
                String value = qingContext.getSystemVarStringValue(systemVarType);
                if (value != null) {
                    content = content.replace(replaceValue, value);
                }
                else {
                    content = content.replace(replaceValue, "NULL");
                }
            }
        }
        return content;
    }

    /**
     * Parameters from all WHERE conditions, sub-selects included, are appended to runtimeUserSQL.
     * The segment tree is then rendered back to SQL, and UnhandledMacroHandler processes whatever
     * macros the condition handlers left in the text.
     */
    private static String handleMacroAndCollectParams(String sql, QingContext qingContext, RuntimeUserSQL runtimeUserSQL) throws AbstractMacroException {
        SelectSegment selectSegment = SelectSegmentParser.parse(sql);
        List<Object> runtimeParams = new ArrayList<>();
        handleWhereCondition(selectSegment, runtimeParams, qingContext);
        for (Object userSQLParam : runtimeParams) {
            runtimeUserSQL.addParam(userSQLParam);
        }
        sql = selectSegment.toSQL();
        UnhandledMacroHandler finalHandler = new UnhandledMacroHandler();
        sql = finalHandler.handleSQL(sql, qingContext);
        return sql;
    }
    
    private static void handleWhereCondition(SelectSegment selectSegment, List<Object> paramsToCollect, QingContext qingContext) throws AbstractMacroException {
        // Sub-selects are handled depth-first before this select's own conditions, so their
        // parameters come earlier in the collected list.
        if (selectSegment.hasSubSelect()) {
            List<SelectSegment> subSelects = selectSegment.getSubSelect();
            for (SelectSegment subSelect : subSelects) {
                handleWhereCondition(subSelect, paramsToCollect, qingContext);
            }
        }
        List<AbstractConditionSegment> whereConditionSegments = selectSegment.getConditionSegments();
        // Removals and additions are buffered and applied only after the loop, so the condition
        // list is not modified while it is being iterated; removals are applied before additions.
        List<AbstractConditionSegment> conditionSegmentToRemove = new ArrayList<>();
        List<AbstractConditionSegment> conditionSegmentToAdd = new ArrayList<>();
        for (AbstractConditionSegment whereConditionSegment : whereConditionSegments) {
            // The factory chooses a handler per condition segment; each handler may append
            // parameters and may schedule the segment for replacement.
            AbstractMacroSQLSegmentHandler conditionHandler = 
                    ConditionSegmentHandlerFactory.createHandler(whereConditionSegment, qingContext);
            conditionHandler.handle(paramsToCollect, whereConditionSegment, conditionSegmentToRemove, conditionSegmentToAdd);
        }
        for (AbstractConditionSegment conditionSegment : conditionSegmentToRemove) {
            selectSegment.removeConditionSegment(conditionSegment);
        }
        for (AbstractConditionSegment conditionSegment : conditionSegmentToAdd) {
            selectSegment.addConditionSegment(conditionSegment);
        }
    }

    public static void setParams(PreparedStatement ps, int index, Object param)
            throws SQLException {
        // Calendar and Date values are bound as Timestamp, and Boolean, Long and BigDecimal use
        // their typed setters. Any other type, Integer included, is bound as its toString text,
        // and null is bound with Types.NULL.
        if (param != null) {
            if (param instanceof Calendar) {
                Calendar calendar = (Calendar) param;
                Timestamp date = new Timestamp(calendar.getTimeInMillis());
                ps.setTimestamp(index, date);
            }
            else if (param instanceof Date) {
                Timestamp date = new Timestamp(((Date) param).getTime());
                ps.setTimestamp(index, date);
            }
            else if (param instanceof Boolean) {
                ps.setBoolean(index, (Boolean) param);
            }
            else if (param instanceof Long) {
                ps.setLong(index, (Long) param);
            }
            else if (param instanceof BigDecimal) {
                ps.setBigDecimal(index, (BigDecimal) param);
            }
            else {
                ps.setString(index, param.toString());
            }
        }
        else {
            ps.setNull(index, Types.NULL);
        }
    }
    
    // 将SQL中的?依次替换为带单引号的参数值
    public static String sqlReplaceParams(String sql, Object[] params) {
        // A null or empty array leaves the SQL unchanged. Otherwise the ith value replaces the ith
        // remaining '?', one replaceFirst at a time.
        if (null != params && params.length > 0) {  
            int len = params.length;
            for (int i = 0; i < len; i++) {
                Object value;
                // Calendar and Date are turned into Timestamp so the literal uses
                // Timestamp.toString formatting.
                if (params[i] instanceof Calendar) {
                    Calendar calendar = (Calendar) params[i];
                    Timestamp dateValue = new Timestamp(calendar.getTimeInMillis());
                    value = dateValue;
                }
                else if (params[i] instanceof Date) {
                    Timestamp dateValue = new Timestamp(((Date) params[i]).getTime());
                    value = dateValue;
                } else {
                    value = params[i];
                }
                // String.valueOf turns a null element into the text null, which is then quoted as
                // 'null'.
                sql = sql.replaceFirst("\\?", Matcher.quoteReplacement(toQuotedLiteral(String.valueOf(value))));
            }
        }
        return sql;
    }
    
    private static String toQuotedLiteral(String value) {
        // Doubles each embedded single quote and wraps the result in quotes, so O'Brien becomes
        // 'O''Brien'.
        return "'" + value.replace("'", "''") + "'";
    }
    
    public static CallableStatement prepareCall(Connection conn, String callSql) throws SQLException {
        // SQLException passes through unchanged; any other exception from the driver is wrapped in
        // a new SQLException.
        try {
            return conn.prepareCall(callSql);
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new SQLException(e);
        }
    }
    
    /**
     * Parameters are bound in list order at positions i + 1. If a parameter's name equals the
     * cursor field name, its position replaces getOutResultIdx. IN and INOUT parameters are bound
     * as input and OUT and INOUT ones registered as output; either way this position is added to
     * outParameterIdxList.
     */
    public static ResultSet getExecResultSet(QingContext qingContext, Connection conn, DBSource dbSource, CallableStatement ps, StoredProcedure storedProce) throws SQLException, AbstractDBSourceException {
        // Starts from the configured result index, or -1 when none is set; a parameter whose name
        // matches the cursor field overrides it below.
        int outResultIdx = storedProce.getOutResultIdx() != null ? storedProce.getOutResultIdx() : -1;
        List<Integer> outParameterIdxList = new ArrayList<>();
        List<StoredProcedureParameter> params = storedProce.getParameters();
        if (params != null && params.size() > 0) {
            int size = params.size();
            for (int i = 0; i < size; i++) {
                StoredProcedureParameter param = params.get(i);
                // An INOUT parameter passes both checks, so it is bound as input and also
                // registered as output at the same position.
                if (param.getIoType() == StoredProcedureParameterIoType.IN || param.getIoType() == StoredProcedureParameterIoType.INOUT) {
                    // This overload resolves system variables inside constant values through the
                    // context.
                    Object originalValue = getParameterOriginalValue(param, qingContext);
                    setStoredProceInParameter(ps, i + 1, originalValue, param.getDataType());
                    if (param.getName().equals(storedProce.getCursorFieldName())) {
                        outResultIdx = i + 1;
                        outParameterIdxList.add(i + 1);
                    }
                }
                if (param.getIoType() == StoredProcedureParameterIoType.OUT || param.getIoType() == StoredProcedureParameterIoType.INOUT) {
                    // The JDBC type registered for output is derived from both the source's
                    // database type and the parameter's declared data type.
                    Integer dbDataType = ParameterDataTypeUtil.getOutputDBDataType(dbSource.getDbType(), param.getDataType());
                    ps.registerOutParameter(i + 1, dbDataType);
                    if (param.getName().equals(storedProce.getCursorFieldName())) {
                        outResultIdx = i + 1;
                    }
                    outParameterIdxList.add(i + 1);
                }
            }
        }
        // Every parameter must be bound or registered before this call, because
        // getStoredProcedureResultSet executes the statement.
        return getStoredProcedureResultSet(ps, outResultIdx, storedProce.getCursorFieldName(), outParameterIdxList);
    }
    
    private static ResultSet getStoredProcedureResultSet(CallableStatement ps, Integer outResultIdx, String cursorFieldName, List<Integer> outParameterIdxList) throws SQLException, DBSPNotFoundResultSetException {
        // -1 means no index was configured and no parameter matched the cursor name; this is
        // reported before anything is executed.
        if (outResultIdx == -1) {
            throw new DBSPNotFoundResultSetException("" + outResultIdx);
        }
        ResultSet rs = null;
        boolean isOver = false;
        int updateCount = -1;
        boolean flag = ps.execute();
        // point counts returned result sets from 1. Update counts are skipped without advancing
        // it, and the current set is taken when point equals outResultIdx. Example: with
        // outResultIdx 2 and results [update count, set A, set B], the update count is skipped, A
        // is seen at point 1, and B is taken at point 2.
        int point = 1;
        do {
            if (flag) {
                ResultSet resultSet = ps.getResultSet();
                if (resultSet != null && point == outResultIdx) {
                    rs = resultSet;
                    isOver = true;
                } 
                // 由于是支持多游标，所以在没有结束轮询的情况下，需要重新赋值来移动
                if (!isOver) {
                    point ++;
                    flag = ps.getMoreResults();
                }
            } else {
                updateCount = ps.getUpdateCount();
                // In JDBC, getUpdateCount returning -1 when the current result is not a result set
                // means there are no more results, which ends the loop.
                if (updateCount != -1) {                    
                    flag = ps.getMoreResults();
                } else {
                    isOver = true;
                }
            }
        } while(!isOver);
        // Fallback for cursors returned through output parameters: when no returned set matched
        // and the index is a registered output position, the value is read and used if it is a
        // ResultSet.
        if (rs == null && outParameterIdxList != null && outParameterIdxList.contains(outResultIdx)) {
            Object objValue = ps.getObject(outResultIdx);
            if (objValue instanceof ResultSet) {
                rs = (ResultSet) objValue;
            }
        }
        if (rs == null) {
            // The error names the cursor field when one is set, and otherwise the numeric index.
            String storedProceName = StringUtils.isNotBlank(cursorFieldName) ? cursorFieldName : "" + outResultIdx;
            throw new DBSPNotFoundResultSetException(storedProceName);
        }
        return rs;
    }
    
    public static ResultSet getExecResultSet(DBType dbType, CallableStatement ps, Integer outResultIndex, List<StoredProcedureParameter> params, String cursorFieldName) throws SQLException, AbstractDBSourceException {
        // Same binding rules as the context-based overload, but the database type is passed
        // directly and constant values are not substituted for system variables.
        int outResultIdx = outResultIndex != null ? outResultIndex : -1;
        List<Integer> outParameterIdxList = new ArrayList<>();
        if (params != null && !params.isEmpty()) {
            int size = params.size();
            for (int i = 0; i < size; i++) {
                StoredProcedureParameter param = params.get(i);
                if (param.getIoType() == StoredProcedureParameterIoType.IN || param.getIoType() == StoredProcedureParameterIoType.INOUT) {
                    Object originalValue = getParameterOriginalValue(param);
                    setStoredProceInParameter(ps, i + 1, originalValue, param.getDataType());
                    if (param.getName().equals(cursorFieldName)) {
                        outResultIdx = i + 1;
                        outParameterIdxList.add(i + 1);
                    }
                }
                if (param.getIoType() == StoredProcedureParameterIoType.OUT || param.getIoType() == StoredProcedureParameterIoType.INOUT) {
                    Integer dbDataType = ParameterDataTypeUtil.getOutputDBDataType(dbType, param.getDataType());
                    ps.registerOutParameter(i + 1, dbDataType);
                    if (param.getName().equals(cursorFieldName)) {
                        outResultIdx = i + 1;
                    }
                    outParameterIdxList.add(i + 1);
                }
            }
        }
        return getStoredProcedureResultSet(ps, outResultIdx, cursorFieldName, outParameterIdxList);
    }
    
    private static void setStoredProceInParameter(PreparedStatement ps, int index, Object param, ParameterDataType dataType)
            throws SQLException {
        // Unlike setParams, String and Integer get typed setters, and unlisted types go through
        // setObject. A null value is bound as NULL using the SQL type derived from the declared
        // parameter data type.
        if (param instanceof String) {
            ps.setString(index, (String) param);
        }
        else if (param instanceof Calendar) {
            Calendar calendar = (Calendar) param;
            Timestamp date = new Timestamp(calendar.getTimeInMillis());
            ps.setTimestamp(index, date);
        }
        else if (param instanceof Date) {
            Timestamp date = new Timestamp(((Date) param).getTime());
            ps.setTimestamp(index, date);
        }
        else if (param instanceof Boolean) {
            ps.setBoolean(index, (Boolean) param);
        }
        else if (param instanceof Integer) {
            ps.setInt(index, (Integer) param);
        }
        else if (param instanceof Long) {
            ps.setLong(index, (Long) param);
        }
        else if (param instanceof BigDecimal) {
            ps.setBigDecimal(index, (BigDecimal) param);
        }
        else if (param == null) {
            ps.setNull(index, ParameterDataTypeUtil.getInputDBDataType(dataType));
        }
        else {
            ps.setObject(index, param);
        }
    }
    
    /**
     * Only a non-empty value in Const mode yields a value; otherwise null is returned and later
     * bound as a typed NULL.
     */
    private static Object getParameterOriginalValue(StoredProcedureParameter parameter, QingContext qingContext) {
        ParameterDataType dataType = parameter.getDataType();
        IValueHandler primaryDataValueHandlerDelegate = new StroreProcedureValueHandler(dataType);
        Object originalValue = null;
        if (parameter.getValue() != null
                && !"".equals(parameter.getValue()) && parameter.getValueMode() == ValueMode.Const) {
            try {
                String convertedValue = parameter.getValue();
                // After system-variable substitution, one enclosing pair of single quotes is
                // removed, so "'abc'" becomes "abc". The length check keeps a lone "'" as it is.
                convertedValue = systemVarUserSqlTransformToSql(qingContext, convertedValue);
                if (convertedValue.length() > 1 && convertedValue.charAt(0) == '\'' && convertedValue.charAt(convertedValue.length() - 1) == '\'') {
                    convertedValue = convertedValue.substring(1, convertedValue.length() - 1);
                }
                // The text is parsed into a runtime value for the declared data type and then
                // converted to the value bound to the statement.
                Object runtimeValue = primaryDataValueHandlerDelegate.toRuntimeValue(convertedValue);
                originalValue = primaryDataValueHandlerDelegate.toDbFilterValue(runtimeValue);
            } catch (IllegalArgumentException e) {
                // On a conversion failure the stored value is used as written, before substitution
                // and quote stripping.
                originalValue = parameter.getValue();
            } 
           
        }
        return originalValue;
    }
    
    private static final String MAX_PARAM_SIZE_KEY = "qing.sql.max.param.size";
    private static final int DEFAULT_MAX_PARAM_SIZE = 1000;
    /**
     * String.format with this pattern yields "@" plus the constant name.
     */
    private static final String USERSQL_SYSTEMVAR_FORMAT = "@%s";
    
    public static Integer getKsqlDbType(DBSource dbSource) {
        // Returns the integer code used for KSQL for each listed type. The types grouped with null
        // returns, and any constant not named in the switch via the default label, have no code,
        // so callers must handle null.
        DBType dbType = dbSource.getDbType();
        switch (dbType) {
            case MYSQL: {
                return 6;
            }
            case TIDB: {
                return 19;
            }
            case SQLSERVER: {
                return 3;
            }
            case ORACLE: {
                return 2;
            }
            case DB2: {
                return 1;
            }
            case POSTGRESQL: {
                return 5;
            }
            case HANA: {
                return 101;
            }
            case SYBASE: {
                return 4;
            }
            case DM: {
                return 11;
            }
            case GAUSSDB: {
                return 14;
            }
            case SPARKSQL: {
                return 15;
            }
            case KINGBASE: {
                return 15;
            }
            case TDSQL: {
                return 17;
            }
            case VASTBASE: {
                return 16;
            }
            case GBASE: {
                return 18;
            }
            case ACCESS:
            case APACHEDRILL:
            case DORIS:
            case FLYDB:
            case GREENPLUM:
            case HIVE:
            case KYLIN:
            case ODPS:
            case OPENLOOKENG:
            case REDSHIFT:
            case SQLITE:
                return null;
            case YASHANDB: {
                return 20;
            }
            case OCEANBASE_ORACLE: {
                return 21;
            }
            default:
            case SYBASEIQ:
            case IMPALA: {
                return null;
            }
        }
    }
    
    /**
     * Context-free variant with no system-variable substitution and no quote stripping; conversion
     * failures fall back to the stored text.
     */
    private static Object getParameterOriginalValue(StoredProcedureParameter parameter) {
        ParameterDataType dataType = parameter.getDataType();
        IValueHandler primaryDataValueHandlerDelegate = new StroreProcedureValueHandler(dataType);
        Object originalValue = null;
        if (parameter.getValue() != null
                && !"".equals(parameter.getValue()) && parameter.getValueMode() == ValueMode.Const) {
            try {
                String convertedValue = parameter.getValue();
                Object runtimeValue = primaryDataValueHandlerDelegate.toRuntimeValue(convertedValue);
                originalValue = primaryDataValueHandlerDelegate.toDbFilterValue(runtimeValue);
            } catch (IllegalArgumentException e) {
                originalValue = parameter.getValue();
            } 
           
        }
        return originalValue;
    }
    
    /**
     * Result of processUserSQL: the final SQL plus the positional parameters to bind. getParam
     * returns the live internal list, so changes made by callers are seen by this object.
     */
    public static class RuntimeUserSQL {
        
        private String sql;
        private List<Object> params = new ArrayList<Object>();
        
        public void setSQL(String sql) {
            this.sql = sql;
        }
        
        public String getSQL() {
            return sql;
        }
        
        public void addParam(Object param) {
            params.add(param);
        }
        
        public void addParams(Collection<Object> params) {
            this.params.addAll(params);
        }
        
        public List<Object> getParam() {
            return params;
        }
        
    }
    
}
