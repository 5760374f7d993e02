/*
 * Manages SQL-backed macros: it stores them together with their database connection references,
 * checks whether a macro's modifier may still use its connection, and runs the macro's SQL to
 * produce preview rows, column values or field names. Save and update check connection rights and
 * SQL executability, then write the PO through SQLMacroDao and register the connection reference
 * through the inherited connection domain. checkMacro is the shared status gate, and executeMacro
 * turns each failing status into a specific exception before it builds a JDBC adapter and passes
 * it to a DBSourceExecutor callback that reads the ResultSet. A per-account reject list read from
 * a system property blocks execution. Export and import convert between macros and
 * ExportSQLMacro/ExportDBConnInfo, linking the two by the connection hash code.
 */
package com.dornemex.bos.qing.macro.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.data.domain.source.db.AbstractDBSourceJDBCAdapter;
import com.dornemex.bos.qing.data.domain.source.db.IConnectionFactory;
import com.dornemex.bos.qing.data.domain.source.db.util.DataTypeUtil;
import com.dornemex.bos.qing.data.exception.AbstractDBSourceException;
import com.dornemex.bos.qing.data.exception.AbstractSourceException;
import com.dornemex.bos.qing.data.exception.UnSupportDataSourceException;
import com.dornemex.bos.qing.data.exception.db.AbstractDBConnectException;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.DBConnectionType;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.data.model.designtime.source.SuperQuerySource;
import com.dornemex.bos.qing.datasource.meta.DataType;
import com.dornemex.bos.qing.dbmanage.exception.DBManageException;
import com.dornemex.bos.qing.dbmanage.model.DBConnection;
import com.dornemex.bos.qing.dbmanage.model.RefFromType;
import com.dornemex.bos.qing.imexport.model.resource.ExportDBConnInfo;
import com.dornemex.bos.qing.imexport.model.resource.ExportMacro;
import com.dornemex.bos.qing.imexport.model.resource.ExportSQLMacro;
import com.dornemex.bos.qing.imexport.model.resource.Resources;
import com.dornemex.bos.qing.macro.dao.SQLMacroDao;
import com.dornemex.bos.qing.macro.exception.ErrorCode;
import com.dornemex.bos.qing.macro.exception.MacroDBConnectionNoExistException;
import com.dornemex.bos.qing.macro.exception.MacroDbCenterException;
import com.dornemex.bos.qing.macro.exception.MacroExecuteException;
import com.dornemex.bos.qing.macro.exception.MacroNoAuthorityException;
import com.dornemex.bos.qing.macro.exception.MacroNotFoundException;
import com.dornemex.bos.qing.macro.exception.MacroRejectExecuteException;
import com.dornemex.bos.qing.macro.exception.QingMacroException;
import com.dornemex.bos.qing.macro.model.MacroStatus;
import com.dornemex.bos.qing.macro.model.PackageMeta;
import com.dornemex.bos.qing.macro.model.po.SQLMacroPO;
import com.dornemex.bos.qing.macro.model.vo.Macro;
import com.dornemex.bos.qing.macro.model.vo.MacroCheckResult;
import com.dornemex.bos.qing.macro.model.vo.MacroValue;
import com.dornemex.bos.qing.macro.model.vo.PreviewData;
import com.dornemex.bos.qing.macro.model.vo.SQLMacro;
import com.dornemex.bos.qing.macro.oplog.MacroOpLog;
import com.dornemex.bos.qing.macro.oplog.MacroOpLogParam;
import com.dornemex.bos.qing.macro.oplog.MacroOpLogScene;
import com.dornemex.bos.qing.macro.strategy.IMacroCheckPermission;
import com.dornemex.bos.qing.oplog.model.OpLogActionType;
import com.dornemex.bos.qing.oplog.model.OpLogBO;
import com.dornemex.bos.qing.util.CollectionUtils;
import com.dornemex.bos.qing.util.DateUtils;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.JsonUtil;
import com.dornemex.bos.qing.util.MacroCheckPermissionUtil;
import com.dornemex.bos.qing.util.OpLogUtil;
import com.dornemex.bos.qing.util.StringUtils;
import com.dornemex.bos.qing.util.SystemPropertyUtil;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The dbExcuter, qingContext, connection domain and permission strategy used throughout come from
 * AbstractMacroDomain. None of the WithoutTx overrides below opens or commits a transaction
 * itself.
 */
public class SQLMacroDomain extends AbstractMacroDomain {

    private static final String KSQL_MACRO = "/*qing_marco-%s-%s*/";
    /**
     * This is the system property key read by checkMacroReject. Its value is a JSON object that
     * maps an account id to the list of macro fids that account may not execute.
     */
    private static final String QING_MACRO_REJECTIDS = "qing.macro.rejectids";
    /**
     * The DAO is created lazily by getSQLMacroDao. Always reach it through that getter, because
     * the field stays null until the first call.
     */
    private SQLMacroDao sqlMacroDao;

    public SQLMacroDomain(IDBExcuter dbExcuter, ITransactionManagement tx, QingContext qingContext) {
        super(dbExcuter, tx, qingContext);
    }

    /**
     * The DAO is built on first use from the inherited dbExcuter, and the same instance is reused
     * for all later calls on this domain.
     */
    private SQLMacroDao getSQLMacroDao(){
        if(sqlMacroDao == null){
            sqlMacroDao = new SQLMacroDao(dbExcuter);
        }
        return sqlMacroDao;
    }
    
    /**
     * This check throws instead of returning a status, and it checks the current user from
     * qingContext. checkMacro, by contrast, checks the macro's modifier. A private SuperQuery
     * source needs schema access first. A plain DB source or a public SuperQuery source must
     * appear among the known connection ids and must be granted to the user. A DB center source is
     * checked through the permission strategy. Any other source kind passes without a check.
     */
    private void checkDBPermission(DBConnection dbConnect) throws AbstractQingIntegratedException, SQLException, MacroDBConnectionNoExistException, MacroNoAuthorityException {
        boolean isPublicSuperQuerySource = false;
        // The cast below is valid only because the connection type was just confirmed to be
        // SuperQuery.
        if (dbConnect.getDbSource().getDBConnectionType() == DBConnectionType.SuperQuery) {
            SuperQuerySource superQuerySource = (SuperQuerySource) dbConnect.getDbSource();
            isPublicSuperQuerySource = superQuerySource.isPublic();
            if (!isPublicSuperQuerySource) {
                boolean isHasSchema = MacroCheckPermissionUtil.checkSuperQuerySchema(qingContext, getMacroCheckPermission(), superQuerySource, qingContext.getUserId());
                if (!isHasSchema) {
                    throw new MacroNoAuthorityException();
                }
            }
        }
        // Public SuperQuery sources take the same path as plain DB sources. The existence check
        // comes before the rights check, so an unknown connection id reports
        // MacroDBConnectionNoExistException rather than MacroNoAuthorityException.
        if ((dbConnect.isDBSource() || isPublicSuperQuerySource)) {
            List<String> dbConnIds = getDBConnectionDomain().loadAllDBConnIdsWithBizMeta();
            if (!dbConnIds.contains(dbConnect.getId())) {
                throw new MacroDBConnectionNoExistException();
            }
            if (!getDBConnectionDomain().isDBConnHasPermission(qingContext.getUserId(), dbConnect.getId())) {
                throw new MacroNoAuthorityException();
            }
        } else if (dbConnect.isDBCenterSource()) {
            if (MacroCheckPermissionUtil.macroCheckDBCenterSourceNoPermission(getMacroCheckPermission(), dbConnect, qingContext.getUserId())) {
                throw new MacroNoAuthorityException();
            }
        }
    }
    
    /**
     * When checkExecutable is false, both the permission check and the SQL executability check are
     * skipped, and only the persistence steps run. When a macro has no DBInfo but carries a
     * reference hash code, only a reference by hash code is stored, and no connection is saved.
     */
    @Override
    protected Macro saveWithoutTx(Macro macro, boolean checkExecutable) throws AbstractQingIntegratedException, SQLException, QingMacroException {
        SQLMacro sqlMacro = (SQLMacro)macro;
        try {
            DBConnection dbConnect = sqlMacro.getDBInfo();
            if(dbConnect != null) {
                if(checkExecutable) {
                    checkDBPermission(dbConnect);
                }
                // The password is resolved onto the source here, before checkSQLValid opens a
                // connection with that source and before the connection is saved below.
                getDBConnectionDomain().getActualPassword(dbConnect.getDbSource(), dbConnect.getId());
            }
            if(checkExecutable) {
                checkSQLValid(sqlMacro);
            }
            // The PO is built before the connection is saved, because the connection reference is
            // keyed by the PO's fid.
            SQLMacroPO macroPO = sqlMacro.toSQLMacroPO();    
            if(dbConnect != null) {
                // The connection is saved and linked to this macro under RefFromType.Macro. Only
                // afterwards is the password on the source replaced with a UUID, so the stored
                // connection gets the resolved password and the returned macro does not.
                getDBConnectionDomain().saveConnAndUpdateRefWithoutTx(sqlMacro.getDBInfo(), macroPO.getFid(), RefFromType.Macro);
                getDBConnectionDomain().replacePasswordWithUUID(dbConnect.getDbSource());
            } else if (sqlMacro.getRefDBHashCode() != null) {
                getDBConnectionDomain().saveDBRefByHashCodeWithoutTx(macroPO.getFid(), RefFromType.Macro, sqlMacro.getRefDBHashCode());
            }
            getSQLMacroDao().saveSQLMacro(macroPO);
            return sqlMacro;
        } catch(AbstractQingIntegratedException e){
            throw e;
        } catch(SQLException e){
            throw e;
        } catch(MacroDBConnectionNoExistException e){
            throw e;
        } catch(MacroNoAuthorityException e){
            throw e;
        } catch (Exception e) {
            throw new QingMacroException(e);
        }
    }

    /**
     * Unlike save, update always runs both the permission check and the SQL executability check.
     * The macro row and its connection reference are rewritten only if a stored row still exists
     * under the old macro's fid. Otherwise nothing is written, but newSqlMacro is still returned.
     */
    @Override
    protected Macro updateWithoutTx(Macro newMacro, Macro oldMacro) throws AbstractQingIntegratedException, SQLException, QingMacroException {
        SQLMacro newSqlMacro = (SQLMacro)newMacro;
        try{
            DBConnection dbConnect = newSqlMacro.getDBInfo();
            if(dbConnect != null) {
                checkDBPermission(dbConnect);
                getDBConnectionDomain().getActualPassword(dbConnect.getDbSource(), dbConnect.getId());
            }
            checkSQLValid(newSqlMacro);
            // Existence is looked up by the old macro's fid, while the reference and the PO
            // written below use the new macro's fid and DBInfo. The new DBInfo may be null here.
            SQLMacroPO oldSQLMacroPO = getSQLMacroDao().loadMacro(oldMacro.getFid());
            if(oldSQLMacroPO != null){
                DBConnection newDBConnection = newSqlMacro.getDBInfo();
                getDBConnectionDomain().saveConnAndUpdateRefWithoutTx(newDBConnection, newSqlMacro.getFid(), RefFromType.Macro);
                SQLMacroPO po = newSqlMacro.toSQLMacroPO();
                getSQLMacroDao().updateSQLMacro(po);
            }
            // The password is masked last, after the connection was saved with its resolved value.
            if(dbConnect != null) {
                getDBConnectionDomain().replacePasswordWithUUID(dbConnect.getDbSource());
            }
            return newSqlMacro;
        } catch(AbstractQingIntegratedException e){
            throw e;
        } catch(SQLException e){
            throw e;
        } catch(MacroDBConnectionNoExistException e){
            throw e;
        } catch(MacroNoAuthorityException e){
            throw e;
        } catch (Exception e) {
            throw new QingMacroException(e);
        }
    }

    /**
     * An id with no stored macro returns quietly, so deleting twice is harmless. The connection
     * reference is removed before the macro row. The row delete sits outside the try, so its
     * SQLException propagates without wrapping.
     */
    @Override
    protected void deleteWithoutTx(String macroId) throws AbstractQingIntegratedException, SQLException, QingMacroException {
        SQLMacroPO sqlMacroPO = getSQLMacroDao().loadMacro(macroId);
        if(sqlMacroPO == null){
            return;
        }
        try{
            SQLMacro sqlMacro = sqlMacroPO.toSQLMacro();
            getDBConnectionDomain().deleteDBConnRefWithoutTx(sqlMacro.getFid(), RefFromType.Macro);
        } catch(AbstractQingIntegratedException e){
            throw e;
        } catch(SQLException e){
            throw e;
        } catch(Exception e){
            throw new QingMacroException(e);
        }
        getSQLMacroDao().deleteSQLMacroByMacroId(sqlMacroPO.getFid());
    }
    
    /**
     * For each id that still has a stored macro, its name is collected and its connection
     * reference is removed. Then all the given ids are deleted in one DAO call, including ids that
     * were not found. One DELETE operation log entry is written per found macro, and only after
     * all database work has succeeded.
     */
    @Override
    protected void deleteWithoutTx(List<String> macroIds) throws AbstractQingIntegratedException, SQLException, QingMacroException {
        List<String> dbConnsToDel = new ArrayList<String>(10);
        List<String> macroNames = new ArrayList<String>(macroIds.size());
        try {
            for(String macroId : macroIds){
                SQLMacroPO sqlMacroPO = getSQLMacroDao().loadMacro(macroId);
                // Ids without a stored macro add no name, so they produce no log entry.
                if(sqlMacroPO == null){
                    continue;
                }
                macroNames.add(sqlMacroPO.getName());
                SQLMacro sqlMacro = sqlMacroPO.toSQLMacro();
                getDBConnectionDomain().deleteDBConnRefWithoutTx(sqlMacro.getFid(), RefFromType.Macro);
            }
            getSQLMacroDao().deleteSQLMacrosByMacroIds(macroIds);
            getDBConnectionDomain().deleteDBConnectionsWithoutTx(dbConnsToDel);
        } catch(AbstractQingIntegratedException e){
            throw e;
        } catch(SQLException e){
            throw e;
        } catch (Exception e) {
            throw new QingMacroException(e);
        }
        
        // One parameter list is cleared and refilled for each log entry, so each entry carries
        // exactly one macro name.
        List<String> params = new ArrayList<String>(1);
        MacroOpLog emptyDir = MacroOpLog.EMPTY_DIR;
        // MacroOpLog.EMPTY_DIR is a shared constant whose scene and parameter description are set
        // just before logging. Holding its lock keeps other code that synchronizes on it from
        // changing those settings between the setters and the addLog calls.
        synchronized (emptyDir) {
            emptyDir.setLogScene(MacroOpLogScene.MACRO);
            emptyDir.setParamsDesc(MacroOpLogParam.SINGLE_PARAM);
            for(int i = 0; i < macroNames.size(); i++){
                params.clear();
                params.add(macroNames.get(i));
                OpLogUtil.addLog(new OpLogBO(OpLogActionType.DELETE, emptyDir, params));
            }
        }
    }

    /**
     * The method returns null when no macro is stored under the id. Otherwise it fills in creator
     * and modifier display names, sets the status computed by checkMacro, and masks the connection
     * password. AbstractQingIntegratedException passes through, and every other exception,
     * SQLException included, is wrapped in QingMacroException.
     */
    @Override
    public Macro loadMacro(String macroId) throws AbstractQingIntegratedException, QingMacroException {
        try {
            SQLMacroPO sqlMacroPO = getSQLMacroDao().loadMacro(macroId);
            if (sqlMacroPO == null) {
                return null;
            }
            SQLMacro sqlMacro = sqlMacroPO.toSQLMacro();
            // A set removes the duplicate when creator and modifier are the same user. For
            // example, both ids being "u1" leads to a single lookup of ["u1"].
            Set<String> userIds = new HashSet<String>(2);
            userIds.add(sqlMacro.getCreatorId());
            userIds.add(sqlMacro.getModifierId());
            Map<String, String> userNames = IntegratedHelper.getUserNamesByUserIds(new ArrayList<String>(userIds));
            sqlMacro.setCreatorName(userNames.get(sqlMacro.getCreatorId()));
            sqlMacro.setModifierName(userNames.get(sqlMacro.getModifierId()));
            // The status is computed while DBInfo still holds its stored password, and the
            // password is masked afterwards.
            MacroCheckResult checkResult = checkMacro(sqlMacro);
            sqlMacro.setMacroStatus(checkResult.getMacroStatus());
            if (sqlMacro.getDBInfo() != null) {
                getDBConnectionDomain().replacePasswordWithUUID(sqlMacro.getDBInfo().getDbSource());
            }
            return sqlMacro;
        } catch(AbstractQingIntegratedException e){
            throw e;
        } catch (Exception e) {
            throw new QingMacroException(e);
        }
    }

    /**
     * The method returns true only when the status is AVAILABLE. A uid with no stored macro does
     * not return false: the null PO ends in an exception that is wrapped as QingMacroException.
     */
    @Override
    public boolean checkMacroPermissionByUid(String macroUid) throws QingMacroException {
        try {
            SQLMacroPO sqlMacroPO = getSQLMacroDao().loadSQLMacroByUid(macroUid);
            SQLMacro sqlMacro = sqlMacroPO.toSQLMacro();
            MacroCheckResult checkResult = checkMacro(sqlMacro); 
            return checkResult.getMacroStatus() == MacroStatus.AVAILABLE;
        } catch (Exception e) {
            throw new QingMacroException(e);
        }
    }
    
    /**
     * This copies a status produced by checkMacro onto the macro's authorization flags, or masks
     * the password when the macro is usable. checkMacro returns AVAILABLE only after confirming
     * that DBInfo is present, so the dereference in the first branch holds for statuses it
     * produced.
     */
    private void processDbPermission(SQLMacro sqlMacro) throws AbstractQingIntegratedException, SQLException {
        MacroStatus macroStatus = sqlMacro.getMacroStatus();
        if (macroStatus == MacroStatus.AVAILABLE) {
            getDBConnectionDomain().replacePasswordWithUUID(sqlMacro.getDBInfo().getDbSource());
        } else if (macroStatus == MacroStatus.WITHOUT_DB_PERMISSION) {
            sqlMacro.setConnAuthorized(false);
        } else if (macroStatus == MacroStatus.WITHOUT_DB_CENTER_PERMISSION) {
            sqlMacro.setDbCenterAuthorized(false);
        } else if (macroStatus == MacroStatus.WITHOUT_SCHEMA_PERMISSION) {
            sqlMacro.setSchemaAuthorized(false);
        }
    }
    
    /**
     * Permission is asked for the given user id rather than the current user. The macro must have
     * DBInfo.
     */
    private boolean checkMacroDBSourcePermission(String modifierId, SQLMacro sqlMacro) throws AbstractQingIntegratedException, SQLException {
        DBConnection dbInfo = sqlMacro.getDBInfo();
        return getDBConnectionDomain().isDBConnHasPermission(modifierId, dbInfo.getId());
    }
    
    /**
     * The reject list is checked first, then the presence of a connection. In edit mode, the
     * current user becomes the modifier, so the status check inside executeMacro tests the
     * editor's rights. Otherwise, a SuperQuery source is owned by the stored modifier for this
     * query. Values are capped at 100 rows.
     */
    @Override
    public PreviewData getPreviewData(Macro macro, boolean isEditMacro) throws QingMacroException, DBManageException , SQLException, AbstractQingIntegratedException{
        SQLMacro sqlMacro = (SQLMacro) macro;
        if (checkMacroReject(sqlMacro.getFid())) {
            throw new MacroRejectExecuteException(sqlMacro.getName(), ErrorCode.MACRO_REJECT_EXECUTE);
        }
        if (sqlMacro.getDBInfo() == null) {
            throw new MacroDBConnectionNoExistException();
        }
        AbstractSource source = sqlMacro.getDBInfo().getDbSource();
        if (isEditMacro) {
            sqlMacro.setModifierId(QingContext.getCurrent().getUserId());
        }
        if (!isEditMacro && source instanceof SuperQuerySource) {
            ((SuperQuerySource) source).setOwnerId(macro.getModifierId());
        }
        // The callback reads the result set into PreviewData. Values are gathered column by column
        // and then transposed into rows.
        return executeMacro(sqlMacro, 100, new DBSourceExecutor<PreviewData>() {
            @Override
            public PreviewData execute(AbstractDBSourceJDBCAdapter jdbcAdapter,
                    DBSource dbSource, String sql, DBSource.UserSQL.SQLType sqlType, boolean multiValued, int limitRows) throws AbstractDBSourceException, SQLException {
                return jdbcAdapter.query(qingContext, dbSource, sql, sqlType, new AbstractDBSourceJDBCAdapter.QueryResultHandler<PreviewData>() {
                    @Override
                    public PreviewData handle(ResultSet rs) throws SQLException {
                        PreviewData previewData = new PreviewData();
                        List<List<Object>> allColumnValuesList = new ArrayList<List<Object>>(10);
                        ResultSetMetaData meta = rs.getMetaData();
                        int columnCount = meta.getColumnCount();
                        // Every column is added as a field. Only columns whose type can be mapped
                        // to a DataType get a value list, so the field list can be longer than
                        // each row.
                        if(columnCount >= 1){
                            List<String> allColumnNameList = new ArrayList<String>(columnCount);
                            List<DataType> columnDataTypes = new ArrayList<DataType>(columnCount);
                            for(int i = 1;i<=columnCount;i++){
                                String columnName = meta.getColumnLabel(i);
                                previewData.addField(columnName);
                                int type = meta.getColumnType(i);
                                String className = meta.getColumnClassName(i);
                                DataType dataType = null;
                                // When the JDBC type code is recognised, it decides the DataType.
                                // Otherwise the column's Java class name is used as the fallback.
                                if(DataTypeUtil.checkSqlTypes(type)){
                                    dataType = DataTypeUtil.parseDataType(type);
                                } else {
                                    dataType = DataTypeUtil.parseDataType(className);
                                }
                                if (dataType != null) {
                                    allColumnNameList.add(columnName);
                                    columnDataTypes.add(dataType);
                                }
                            }
                            
                            // The first row creates one single-value list per kept column, and
                            // later rows append to those lists. With zero rows, no values are
                            // stored and no total row count is set.
                            if(rs.next()){
                                for (int i = 0; i < allColumnNameList.size(); i++) {
                                    List<Object> columnValueList = new ArrayList<Object>(10);
                                    columnValueList.add(getPreviewText(columnDataTypes.get(i),allColumnNameList.get(i), rs));
                                    allColumnValuesList.add(columnValueList);
                                }                                    
                                // totalCount counts every row read, including rows beyond the
                                // limit whose values are dropped. For example, with limitRows 100
                                // and 250 rows, 100 values are kept per column and the total row
                                // count is 250. A single-valued macro reads only the first row, so
                                // its count is 1.
                                int totalCount = 1;
                                if (multiValued) {
                                    while (rs.next()) {
                                        if (totalCount < limitRows) {
                                            int cols = allColumnNameList.size();
                                            for (int i = 0; i < cols; i++) {
                                                DataType dataType = columnDataTypes.get(i);
                                                String columnName = allColumnNameList.get(i);
                                                allColumnValuesList.get(i).add(getPreviewText(dataType, columnName, rs));
                                            }
                                        }
                                        totalCount++;
                                    }
                                }
                                previewData.setTotalRowCount(totalCount);
                            } 
                            // This transposes the column-major lists into rows: row i takes
                            // element i from each column list. For example, 2 columns holding 3
                            // values each become 3 rows of 2 columns.
                            if(allColumnValuesList.size() > 0) {
                                List<Object> columnValueList = allColumnValuesList.get(0);
                                int size = columnValueList.size();
                                for(int i = 0;i<size;i++) {
                                    PreviewData.Row row = previewData.createRow();
                                    int allColumnSize = allColumnValuesList.size();
                                    for (int j = 0; j < allColumnSize; j++) {
                                        PreviewData.Column column = row.createColumn();
                                        column.setValue(allColumnValuesList.get(j).get(i));
                                    }
                                }
                            }
                        }
                        return previewData;
                    }
                });
            }
        });
    }

    /**
     * A missing macro yields an empty PreviewData rather than an error. The preview runs in
     * non-edit mode, so the stored modifier's rights apply.
     */
    @Override
    public PreviewData getPreviewDataByID(String macroId) throws QingMacroException, AbstractQingIntegratedException, SQLException, DBManageException {
        Macro macro = loadMacro(macroId);
        if(macro == null){
            return new PreviewData();
        }
        PreviewData previewData = getPreviewData(macro, false);
        return previewData;
    }

    /**
     * All imported connections are built first from the children of dbInfosElement. Each macro is
     * then linked to the connection whose hash code equals the macro's refDBHashcode. If several
     * connections match, the last one wins. A macro with no match keeps whatever DBInfo toMacro
     * gave it, but its hash code is still recorded.
     */
    @Override
    public List<Macro> getMacrosFromXML(List<IXmlElement> macroElements, IXmlElement dbInfosElement, String version) {
        if (CollectionUtils.isEmpty(macroElements)) {
            return new ArrayList<Macro>();
        }
        
        List<DBConnection> importedDBConn = null;
        if (dbInfosElement != null) {
            List<IXmlElement> dbInfoElements = dbInfosElement.getChildren();
            importedDBConn = new ArrayList<DBConnection>(dbInfoElements.size());
            for(IXmlElement element : dbInfoElements){
                ExportDBConnInfo exportModel = new ExportDBConnInfo();
                exportModel.fromXml(element, version);
                DBConnection dbConn = exportModel.toDBConnInfo();
                importedDBConn.add(dbConn);
            }
        }
        
        List<Macro> macros = new ArrayList<Macro>(macroElements.size());
        for(IXmlElement element : macroElements){
            ExportSQLMacro exportMacro = new ExportSQLMacro();
            exportMacro.fromXml(element, version);
            SQLMacro sqlMacro = (SQLMacro) exportMacro.toMacro();
            String refDBHashcode = exportMacro.getRefDBHashcode();
            sqlMacro.setRefDBHashCode(refDBHashcode);
            if (CollectionUtils.isNotEmpty(importedDBConn)) {
                for(DBConnection dbConn : importedDBConn) {
                    if (dbConn.getDBHashCode().equals(refDBHashcode)) {
                        sqlMacro.setDBInfo(dbConn);
                    }
                }
            }
            macros.add(sqlMacro);
        }
        
        return macros;
    }

    /**
     * A null or empty list yields an empty result. The three permission caches and the strategy
     * are shared across the whole list, so each modifier and connection pair is checked only once.
     * Results come back in input order.
     */
    @Override
    public List<MacroCheckResult> checkMacro (List<Macro> macros) throws AbstractQingIntegratedException, SQLException, QingMacroException {
        if (CollectionUtils.isEmpty(macros)) {
            return new ArrayList<MacroCheckResult>(1);
        }
        
        List<MacroCheckResult> macroCheckResultList = new ArrayList<MacroCheckResult>(macros.size());
        Map<String, Boolean> dbCenterSourcePermissionCache = new HashMap<String, Boolean>();
        Map<String, Boolean> dbSourcePermissionCache = new HashMap<String, Boolean>();
        Map<String, Boolean> superQuerySchemaCache = new HashMap<String, Boolean>();
        IMacroCheckPermission macroCheckPermission = (IMacroCheckPermission) CustomStrategyRegistrar.getStrategy(IMacroCheckPermission.class);
        for (Macro macro : macros) {
            MacroCheckResult macroCheckResult = checkMacro((SQLMacro) macro, dbCenterSourcePermissionCache, dbSourcePermissionCache, macroCheckPermission, superQuerySchemaCache);
            macroCheckResultList.add(macroCheckResult);
        }
        
        return macroCheckResultList;
    }
    
    /**
     * Fresh caches are made on every call, so nothing is reused between separate single-macro
     * checks.
     */
    public MacroCheckResult checkMacro(Macro macro) throws AbstractQingIntegratedException, SQLException {
        Map<String, Boolean> dbCenterSourcePermissionCache = new HashMap<String, Boolean>();
        Map<String, Boolean> dbSourcePermissionCache = new HashMap<String, Boolean>();
        Map<String, Boolean> superQuerySchemaCache = new HashMap<String, Boolean>();
        IMacroCheckPermission macroCheckPermission = (IMacroCheckPermission) CustomStrategyRegistrar.getStrategy(IMacroCheckPermission.class);
        MacroCheckResult macroCheckResult = checkMacro((SQLMacro) macro, dbCenterSourcePermissionCache, dbSourcePermissionCache, macroCheckPermission, superQuerySchemaCache);
        return macroCheckResult;
    }

    /**
     * The status starts as AVAILABLE. A null macro, a rejected fid and a missing connection each
     * return immediately. After those, the schema check, the connection check and the DB center
     * check each overwrite the status only when they fail, so a later failure replaces an earlier
     * one. Failed checks also clear the matching authorization flag on the sqlMacro that was
     * passed in. Rights are checked for the macro's modifier, not the current user.
     */
    public MacroCheckResult checkMacro(SQLMacro sqlMacro, Map<String, Boolean> dbCenterSourcePermissionCache, Map<String, Boolean> dbSourcePermissionCache
            , IMacroCheckPermission macroCheckPermission, Map<String, Boolean> superQuerySchemaCache) throws AbstractQingIntegratedException, SQLException {
        MacroCheckResult macroCheckResult = new MacroCheckResult();
        macroCheckResult.setMacroStatus(MacroStatus.AVAILABLE);
        if (sqlMacro == null) {
            macroCheckResult.setMacroStatus(MacroStatus.NOT_EXIST);
            return macroCheckResult;
        }
        macroCheckResult.setMacroId(sqlMacro.getFid());
        if (checkMacroReject(sqlMacro.getFid())) {
            macroCheckResult.setMacroStatus(MacroStatus.MACRO_REJECT);
            return macroCheckResult;
        }
        DBConnection dbInfo = sqlMacro.getDBInfo();
        if (dbInfo == null) {
            macroCheckResult.setMacroStatus(MacroStatus.DB_NOT_EXIST);
            return macroCheckResult;
        } 
        boolean isPublicSuperQuerySource = false;
        if (dbInfo.getDbSource().getDBConnectionType() == DBConnectionType.SuperQuery) {
            SuperQuerySource superQuerySource = (SuperQuerySource) dbInfo.getDbSource();
            isPublicSuperQuerySource = superQuerySource.isPublic();
            if (!isPublicSuperQuerySource) {
                // The cache key joins the modifier id and the connection id. For example, "u1" and
                // "c2" give "u1c2", so one cache entry serves every macro of that modifier on that
                // connection.
                String cacheKey = sqlMacro.getModifierId() + dbInfo.getId();
                Boolean isHasSchema = superQuerySchemaCache.get(cacheKey);
                if (isHasSchema == null) {
                    isHasSchema = MacroCheckPermissionUtil.checkSuperQuerySchema(qingContext, macroCheckPermission, superQuerySource, sqlMacro.getModifierId());
                    superQuerySchemaCache.put(cacheKey, isHasSchema);
                }
                if (!isHasSchema) {
                    macroCheckResult.setMacroStatus(MacroStatus.WITHOUT_SCHEMA_PERMISSION);
                    sqlMacro.setSchemaAuthorized(false);
                }
            }
        }
        // Public SuperQuery sources are checked like plain DB sources. A private SuperQuery source
        // reaches this branch only if isDBSource is true for it.
        if ((dbInfo.isDBSource() || isPublicSuperQuerySource)) {
            String cacheKey = sqlMacro.getModifierId() + dbInfo.getId();
            Boolean isDBConnHasPermission = dbSourcePermissionCache.get(cacheKey);
            if (isDBConnHasPermission == null) {
                isDBConnHasPermission = getDBConnectionDomain().isDBConnHasPermission(sqlMacro.getModifierId(), dbInfo.getId());
                dbSourcePermissionCache.put(cacheKey, isDBConnHasPermission);
            }
            if (!isDBConnHasPermission) {
                macroCheckResult.setMacroStatus(MacroStatus.WITHOUT_DB_PERMISSION);
                sqlMacro.setConnAuthorized(false);
            }
        } else if (dbInfo.isDBCenterSource()) {
            // The DB center right is cached per modifier alone, because this check does not depend
            // on the connection.
            Boolean isPermission = dbCenterSourcePermissionCache.get(sqlMacro.getModifierId());
            if (isPermission == null) {
                isPermission = MacroCheckPermissionUtil.checkDBCenterSourcePermission(macroCheckPermission, sqlMacro.getModifierId());
                dbCenterSourcePermissionCache.put(sqlMacro.getModifierId(), isPermission);
            }
            if (isPermission) {
                try {
                    // Only users with the DB center right get here. A failure to confirm the app
                    // is usable records the app number and maps the exception's error code to a
                    // status.
                    macroCheckPermission.checkAppUsable(dbInfo);
                } catch (AbstractQingException e) {
                    macroCheckResult.setAppNumber(macroCheckPermission.getAppNumber(dbInfo));
                    int errorCode = e.getErrorCode();
                    // Each listed error code selects its own status. Unlisted codes fall back to
                    // DB_CENTER_APP_DISABLED.
                    switch (errorCode) {
                    case 3009001:
                        macroCheckResult.setMacroStatus(MacroStatus.DB_CENTER_NO_APP_METADATA);
                        break;
                    case 3009002:
                        macroCheckResult.setMacroStatus(MacroStatus.DB_CENTER_APP_CLOUD_DISABLED);
                        break;
                    case 3009003:
                        macroCheckResult.setMacroStatus(MacroStatus.DB_CENTER_APP_DISABLED);
                        break;
                    case 3009004:
                        macroCheckResult.setMacroStatus(MacroStatus.DB_CENTER_NO_APP);
                        break;
                    default:
                        macroCheckResult.setMacroStatus(MacroStatus.DB_CENTER_APP_DISABLED);
                        break;
                    }
                } catch (Exception e) {
                    macroCheckResult.setMacroStatus(MacroStatus.DB_CENTER_APP_DISABLED);
                }
            } else {
                macroCheckResult.setMacroStatus(MacroStatus.WITHOUT_DB_CENTER_PERMISSION);
                sqlMacro.setDbCenterAuthorized(false);
            }

        }
        return macroCheckResult;
    }
    
    /**
     * A fresh adapter is built from the macro's source, and the adapter is asked whether the SQL
     * content is executable for its SQL type. The macro must have DBInfo. AbstractSourceException
     * is rethrown as MacroExecuteException.
     */
    private void checkSQLValid(SQLMacro sqlMacro) throws MacroExecuteException{
        DBConnection dbConnection = sqlMacro.getDBInfo();
        AbstractSource source = dbConnection.getDbSource();
        DBSource dbSource = AbstractDBSourceJDBCAdapter.createDBSourceBySource(source);
        IConnectionFactory connFactory = AbstractDBSourceJDBCAdapter.createConnFactoryBySource(source);
        AbstractDBSourceJDBCAdapter jdbcAdapter = null;
        try {
            jdbcAdapter = AbstractDBSourceJDBCAdapter.newInstance(dbSource);
            jdbcAdapter.setConnectionFactory(connFactory);
            jdbcAdapter.checkSQLExecutable(qingContext, dbSource, sqlMacro.getSQLType(), sqlMacro.getContent());
        } catch (AbstractSourceException e) {
            throw new MacroExecuteException(e);
        }
    }
    
    /**
     * The method returns only the requested fields that the macro's result actually has, in the
     * order they were requested. For example, result columns [a, b, c] with a request for [c, x,
     * a] give names [c, a] with the values of c and a. A null or empty request returns the full
     * result.
     */
    @Override
    public MacroValue getMacroExecuteResult(String macroId, List<String> fieldNames, int limitRows) throws QingMacroException{
        try {
            MacroValue macroValue = executeMacro(macroId, limitRows);
            if (CollectionUtils.isEmpty(fieldNames)) {
                return macroValue;
            }
            int fieldCount = fieldNames.size();
            List<String> columnNames = new ArrayList<String>(fieldCount);
            List<List<Object>> columnValues = new ArrayList<List<Object>>(fieldCount);
            if (macroValue != null && CollectionUtils.isNotEmpty(macroValue.getColumnNames())) {
                List<String> macroColumnNames = macroValue.getColumnNames();
                List<List<Object>> macroColumnValues = macroValue.getColumnValues();
                for (int i = 0; i < fieldCount; i++) {
                    String fieldName = fieldNames.get(i);
                    int index = macroColumnNames.indexOf(fieldName);
                    if (index >= 0) {
                        columnNames.add(fieldName);
                        columnValues.add(macroColumnValues.get(index));
                    }
                }
            }
            MacroValue result = new MacroValue();
            result.setColumnNames(columnNames);
            result.setColumnValues(columnValues);
            return result;
        } catch(MacroExecuteException e){
            throw e;
        } catch (Exception e) {
            throw new MacroExecuteException(e);
        }
    }

    /**
     * Only the first result column is kept. If the result has no columns, both lists come back
     * empty rather than null.
     */
    @Override
    public MacroValue getMacroFirstFieldValue(String macroId, int limitRows) throws QingMacroException {
        try {
            MacroValue macroValue = executeMacro(macroId, limitRows);
            List<String> columnNames = new ArrayList<String>(1);
            List<List<Object>> columnValues = new ArrayList<List<Object>>(1);
            if (macroValue != null && CollectionUtils.isNotEmpty(macroValue.getColumnNames())) {
                columnNames.add(macroValue.getColumnNames().get(0));
                columnValues.add(macroValue.getColumnValues().get(0));
            }
            MacroValue result = new MacroValue();
            result.setColumnNames(columnNames);
            result.setColumnValues(columnValues);
            return result;
        } catch(MacroExecuteException e){
            throw e;
        } catch (Exception e) {
            throw new MacroExecuteException(e);
        }
    }
    
    /**
     * A missing macro raises MacroNotFoundException, and any other load failure is wrapped in
     * QingMacroException. The reject list is checked before any status check or connection work
     * happens.
     */
    private MacroValue executeMacro(String macroId, int limitRows) throws QingMacroException{//limitRows <= 0 无限制
        SQLMacro sqlMacro;
        try{
            SQLMacroPO macroPO = getSQLMacroDao().loadMacro(macroId);
            if(macroPO == null){
                throw new MacroNotFoundException();
            }
            sqlMacro = macroPO.toSQLMacro();
        } catch(MacroNotFoundException e){
            throw e;
        } catch(Exception e){
            throw new QingMacroException(e);
        }
        
        if (checkMacroReject(sqlMacro.getFid())) {
            throw new MacroRejectExecuteException(sqlMacro.getName(), ErrorCode.MACRO_REJECT_EXECUTE);
        }
    
        return executeMacro(sqlMacro, limitRows, new DBSourceExecutor<MacroValue>() {
            @Override
            public MacroValue execute(AbstractDBSourceJDBCAdapter jdbcAdapter, DBSource dbSource, String sql,
                    DBSource.UserSQL.SQLType sqlType, boolean multiValued, int limitRows) throws SQLException, AbstractDBSourceException {
                return jdbcAdapter.query(qingContext, dbSource, sql, sqlType, new AbstractDBSourceJDBCAdapter.QueryResultHandler<MacroValue>() {
                    @Override
                    public MacroValue handle(ResultSet rs) throws SQLException{
                        MacroValue rsMacroValue= new MacroValue();
                        List<String> allColumnNames = new ArrayList<String>(10);
                        List<List<Object>> allColumnValues = new ArrayList<List<Object>>(10);
                        List<DataType> columnDataTypes = new ArrayList<DataType>(10);
                        ResultSetMetaData meta = rs.getMetaData();
                        int columnCount = meta.getColumnCount();
                        // Columns whose type cannot be mapped are skipped entirely, so the names,
                        // value lists and types stay index-aligned.
                        if (columnCount >= 1) {
                            for (int i = 1; i <= columnCount; i++) {
                                int type = meta.getColumnType(i);
                                String className = meta.getColumnClassName(i);
                                DataType dataType = null;
                                if (DataTypeUtil.checkSqlTypes(type)) {
                                    dataType = DataTypeUtil.parseDataType(type);
                                } else {
                                    dataType = DataTypeUtil.parseDataType(className);
                                }
                                if (dataType != null) {
                                    allColumnNames.add(meta.getColumnLabel(i));
                                    allColumnValues.add(new ArrayList(10));
                                    columnDataTypes.add(dataType);
                                }
                            }
                            int rowCounts = 0;
                            // The first row is always kept when one exists. With zero rows, the
                            // column names are returned with empty value lists.
                            if (rs.next() && CollectionUtils.isNotEmpty(allColumnNames)) {
                                for (int i = 0; i < allColumnNames.size(); i++) {
                                    List<Object> oneColumnValues = allColumnValues.get(i);
                                    oneColumnValues.add(getExecuteValue(columnDataTypes.get(i), allColumnNames.get(i), rs));
                                }
                                
                                rowCounts++ ;
                                if (multiValued) {
                                    // rs.next() is evaluated before the limit test, and rowCounts
                                    // increases only when a limit applies. For example, with
                                    // limitRows 3, rowCounts is 1 after the first row, rows 2 and
                                    // 3 pass (1<3, then 2<3), and the next test 3<3 stops the
                                    // loop, giving 3 rows. With limitRows 0 or less, every row is
                                    // read.
                                    while (rs.next() && (limitRows <= 0 || rowCounts++ < limitRows)) { 
                                        int cols = allColumnNames.size();
                                        for (int i=0; i<cols; i++) {
                                            List<Object> oneColumnValues = allColumnValues.get(i);
                                            oneColumnValues.add(getExecuteValue(columnDataTypes.get(i),allColumnNames.get(i), rs));
                                        }
                                    }
                                }
                            }
                        }
                        rsMacroValue.setColumnNames(allColumnNames);
                        rsMacroValue.setColumnValues(allColumnValues);
                        return rsMacroValue;
                    }
                });
            }
        });
    }

    /**
     * DATE and DATETIME values become formatted strings, and SQL NULL becomes "". Other types
     * return the raw JDBC object, which may be null. Values are read by column label.
     */
    private Object getExecuteValue(DataType dataType, String columnName, ResultSet rs) throws SQLException {
        switch (dataType) {
        case DATE:
            Date date = rs.getDate(columnName);
            return date == null ? "" : DateUtils.DateToString(date);
        case DATETIME:
            Date ts = rs.getTimestamp(columnName);
            return ts == null ? "" : DateUtils.DateTimeToString(ts);
        default:
            return rs.getObject(columnName);
        }
    }

    /**
     * This callback receives a ready adapter, the source, the prefixed SQL, the SQL type, the
     * multi-valued flag and the row limit. Each caller decides how to read the result set.
     */
    private interface DBSourceExecutor<T> {
        T execute(AbstractDBSourceJDBCAdapter jdbcAdapter, DBSource dbSource, String sql, DBSource.UserSQL.SQLType sqlType, boolean multiValued, int limitRows) throws AbstractDBSourceException, SQLException;
    }
    
    /**
     * The macro's status is computed for its modifier with fresh caches, and every failing status
     * listed below becomes its own exception. After that, the SQL is prefixed with the account and
     * macro comment, the connection password is resolved, a connection factory and adapter are
     * built, and the callback runs the query.
     */
    public <T> T executeMacro(SQLMacro sqlMacro, int limitRows, DBSourceExecutor<T> dbSourceExecutor) throws QingMacroException{//limitRows <= 0 无限制
        if(sqlMacro == null){
            throw new MacroNotFoundException();
        }
        
        DBConnection dbConnection = sqlMacro.getDBInfo();
        String modifierId = sqlMacro.getModifierId();
        boolean isUsable = false;
        MacroStatus macroStatus;
        try {
            macroStatus = checkMacro(sqlMacro).getMacroStatus();
        } catch (Exception e) {
            throw new QingMacroException(e);
        }
        switch (macroStatus) {
            case DB_NOT_EXIST:
                throw new MacroDBConnectionNoExistException();
            case WITHOUT_DB_PERMISSION:
            case WITHOUT_DB_CENTER_PERMISSION:
            case WITHOUT_SCHEMA_PERMISSION:
                throw new MacroNoAuthorityException();
            case DB_CENTER_NO_APP_METADATA:
                throw new MacroDbCenterException(ErrorCode.MACRO_DB_CENTER_NO_APP_METADATA);
            case DB_CENTER_APP_CLOUD_DISABLED:
                throw new MacroDbCenterException(ErrorCode.MACRO_DB_CENTER_APP_CLOUD_DISABLED);
            case DB_CENTER_APP_DISABLED:
                throw new MacroDbCenterException(ErrorCode.MACRO_DB_CENTER_APP_DISABLED);
            case DB_CENTER_NO_APP:
                throw new MacroDbCenterException(ErrorCode.MACRO_DB_CENTER_NO_APP);
            // Statuses not listed here, AVAILABLE among them, fall through to execution.
            default:
                isUsable = true;
        }
    
        AbstractSource source = dbConnection.getDbSource();
        String sql = sqlMacro.getContent();
        sql = String.format(KSQL_MACRO, qingContext.getAccountId(), sqlMacro.getFid())+sql;
        DBSource dbSource;
        dbSource = AbstractDBSourceJDBCAdapter.createDBSourceBySource(source);
        IConnectionFactory connFactory;
        try {
            // Any failure while resolving the password is wrapped in QingMacroException before a
            // connection is attempted.
            getDBConnectionDomain().getActualPassword(source, sqlMacro.getDBInfo().getId());
        } catch(Exception e){
            throw new QingMacroException(e);
        }
        // For a FLYDB source with no address and a known modifier, the modifier becomes the owner
        // and the factory is built from the derived dbSource. In every other case, the factory
        // comes from the original source.
        if ( StringUtils.isNotEmpty(modifierId) && dbSource.getDbType() == DBSource.DBType.FLYDB && StringUtils.isEmpty(dbSource.getDbAddress())) {
            dbSource.setOwnerId(modifierId);
            connFactory = AbstractDBSourceJDBCAdapter.createConnFactoryBySource(dbSource);
        }else {
            connFactory = AbstractDBSourceJDBCAdapter.createConnFactoryBySource(source);
        }
        AbstractDBSourceJDBCAdapter jdbcAdapter = null;
        try {
            jdbcAdapter = AbstractDBSourceJDBCAdapter.newInstance(dbSource);
            jdbcAdapter.setConnectionFactory(connFactory);
        } catch (UnSupportDataSourceException e) {
            throw new QingMacroException(e);
        }
        // Connection failures and SQLException surface as QingMacroException, while other source
        // errors become MacroExecuteException.
        try {
            boolean multiValued = sqlMacro.isMultiValued();
            return dbSourceExecutor.execute(jdbcAdapter, dbSource, sql, sqlMacro.getSQLType(), multiValued, limitRows);
        } catch(AbstractDBConnectException e){
            throw new QingMacroException(e);
        } catch (SQLException e) {
            throw new QingMacroException(e);
        } catch (AbstractSourceException e) {
            throw new MacroExecuteException(e);
        }
    }
    
    /**
     * The property is read and decoded on every call. Lookup uses the current context's account
     * id, not anything stored on the macro. A blank property or an account with no entry means the
     * macro is not rejected. For example, {"acc1":["m1","m2"]} rejects fid "m2" for account acc1.
     */
    private boolean checkMacroReject(String fid) {
        String rejectIdsMap = SystemPropertyUtil.getString(QING_MACRO_REJECTIDS);
        if (StringUtils.isNotBlank(rejectIdsMap)) {
            Map<String,List<String>>map = JsonUtil.decodeFromString(rejectIdsMap, Map.class);
            List<String> rejectIds = map.get(qingContext.getAccountId());
            if (rejectIds != null && rejectIds.contains(fid)) {
               return true;
            }
        }
        return false;
    }
    
    /**
     * This behaves like getExecuteValue except that every value becomes text: SQL NULL becomes "",
     * and other objects are turned into strings with toString.
     */
    private String getPreviewText(DataType dataType, String columnName, ResultSet rs) throws SQLException{
        switch (dataType) {
        case DATE:
            Date date = rs.getDate(columnName);
            return date == null ? "" : DateUtils.DateToString(date);
        case DATETIME:
            Date ts = rs.getTimestamp(columnName);
            return ts == null ? "" : DateUtils.DateTimeToString(ts);
        default:
            Object obj = rs.getObject(columnName);
            return obj == null ? "" : obj.toString();
        }
    }

    /**
     * A null or empty input returns null. Stored POs are loaded in one batch and matched by fid.
     * Their SQL type, DBInfo and content overwrite those fields on the macro objects that were
     * passed in. Macros with no stored row keep their own fields. Each macro then gets a status
     * from shared caches and a masked password. The returned list holds the same objects in input
     * order.
     */
    @Override
    public List<Macro> buildMacroInfo(List<Macro> macros) throws AbstractQingIntegratedException, SQLException, QingMacroException {
        try {
            if (CollectionUtils.isEmpty(macros)) {
                return null;
            }
            Map<String, SQLMacroPO> sqlMacroPOMap = new HashMap<String, SQLMacroPO>(macros.size());
            List<Macro> sqlMacros = new ArrayList<Macro>(macros.size());
            List<String> macroIds = new ArrayList<String>(macros.size());
            for (Macro macro : macros) {
                macroIds.add(macro.getFid());
            }
            List<SQLMacroPO> sqlMacroPOS = getSQLMacroDao().loadSQLMacros(macroIds);
            for (SQLMacroPO sqlMacroPOItem : sqlMacroPOS) {
                sqlMacroPOMap.put(sqlMacroPOItem.getFid(), sqlMacroPOItem);
            }
            IMacroCheckPermission macroCheckPermission = getMacroCheckPermission();
            Map<String, Boolean> dbCenterSourcePermissionCache = new HashMap<String, Boolean>(16);
            Map<String, Boolean> dbConnectionsCache = new HashMap<String, Boolean>(16);
            Map<String, Boolean> superQuerySchemaCache = new HashMap<String, Boolean>(16);
            for (Macro macroItem : macros) {
                SQLMacro sqlMacro = (SQLMacro) macroItem;
                SQLMacroPO sqlMacroPO = sqlMacroPOMap.get(macroItem.getFid());
                if (sqlMacroPO != null) {
                    SQLMacro sqlMacroInfo = sqlMacroPO.toSQLMacro();
                    sqlMacro.setSQLType(sqlMacroInfo.getSQLType());
                    sqlMacro.setDBInfo(sqlMacroInfo.getDBInfo());
                    sqlMacro.setContent(sqlMacroInfo.getContent());
                }
                // The status is computed before the password is masked, while DBInfo still holds
                // its stored value.
                MacroCheckResult checkResult = checkMacro(sqlMacro, dbCenterSourcePermissionCache, dbConnectionsCache, macroCheckPermission, superQuerySchemaCache);
                sqlMacro.setMacroStatus(checkResult.getMacroStatus());
                if (sqlMacro.getDBInfo() != null) {
                    getDBConnectionDomain().replacePasswordWithUUID(sqlMacro.getDBInfo().getDbSource());
                }
                sqlMacros.add(sqlMacro);
            }
            return sqlMacros;
        } catch(AbstractQingIntegratedException e){
            throw e;
        } catch(SQLException e){
            throw e;
        } catch(Exception e){
            throw new QingMacroException(e);
        }
    }
    
    
    /**
     * The connection always travels inside the exported macro. It is also added to the package's
     * connection list only for private SuperQuery sources and DB center sources.
     */
    @Override
    public void packageMacro(Macro macro, PackageMeta packageMeta) {
        ExportSQLMacro exportSQLMacro = convertExportSQLMacro((SQLMacro)macro);
        ExportDBConnInfo exportDBConn = exportSQLMacro.getDbConnInfo();
        if(null != exportDBConn) {
            DBConnection connInfo = ((SQLMacro)macro).getDBInfo();
            if (connInfo.getDbSource().getDBConnectionType() == DBConnectionType.SuperQuery) {
                SuperQuerySource superQuerySource = (SuperQuerySource) connInfo.getDbSource();
                if (!superQuerySource.isPublic()) {
                    packageMeta.addDBConn(exportDBConn);
                }
            } else if (connInfo.isDBCenterSource()) {
                packageMeta.addDBConn(exportDBConn);
            }
        }
        packageMeta.addMacro(exportSQLMacro);
    }

    /**
     * The macro is always appended. A connection is added under the same rule as packageMacro.
     * Lists missing from the resources are created and always set back, so the resources hold
     * non-null lists afterwards.
     */
    @Override
    public void attachResources(Macro macro, Resources resources) {
        ExportSQLMacro exportSQLMacro = convertExportSQLMacro((SQLMacro)macro);
        ExportDBConnInfo exportDBConn = exportSQLMacro.getDbConnInfo();
        
        List<ExportMacro> exportMacros = resources.getMacros();
        if(exportMacros == null){
            exportMacros = new ArrayList<ExportMacro>();
        }
        exportMacros.add(exportSQLMacro);
        
        List<ExportDBConnInfo> exportDBConns = resources.getDBConnInfos();
        if(exportDBConns == null){
            exportDBConns = new ArrayList<ExportDBConnInfo>();
        }
        if(null != exportDBConn) {
            DBConnection connInfo = ((SQLMacro)macro).getDBInfo();
            if (connInfo.getDbSource().getDBConnectionType() == DBConnectionType.SuperQuery) {
                SuperQuerySource superQuerySource = (SuperQuerySource) connInfo.getDbSource();
                if (!superQuerySource.isPublic()) {
                    exportDBConns.add(exportDBConn);
                }
            } else if (connInfo.isDBCenterSource()) {
                exportDBConns.add(exportDBConn);
            }
        }
        
        resources.setMacros(exportMacros);
        resources.setDBConnInfos(exportDBConns);
    }
    
    /**
     * Only the id, name, source and source type are carried into the export model.
     */
    private ExportDBConnInfo convertExportModel(DBConnection dbConn) {
        ExportDBConnInfo exportModel = new ExportDBConnInfo();
        exportModel.setId(dbConn.getId());
        exportModel.setName(dbConn.getName());
        exportModel.setDbSource(dbConn.getDbSource());
        exportModel.setDbSourceType(dbConn.getDbSourceType());
        return exportModel;
    }
    
    /**
     * The connection hash code is stored as refDBHashcode. getMacrosFromXML later uses it to link
     * the imported macro to its imported connection.
     */
    private ExportSQLMacro convertExportSQLMacro(SQLMacro sqlMacro){
        ExportSQLMacro exportMacro = new ExportSQLMacro();
        exportMacro.setId(sqlMacro.getFid());
        exportMacro.setDesc(sqlMacro.getDesc());
        exportMacro.setName(sqlMacro.getName());
        exportMacro.setMultiValued(sqlMacro.isMultiValued());
        exportMacro.setType(sqlMacro.getType());
        exportMacro.setUid(sqlMacro.getUid());
        exportMacro.setContent(sqlMacro.getContent());
        exportMacro.setSQLType(sqlMacro.getSQLType());
        DBConnection dbConn = sqlMacro.getDBInfo();
        if (dbConn != null) {
            ExportDBConnInfo exportDBConn = convertExportModel(dbConn);
            exportMacro.setRefDBHashcode(dbConn.getDBHashCode());
            exportMacro.setDbConnInfo(exportDBConn);
        }
        return exportMacro;
    }

    /**
     * The query runs with a limit of 1, but the handler reads only metadata and never advances the
     * cursor. Every column label is returned, including columns whose type the execute paths would
     * skip.
     */
    @Override
    public List<String> getMacroFieldsByUid(Macro macro) throws QingMacroException {
        if (checkMacroReject(macro.getFid())) {
            throw new MacroRejectExecuteException(macro.getName(), ErrorCode.MACRO_REJECT_EXECUTE);
        }
        return executeMacro((SQLMacro)macro, 1, new DBSourceExecutor<List<String>>() {
            @Override
            public List<String> execute(AbstractDBSourceJDBCAdapter jdbcAdapter, DBSource dbSource, String sql, DBSource.UserSQL.SQLType sqlType, boolean multiValued, int limitRows) throws SQLException, AbstractDBSourceException {
                return jdbcAdapter.query(qingContext, dbSource, sql, sqlType, new AbstractDBSourceJDBCAdapter.QueryResultHandler<List<String>>() {
                    @Override
                    public List<String> handle(ResultSet rs) throws SQLException {
                        List<String> allColumnNames = new ArrayList<String>(10);
                        ResultSetMetaData meta = rs.getMetaData();
                        int columnCount = meta.getColumnCount();
                        if (columnCount >= 1) {
                            for (int i = 1; i <= columnCount; i++) {
                                int columnIdx = i;
                                String columnName = meta.getColumnLabel(columnIdx);
                                allColumnNames.add(columnName);
                            }
                        }
                        return allColumnNames;
                    }
                });
            }
        });
    }
    
    /**
     * The status is computed against the macro's own modifier, then set on the same object, which
     * is returned after its password is masked. Exceptions other than
     * AbstractQingIntegratedException are wrapped in QingMacroException.
     */
    @Override
    public SQLMacro checkPermissionBeforeEdit(Macro macro) throws QingMacroException, AbstractQingIntegratedException {
        try {
            MacroCheckResult checkResult = checkMacro(macro);
            SQLMacro sqlMacro = (SQLMacro) macro;
            sqlMacro.setMacroStatus(checkResult.getMacroStatus());
            if (sqlMacro.getDBInfo() != null) { // 密码替换为UUID
                getDBConnectionDomain().replacePasswordWithUUID(sqlMacro.getDBInfo().getDbSource());
            }
            return sqlMacro;
        }  catch (AbstractQingIntegratedException e) {
            throw e;
        } catch (Exception e) {
            throw new QingMacroException(e);
        }
    }
}
