/*
 * Reads and writes a macro's SQL body in T_QING_SQL_MACRO, and loads it together with the macro
 * row and its linked database connection, using statements from SQLConstant. Every method goes
 * through the injected IDBExcuter. Writes use execute or executeBatch with positional parameters.
 * Reads use query with an anonymous ResultHandler that maps rows into SQLMacroPO and, when a
 * DBINFO link exists, into a DBConnectionPO. The PO's fid serves as the macro id (FMACROID), not
 * as the SQL row's own key. The three single-object loaders return null when no row matches and
 * read only the first row.
 */
package com.dornemex.bos.qing.macro.dao;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.dbmanage.model.DBConnectionPO;
import com.dornemex.bos.qing.macro.model.MacroType;
import com.dornemex.bos.qing.macro.model.po.SQLMacroPO;
import com.dornemex.bos.qing.util.CollectionUtils;
import com.dornemex.bos.qing.util.SqlUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * @Description 宏数据库操作层
 */
public class SQLMacroDao
{
	
    /**
     * Runs every statement in this class; it is assigned only in the constructor.
     */
    private IDBExcuter dbExcuter;
    
    public SQLMacroDao(IDBExcuter dbExcuter)
    {
        this.dbExcuter = dbExcuter;
    }
    
    /**
     * Inserts a T_QING_SQL_MACRO row for macro sqlMacro.getFid() and returns the freshly generated
     * UUID, which becomes the row's FID. Content must be non-null because its length is read, and
     * the whole array is passed to createSqlParameterBytes.
     */
    public String saveSQLMacro(SQLMacroPO sqlMacro) throws AbstractQingIntegratedException, SQLException {
        String sql = SQLConstant.SAVE_SQL_MACRO; 
        
        // Parameters are bound in SAVE_SQL_MACRO's column order: FID, FMACROID, FSQLTYPE, FSQL.
        Object[] params = new Object[4];
        int i = 0;
        String fId = UUID.randomUUID().toString();
        params[i++] = fId;
        params[i++] = sqlMacro.getFid();
        params[i++] = sqlMacro.getSQLType();
        params[i++] = dbExcuter.createSqlParameterBytes(sqlMacro.getContent(), 0, sqlMacro.getContent().length);
        dbExcuter.execute(sql, params);
        return fId;
    } 
    
    /**
     * Overwrites type and content on every SQL row of macro sqlMacro.getFid(); if the macro has no
     * SQL row, nothing is changed or inserted. Parameters follow UPDATE_SQL_MACRO: FSQLTYPE, FSQL,
     * then the FMACROID key.
     */
    public void updateSQLMacro(SQLMacroPO sqlMacro) throws AbstractQingIntegratedException, SQLException {
        String sql = SQLConstant.UPDATE_SQL_MACRO;
        
        Object[] params = new Object[3];
        int i = 0;
        params[i++] = sqlMacro.getSQLType();
        params[i++] = dbExcuter.createSqlParameterBytes(sqlMacro.getContent(), 0, sqlMacro.getContent().length);
        params[i++] = sqlMacro.getFid();
        dbExcuter.execute(sql, params);
    } 
    
    
    public void deleteSQLMacroByMacroId(String macroId) throws AbstractQingIntegratedException, SQLException {
        dbExcuter.execute(SQLConstant.DELETE_SQL_MACRO_BY_MACROID, new Object[]{macroId});
    }
    
    /**
     * Sends one parameter set per id in a single batch, so all the macros' SQL rows are removed in
     * one executeBatch call.
     */
    public void deleteSQLMacrosByMacroIds(List<String> macroIds) throws AbstractQingIntegratedException, SQLException {
        List<Object[]> params = new ArrayList<Object[]>(macroIds.size());
        for (String macroId : macroIds) {
            params.add(new Object[]{macroId});
        }
        dbExcuter.executeBatch(SQLConstant.DELETE_SQL_MACRO_BY_MACROID, params);       
    }
    
    /**
     * Looks the macro up by FUID but fills only uid, modifier and connection, because
     * LOAD_MACRO_AND_DB_BY_UID selects no SQL body columns.
     */
    public SQLMacroPO loadSQLMacroByUid(String uid) throws AbstractQingIntegratedException, SQLException {
        String sql = SQLConstant.LOAD_MACRO_AND_DB_BY_UID;
        Object[] objects = new Object[1];
        objects[0] = uid;
        return dbExcuter.query(sql, objects, new ResultHandler<SQLMacroPO>() {

            public SQLMacroPO handle(ResultSet rs) throws SQLException {
                if (rs.next()) {
                    SQLMacroPO macro = new SQLMacroPO();
                    macro.setUid(rs.getString("FUID"));
                    macro.setModifierId(rs.getString("FMODIFIERID"));
                    String dbInfoFid = rs.getString("FDBINFOFID");
                    // FDBINFOFID is null when the left joins found no connection link; the PO then
                    // gets no DBInfo.
                    if (dbInfoFid != null) {
                        DBConnectionPO dbInfo = new DBConnectionPO();
                        dbInfo.setId(rs.getString("FDBINFOFID"));
                        dbInfo.setName(rs.getString("FDBNAME"));
                        dbInfo.setDbSourceType(rs.getInt("FDBSOURCETYPE"));
                        dbInfo.setContent(rs.getBytes("FCONTENT"));
                        macro.setDBInfo(dbInfo);
                    }
                    return macro;
                } else {
                    return null;
                }
            }
        });
    }
    
    /**
     * 只加载SQL宏的基础信息
     */
    public SQLMacroPO loadSQLMacroInfo(String macroId) throws AbstractQingIntegratedException, SQLException {
        // Because the query starts from T_QING_SQL_MACRO, this returns null for a macro that
        // exists but has no SQL row.
        String sql = SQLConstant.LOAD_SQL_MACRO_INFO_BY_MACROID;
        return dbExcuter.query(sql, new Object[]{macroId}, new ResultHandler<SQLMacroPO>() {
           
            public SQLMacroPO handle(ResultSet rs) throws SQLException {
                SQLMacroPO macro = null;
                if (rs.next()) {
                    macro = new SQLMacroPO();
                    //fId、name等属性不加载
                    String dbInfoFid = rs.getString("FDBINFOFID");
                    if (dbInfoFid != null) {
                        DBConnectionPO dbInfo = new DBConnectionPO();
                        dbInfo.setId(rs.getString("FDBINFOFID"));
                        dbInfo.setName(rs.getString("FDBNAME"));
                        dbInfo.setDbSourceType(rs.getInt("FDBSOURCETYPE"));
                        dbInfo.setContent(rs.getBytes("FCONTENT"));
                        macro.setDBInfo(dbInfo);
                    }
                    // getInt returns 0 when FSQLTYPE is SQL NULL.
                    macro.setSQLType(rs.getInt("FSQLTYPE"));
                    macro.setContent(rs.getBytes("FSQL"));
                }
                return macro;
            }
        });
    }
    
    public List<SQLMacroPO> loadSQLMacros(List<String> macroIds) throws AbstractQingIntegratedException, SQLException {
        // A null or empty id list returns null rather than an empty list.
        if (CollectionUtils.isEmpty(macroIds)) {
            return null;
        }
        int size = macroIds.size();
        // With three ids, size is 3 and the ids are bound in list order to the three placeholders
        // appended after IN.
        String sql = SqlUtil.appendInCondition(SQLConstant.LOAD_SQL_MACROS, size);
        Object[] params = new Object[size];
        for (int i = 0; i < size; i++) {
            params[i] = macroIds.get(i);
        }
        return dbExcuter.query(sql, params, new ResultHandler<List<SQLMacroPO>>() {

            public List<SQLMacroPO> handle(ResultSet rs) throws SQLException {
                // Before the first next() there is no current row, so getRow() gives 0; this is
                // only the starting capacity, and the list grows as rows are added.
                List<SQLMacroPO> sqlMacroPOS = new ArrayList<SQLMacroPO>(rs.getRow());
                // Each row becomes its own PO: a macro with several DBINFO links appears several
                // times, and an id with no SQL row is absent.
                while (rs.next()) {
                    SQLMacroPO sqlMacroPO = new SQLMacroPO();
                    String dbInfoFid = rs.getString("FDBINFOFID");
                    if (dbInfoFid != null) {
                        DBConnectionPO dbInfo = new DBConnectionPO();
                        dbInfo.setId(rs.getString("FDBINFOFID"));
                        dbInfo.setName(rs.getString("FDBNAME"));
                        dbInfo.setDbSourceType(rs.getInt("FDBSOURCETYPE"));
                        dbInfo.setContent(rs.getBytes("FCONTENT"));
                        sqlMacroPO.setDBInfo(dbInfo);
                    }
                    // Only id, type, content and connection are set; name, uid and the other macro
                    // fields stay unset.
                    sqlMacroPO.setFid(rs.getString("FMACROID"));
                    sqlMacroPO.setSQLType(rs.getInt("FSQLTYPE"));
                    sqlMacroPO.setContent(rs.getBytes("FSQL"));
                    
                    sqlMacroPOS.add(sqlMacroPO);
                }
                return sqlMacroPOS;
            }
        });
    }
    
    /**
     * Loads the full macro with its SQL body and connection. Because the query starts from the
     * macro table, content is null and type is 0 when no SQL row exists.
     */
    public SQLMacroPO loadMacro(String macroId) throws AbstractQingIntegratedException, SQLException {
        String sql = SQLConstant.LOAD_SQL_MACRO_BY_MACROID;
        return dbExcuter.query(sql, new Object[]{macroId}, new ResultHandler<SQLMacroPO>() {
           
            public SQLMacroPO handle(ResultSet rs) throws SQLException {
                SQLMacroPO macro = null;
                if (rs.next()) {
                    macro = new SQLMacroPO();
                    macro.setFid(rs.getString("FID"));
                    macro.setUid(rs.getString("FUID"));
                    macro.setName(rs.getString("FNAME"));
                    macro.setDesc(rs.getString("FDESC"));
                    // The stored integer is converted to the enum by MacroType.fromPersistent.
                    macro.setType(MacroType.fromPersistent(rs.getInt("FTYPE")));
                    // FMULTIVALUED is stored as text: only "1" means true, and a null column
                    // throws here.
                    macro.setMultiValued(rs.getString("FMULTIVALUED").equals("1"));
                    macro.setCreatorId(rs.getString("FCREATORID"));
                    macro.setModifierId(rs.getString("FMODIFIERID"));
                    String dbInfoFid = rs.getString("FDBINFOFID");
                    if (dbInfoFid != null) {
                        DBConnectionPO dbInfo = new DBConnectionPO();
                        dbInfo.setId(rs.getString("FDBINFOFID"));
                        dbInfo.setName(rs.getString("FDBNAME"));
                        dbInfo.setDbSourceType(rs.getInt("FDBSOURCETYPE"));
                        dbInfo.setContent(rs.getBytes("FCONTENT"));
                        macro.setDBInfo(dbInfo);
                    }
                    macro.setSQLType(rs.getInt("FSQLTYPE"));
                    macro.setContent(rs.getBytes("FSQL"));
                }
                return macro;
            }
        });
    }
    
}
