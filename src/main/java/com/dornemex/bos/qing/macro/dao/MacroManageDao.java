/*
 * Stores and reads macros and the references made to them, using the injected executor against
 * T_QING_MACRO and T_QING_MACRO_REF. Inserts, updates and deletes are single or batched
 * statements. Reads come back as Macro view objects built by MacroModelFactory, as MacroPO rows,
 * or as SQLMacroPO rows joined to database connection info. Most SQL uses ? placeholders. Each
 * query passes an anonymous ResultHandler that walks the ResultSet and maps rows; the stored type
 * integer is converted with MacroType and the multi-valued flag is kept as "1" or "0". Listing,
 * counting and id searches share one filter helper, and the reference-joined queries share one row
 * mapper.
 */
package com.dornemex.bos.qing.macro.dao;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.dbmanage.model.DBConnectionPO;
import com.dornemex.bos.qing.macro.domain.MacroModelFactory;
import com.dornemex.bos.qing.macro.model.MacroType;
import com.dornemex.bos.qing.macro.model.po.MacroPO;
import com.dornemex.bos.qing.macro.model.po.MacroReference;
import com.dornemex.bos.qing.macro.model.po.SQLMacroPO;
import com.dornemex.bos.qing.macro.model.vo.Macro;
import com.dornemex.bos.qing.macro.model.vo.Reference;
import com.dornemex.bos.qing.util.CollectionUtils;
import com.dornemex.bos.qing.util.SqlUtil;
import com.dornemex.bos.qing.util.StringUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class MacroManageDao {

    /**
     * The only state the DAO holds; every statement and query in the class goes through this
     * executor.
     */
    private IDBExcuter dbExcuter;

    public MacroManageDao(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    /**
     * The ten placeholders are filled in column order by saveMacro, so adding a column means
     * changing both the list and the parameter array size.
     */
    private static final String SQL_SAVE_MACRO =
            "INSERT INTO T_QING_MACRO (FID, FUID, FNAME, FDESC, FTYPE, FMULTIVALUED, FCREATORID, FCREATETIME, FMODIFIERID, FMODIFYTIME) VALUES (?,?,?,?,?,?,?,?,?,?) ";

    /**
     * Inserts one macro row with a freshly generated FID and returns that FID. The same user id is
     * recorded as creator and modifier.
     */
    public String saveMacro(String userId, Macro macro) throws AbstractQingIntegratedException, SQLException {
        String sql = SQL_SAVE_MACRO;
        Object[] params = new Object[10];
        int i = 0;
        // The primary key is generated here rather than read from the macro, so any FID already
        // set on the passed macro is ignored.
        String fId = UUID.randomUUID().toString();
        params[i++] = fId;
        params[i++] = macro.getUid();
        params[i++] = macro.getName();
        // A missing description is stored as an empty string on insert, while updateMacro writes
        // it through unchanged.
        params[i++] = (macro.getDesc() == null) ? "" : macro.getDesc();
        // The enum is turned into its stored integer form; loads reverse this with
        // MacroType.fromPersistent.
        params[i++] = macro.getType().toPersistent();
        // The boolean is stored as the text "1" or "0"; every reader compares the column to "1",
        // so any other stored value reads back as false.
        params[i++] = macro.isMultiValued() ? "1" : "0";
        params[i++] = userId;
        // Create and modify times come from two separate Date objects, so they can differ by a few
        // milliseconds.
        params[i++] = new Date();
        params[i++] = userId;
        params[i++] = new Date();
        dbExcuter.execute(sql, params);

        // Callers need this generated id to reference or reload the new row.
        return fId;
    }

    private static final String SQL_UPDATE_MACRO =
            "UPDATE T_QING_MACRO SET FNAME=?, FDESC=?, FTYPE=?, FMULTIVALUED=?, FMODIFIERID=?, FMODIFYTIME=? WHERE FID=? ";

    /**
     * Overwrites name, description, type, flag and modifier fields of the row whose FID matches
     * the macro. FUID, creator and create time are left unchanged.
     */
    public void updateMacro(Macro macro, String userId) throws AbstractQingIntegratedException, SQLException {
        String sql = SQL_UPDATE_MACRO;
        Object[] params = new Object[7];
        int i = 0;
        params[i++] = macro.getName();
        params[i++] = macro.getDesc();
        params[i++] = macro.getType().toPersistent();
        params[i++] = macro.isMultiValued() ? "1" : "0";
        params[i++] = userId;
        params[i++] = new Date();
        // The FID goes last because it fills the WHERE placeholder after the six SET values.
        params[i++] = macro.getFid();
        dbExcuter.execute(sql, params);
    }

    private static final String SQL_DELETE_MACRO =
            "DELETE FROM T_QING_MACRO WHERE FID=? ";

    /**
     * Deletes macros by primary key as one batch, one parameter row per id. Reference rows in
     * T_QING_MACRO_REF are not touched here.
     */
    public void deleteMacro(List<String> fIds) throws AbstractQingIntegratedException, SQLException {
        List<Object[]> paramList = new ArrayList<Object[]>(fIds.size());
        for (String fId : fIds) {
            paramList.add(new Object[] { fId });
        }
        dbExcuter.executeBatch(SQL_DELETE_MACRO, paramList);
    }

    private static final String SQL_GET_MACRO_TYPE =
            "SELECT FID, FTYPE FROM T_QING_MACRO WHERE FID IN ";

    /**
     * Returns a map from FID to MacroType for the given ids. Ids with no matching row are simply
     * absent from the map, and a null or empty list returns an empty map without querying.
     */
    public Map<String, MacroType> getMacroType(List<String> macroIds)
            throws AbstractQingIntegratedException, SQLException {
        if (CollectionUtils.isEmpty(macroIds)) {
            return new HashMap<String, MacroType>(1);
        }
        int size = macroIds.size();
        // SqlUtil appends an IN list sized to the id count; the parameters below are filled in the
        // same order as the list.
        String sql = SqlUtil.appendInCondition(SQL_GET_MACRO_TYPE, size);
        Object[] params = new Object[size];
        for (int i = 0; i < size; i++) {
            params[i] = macroIds.get(i);
        }
        return dbExcuter.query(sql, params, new ResultHandler<Map<String, MacroType>>() {
            @Override
            public Map<String, MacroType> handle(ResultSet rs) throws SQLException {
                Map<String, MacroType> macroTypeMap = new HashMap<String, MacroType>(16);
                while (rs.next()) {
                    String macroId = rs.getString("FID");
                    // The stored integer is converted back to the enum; the mapping lives in
                    // MacroType.
                    MacroType macroType = MacroType.fromPersistent(rs.getInt("FTYPE"));
                    macroTypeMap.put(macroId, macroType);
                }
                return macroTypeMap;
            }
        });
    }

    private static final String SQL_DELETE_MACRO_BY_UID =
            "DELETE FROM T_QING_MACRO WHERE FUID=? ";

    /**
     * Deletes by the FUID column instead of the primary key, so every row sharing that value is
     * removed.
     */
    public void deleteMacroByUid(String uid) throws AbstractQingIntegratedException, SQLException {
        dbExcuter.execute(SQL_DELETE_MACRO_BY_UID, new Object[] { uid });
    }

    private static final String SQL_LOAD_MACRO =
            "SELECT FID, FUID, FNAME, FDESC, FTYPE, FMULTIVALUED, FCREATORID FROM T_QING_MACRO WHERE FID=? ORDER BY FCREATETIME ";

    /**
     * Loads one macro by primary key, creating the concrete Macro subclass that the factory picks
     * for the stored type. Returns null when no row matches.
     */
    public Macro loadMacro(String fId) throws AbstractQingIntegratedException, SQLException {
        String sql = SQL_LOAD_MACRO;
        return dbExcuter.query(sql, new Object[] { fId }, new ResultHandler<Macro>() {
            @Override
            public Macro handle(ResultSet rs) throws SQLException {
                // Only the first row is read; with the ORDER BY this is the earliest created row
                // if several match.
                if (rs.next()) {
                    MacroType macroType = MacroType.fromPersistent(rs.getInt("FTYPE"));
                    Macro macro = MacroModelFactory.getMacro(macroType);
                    macro.setFid(rs.getString("FID"));
                    macro.setUid(rs.getString("FUID"));
                    macro.setName(rs.getString("FNAME"));
                    macro.setDesc(rs.getString("FDESC"));
                    macro.setType(macroType);
                    // Stored "1" means multi-valued. This call fails if the column holds NULL.
                    macro.setMultiValued(rs.getString("FMULTIVALUED").equals("1"));
                    macro.setCreatorId(rs.getString("FCREATORID"));
                    return macro;
                }
                return null;
            }
        });
    }

    private static final String SQL_LOAD_MACRO_BY_UIDS =
            "SELECT FID, FUID, FNAME, FDESC, FTYPE, FMULTIVALUED, FCREATORID, FMODIFIERID FROM T_QING_MACRO WHERE FUID IN ";

    /**
     * Loads all macros whose FUID is in the list, oldest first, as factory-built Macro objects.
     * Unlike the single-row loaders, it also fills the modifier id. A null or empty list returns
     * an empty list without querying.
     */
    public List<Macro> loadMacroByUids(List<String> macroUids) throws AbstractQingIntegratedException, SQLException {
        if (CollectionUtils.isEmpty(macroUids)) {
            return new ArrayList<Macro>(1);
        }
        int size = macroUids.size();
        String sql = SqlUtil.appendInCondition(SQL_LOAD_MACRO_BY_UIDS, size);
        Object[] params = new Object[size];
        for (int i = 0; i < size; i++) {
            params[i] = macroUids.get(i);
        }
        // The ordering is added after the IN list is closed, because it must follow the WHERE
        // clause.
        sql += "ORDER BY FCREATETIME ";
        return dbExcuter.query(sql, params, new ResultHandler<List<Macro>>() {
            @Override
            public List<Macro> handle(ResultSet rs) throws SQLException {
                // The number of requested uids is used as a capacity hint, since normally one row
                // comes back per uid.
                List<Macro> macros = new ArrayList<Macro>(size);
                while (rs.next()) {
                    MacroType macroType = MacroType.fromPersistent(rs.getInt("FTYPE"));
                    Macro macro = MacroModelFactory.getMacro(macroType);
                    macro.setFid(rs.getString("FID"));
                    macro.setUid(rs.getString("FUID"));
                    macro.setName(rs.getString("FNAME"));
                    macro.setDesc(rs.getString("FDESC"));
                    macro.setType(macroType);
                    macro.setMultiValued(rs.getString("FMULTIVALUED").equals("1"));
                    macro.setCreatorId(rs.getString("FCREATORID"));
                    macro.setModifierId(rs.getString("FMODIFIERID"));
                    macros.add(macro);
                }
                return macros;
            }
        });
    }

    private static final String SQL_LOAD_MACRO_BY_UID =
            "SELECT FID, FUID, FNAME, FDESC, FTYPE, FMULTIVALUED, FCREATORID FROM T_QING_MACRO WHERE FUID=? ORDER BY FCREATETIME ";

    /**
     * Same mapping as loadMacro but matches FUID. If several rows share the uid, the earliest
     * created one is returned; if none match, null is returned.
     */
    public Macro loadMacroByUid(String uid) throws AbstractQingIntegratedException, SQLException {
        String sql = SQL_LOAD_MACRO_BY_UID;
        return dbExcuter.query(sql, new Object[] { uid }, new ResultHandler<Macro>() {
            @Override
            public Macro handle(ResultSet rs) throws SQLException {
                if (rs.next()) {
                    MacroType macroType = MacroType.fromPersistent(rs.getInt("FTYPE"));
                    Macro macro = MacroModelFactory.getMacro(macroType);
                    macro.setFid(rs.getString("FID"));
                    macro.setUid(rs.getString("FUID"));
                    macro.setName(rs.getString("FNAME"));
                    macro.setDesc(rs.getString("FDESC"));
                    macro.setType(macroType);
                    macro.setMultiValued(rs.getString("FMULTIVALUED").equals("1"));
                    macro.setCreatorId(rs.getString("FCREATORID"));
                    return macro;
                }
                return null;
            }
        });
    }

    private static final String SQL_LOAD_MACRO_BY_NAME =
            "SELECT FID, FUID, FNAME, FDESC, FTYPE, FMULTIVALUED, FCREATORID FROM T_QING_MACRO WHERE FNAME=? ";

    /**
     * Returns the first macro with this exact name, or null. There is no ORDER BY, so which row
     * wins among duplicate names is up to the database.
     */
    public Macro loadMacroByName(String name) throws AbstractQingIntegratedException, SQLException {
        String sql = SQL_LOAD_MACRO_BY_NAME;
        return dbExcuter.query(sql, new Object[] { name }, new ResultHandler<Macro>() {
            @Override
            public Macro handle(ResultSet rs) throws SQLException {
                if (rs.next()) {
                    MacroType macroType = MacroType.fromPersistent(rs.getInt("FTYPE"));
                    Macro macro = MacroModelFactory.getMacro(macroType);
                    macro.setFid(rs.getString("FID"));
                    macro.setUid(rs.getString("FUID"));
                    macro.setName(rs.getString("FNAME"));
                    macro.setDesc(rs.getString("FDESC"));
                    macro.setType(macroType);
                    macro.setMultiValued(rs.getString("FMULTIVALUED").equals("1"));
                    macro.setCreatorId(rs.getString("FCREATORID"));
                    return macro;
                }
                return null;
            }
        });
    }

    /**
     * Looks up plain MacroPO rows by a set of names, without reference counts or timestamps. A
     * null or empty set returns an empty list before any SQL is built.
     */
    public List<MacroPO> loadMacrosByMultiName(Set<String> names) throws AbstractQingIntegratedException, SQLException {
        if (names == null || names.size() == 0) {
            return new ArrayList<MacroPO>();
        }
        String sqlPrefix = "SELECT FID, FUID, FNAME, FDESC, FTYPE, FMULTIVALUED, FCREATORID FROM T_QING_MACRO WHERE FNAME IN ";
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append(sqlPrefix);
        sqlBuilder.append(" (");
        int size = names.size();
        for (int i = 0; i < size; ++i) {
            // Builds one placeholder per name and closes the parenthesis on the last; for three
            // names this yields " (?,?,?)".
            sqlBuilder.append((i == size - 1) ? "?)" : "?,");
        }
        String sql = sqlBuilder.toString();
        Object[] params = new Object[size];
        int i = 0;
        // Set iteration order decides the parameter order; it does not matter because the values
        // only feed an IN list.
        for (Iterator<String> iterator = names.iterator(); iterator.hasNext();) {
            params[i++] = iterator.next();
        }
        return dbExcuter.query(sql, params, new ResultHandler<List<MacroPO>>() {
            @Override
            public List<MacroPO> handle(ResultSet rs) throws SQLException {
                List<MacroPO> macroInfos = new ArrayList<MacroPO>(10);
                while (rs.next()) {
                    MacroPO macroInfo = new MacroPO();
                    macroInfo.setFid(rs.getString("FID"));
                    macroInfo.setUid(rs.getString("FUID"));
                    macroInfo.setName(rs.getString("FNAME"));
                    macroInfo.setDesc(rs.getString("FDESC"));
                    macroInfo.setType(MacroType.fromPersistent(rs.getInt("FTYPE")));
                    macroInfo.setMultiValued(rs.getString("FMULTIVALUED").equals("1"));
                    macroInfo.setCreatorId(rs.getString("FCREATORID"));
                    macroInfos.add(macroInfo);
                }
                return macroInfos;
            }
        });
    }

    /**
     * Left joins through T_QING_DBINFO_REF to T_QING_DBINFO, so a macro with no linked connection
     * still returns one row, with NULL connection columns. The connection FID and name are aliased
     * to avoid clashing with the macro's FID and FNAME.
     */
    private static final String SQL_SEARCH_MACRO =
            "SELECT M.FID, M.FUID, M.FNAME, M.FDESC, M.FTYPE, M.FMULTIVALUED, M.FCREATORID, M.FCREATETIME, M.FMODIFIERID, M.FMODIFYTIME, "
                    + "D.FID as FDBINFOFID, D.FCONTENT, D.FDBSOURCETYPE, D.FNAME AS FDBNAME "
                    + "FROM ((T_QING_MACRO M LEFT JOIN T_QING_DBINFO_REF DR ON M.FID = DR.FFROMID) LEFT JOIN T_QING_DBINFO D ON DR.FTOID = D.FID) "
                    + "WHERE M.FUID IN ";

    /**
     * Loads macros by a set of uids together with any linked database connection. Each result row
     * becomes its own SQLMacroPO, so a macro joined to two connection rows appears twice. A null
     * or empty set returns an empty list.
     */
    public List<SQLMacroPO> loadMacrosByMultiUid(Set<String> macroUids) throws AbstractQingIntegratedException,
            SQLException {
        if (macroUids == null || macroUids.size() == 0) {
            return new ArrayList<SQLMacroPO>(1);
        }
        String sqlPrefix = SQL_SEARCH_MACRO;
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append(sqlPrefix);
        sqlBuilder.append(" (");
        int size = macroUids.size();
        // Produces the same " (?,?,...)" placeholder list as loadMacrosByMultiName, one per uid.
        for (int i = 0; i < size; ++i) {
            sqlBuilder.append((i == size - 1) ? "?)" : "?,");
        }
        String sql = sqlBuilder.toString();
        Object[] params = new Object[size];
        int i = 0;
        for (Iterator<String> iterator = macroUids.iterator(); iterator.hasNext();) {
            params[i++] = iterator.next();
        }
        return dbExcuter.query(sql, params, new ResultHandler<List<SQLMacroPO>>() {
            @Override
            public List<SQLMacroPO> handle(ResultSet rs) throws SQLException {
                List<SQLMacroPO> macros = new ArrayList<SQLMacroPO>(10);
                while (rs.next()) {
                    SQLMacroPO macro = new SQLMacroPO();
                    macro.setFid(rs.getString("FID"));
                    macro.setUid(rs.getString("FUID"));
                    macro.setName(rs.getString("FNAME"));
                    macro.setDesc(rs.getString("FDESC"));
                    macro.setType(MacroType.fromPersistent(rs.getInt("FTYPE")));
                    macro.setMultiValued(rs.getString("FMULTIVALUED").equals("1"));
                    macro.setCreatorId(rs.getString("FCREATORID"));
                    macro.setCreateTime(rs.getTimestamp("FCREATETIME"));
                    macro.setModifierId(rs.getString("FMODIFIERID"));
                    macro.setModifyTime(rs.getTimestamp("FMODIFYTIME"));
                    String dbInfoFid = rs.getString("FDBINFOFID");
                    // A NULL alias means the left join found no connection, so the macro's DB info
                    // is left unset instead of being filled with empty fields.
                    if (dbInfoFid != null) {
                        DBConnectionPO dbInfo = new DBConnectionPO();
                        dbInfo.setId(rs.getString("FDBINFOFID"));
                        dbInfo.setName(rs.getString("FDBNAME"));
                        dbInfo.setDbSourceType(rs.getInt("FDBSOURCETYPE"));
                        dbInfo.setContent(rs.getBytes("FCONTENT"));
                        macro.setDBInfo(dbInfo);
                    }
                    macros.add(macro);
                }
                return macros;
            }
        });
    }

    private static final String SQL_BATCH_SAVE_REFERENCE = "INSERT INTO T_QING_MACRO_REF (FID, FFROMID, FTOID, FTOPATH, FCREATORID, FREFTIME) "
            + "VALUES (?,?,?,?,?,?) ";

    /**
     * Inserts one T_QING_MACRO_REF row per reference as a single batch, each with its own random
     * FID. A null or empty list returns before touching the database.
     */
    public void batchSaveReference(List<MacroReference> macroReferences) throws AbstractQingIntegratedException,
            SQLException {
        if (macroReferences == null || macroReferences.size() == 0) {
            return;
        }
        String sql = SQL_BATCH_SAVE_REFERENCE;
        List<Object[]> params = new ArrayList<Object[]>(10);
        for (MacroReference macroReference : macroReferences) {
            Object[] param = new Object[6];
            int i = 0;
            param[i++] = UUID.randomUUID().toString();
            param[i++] = macroReference.getFromId();
            param[i++] = macroReference.getToId();
            param[i++] = macroReference.getToPath();
            param[i++] = macroReference.getCreatorId();
            // The reference count stored in FREFTIME is later summed per FTOID by the
            // reference-joined queries.
            param[i++] = macroReference.getRefTime();
            params.add(param);
        }

        dbExcuter.executeBatch(sql, params);
    }

    private static final String SQL_DELETE_REFERENCE = "DELETE FROM T_QING_MACRO_REF WHERE FFROMID=? ";

    /**
     * Removes every reference row recorded from the given source, for example before writing that
     * source's references again with batchSaveReference.
     */
    public void deleteReferenceByFromId(String refFromId) throws AbstractQingIntegratedException, SQLException {
        String sql = SQL_DELETE_REFERENCE;
        dbExcuter.execute(sql, new Object[] { refFromId });
    }

    private static final String SQL_LOAD_MACRO_REFERENCE =
            "SELECT FID, FFROMID, FTOID, FCREATORID, FREFTIME FROM T_QING_MACRO_REF WHERE FTOID=? ";

    /**
     * Lists the reference rows pointing at one macro id. Only the source id, target id, creator
     * and count are mapped; FID is selected but not set, and FTOPATH is not selected.
     */
    public List<MacroReference> loadMacroReferenceByRefToId(String refToId) throws AbstractQingIntegratedException,
            SQLException {
        String sql = SQL_LOAD_MACRO_REFERENCE;
        return dbExcuter.query(sql, new Object[] { refToId }, new ResultHandler<List<MacroReference>>() {
            @Override
            public List<MacroReference> handle(ResultSet rs) throws SQLException {
                List<MacroReference> macroRefs = new ArrayList<MacroReference>(10);
                while (rs.next()) {
                    MacroReference reference = new MacroReference();
                    reference.setFromId(rs.getString("FFROMID"));
                    // FREFTIME is read as an int; a NULL value in that column reads as 0 under
                    // JDBC.
                    reference.setRefTime(rs.getInt("FREFTIME"));
                    reference.setCreatorId(rs.getString("FCREATORID"));
                    reference.setToId(rs.getString("FTOID"));
                    macroRefs.add(reference);
                }
                return macroRefs;
            }
        });
    }

    private static final String SQL_UPDATE_REF_TO_ID =
            "UPDATE T_QING_MACRO_REF SET FTOID=? WHERE FTOPATH=? ";

    /**
     * Repoints every reference row that has the given target path to a new target id. The
     * arguments arrive as path then id, but the array is built id first to match the SET
     * placeholder before the WHERE placeholder.
     */
    public void updateRefToIdByToPath(String refToPath, String refToId) throws AbstractQingIntegratedException,
            SQLException {
        String sql = SQL_UPDATE_REF_TO_ID;
        dbExcuter.execute(sql, new Object[] { refToId, refToPath });
    }

    private static final String SQL_GET_MACROS_COUNT =
            "SELECT COUNT(*) macro_count FROM T_QING_MACRO M ";

    @SuppressWarnings("unchecked")
    public Integer getMacrosCount(String searchText, String mulValueMacro)
            throws AbstractQingIntegratedException, SQLException {
        String sql = SQL_GET_MACROS_COUNT;
        // Holds one copy of the search pattern for each of the three LIKE placeholders the helper
        // may add; it stays all null when no text filter applies.
        Object[] objects = new Object[3];
        sql = appendConditionWhenSearchTextNoNull(sql, searchText, mulValueMacro, objects);
        // A null first slot means no LIKE placeholders were added, so an empty array is sent; a
        // multi-valued-only filter needs no parameters.
        return dbExcuter.query(sql, (objects[0] == null) ? new Object[0] : objects,
                new ResultHandler<Integer>() {
                    @Override
                    public Integer handle(ResultSet rs) throws SQLException {
                        if (rs.next()) {
                            return rs.getInt("macro_count");
                        }
                        // Returned only if the count query yields no row.
                        return 0;
                    }
                });
    }

    /**
     * Paging is written straight into the SQL through String.format rather than bound as a
     * parameter. The derived table sums FREFTIME per target id so each macro gets one total.
     */
    private static final String SQL_LOAD_MACROS_WITH_REF =
            "SELECT TOP %s,%s M.FID, M.FUID, M.FNAME, M.FDESC, M.FTYPE, M.FMULTIVALUED, M.FCREATORID, M.FCREATETIME, " +
                    "M.FMODIFIERID, M.FMODIFYTIME, R.FTOTALREFTIME " +
                    "FROM T_QING_MACRO M " +
                    "LEFT JOIN (SELECT FTOID, SUM(FREFTIME) AS FTOTALREFTIME FROM T_QING_MACRO_REF GROUP BY FTOID) R ON M.FID = R.FTOID ";

    /**
     * Returns one page of macros with their total reference counts, newest first, using the same
     * optional text and multi-valued filters as getMacrosCount.
     */
    public List<MacroPO> loadMacrosWithRef(Integer offset, Integer pageSize, String searchText, String mulValueMacro)
            throws AbstractQingIntegratedException, SQLException {
        String sql = SQL_LOAD_MACROS_WITH_REF;
        // The page size fills the first %s and the offset the second, so pageSize 20 and offset 40
        // give "SELECT TOP 20,40 ...".
        String sqlOffset = String.format(sql, pageSize, offset);

        Object[] objects = new Object[3];
        // The filter is appended after formatting, so percent signs in the search pattern never
        // pass through String.format.
        sqlOffset = appendConditionWhenSearchTextNoNull(sqlOffset, searchText, mulValueMacro, objects);
        // Ordering must come after any WHERE clause the helper added.
        sqlOffset = sqlOffset + " ORDER BY M.FCREATETIME desc";

        return dbExcuter.query(sqlOffset, (objects[0] == null) ? new Object[0] : objects,
                new ResultHandler<List<MacroPO>>() {
                    @Override
                    public List<MacroPO> handle(ResultSet rs) throws SQLException {
                        List<MacroPO> macros = new ArrayList<MacroPO>(10);
                        while (rs.next()) {
                            macros.add(readResultSet(rs));
                        }
                        return macros;
                    }
                });
    }

    // 加载全部宏和宏引用总数，不包括宏所属它的依赖列表
    public List<MacroPO> loadAllMacrosWithRef() throws AbstractQingIntegratedException, SQLException {
        // The same join as the paged query without TOP or filters, so every macro row is returned
        // with its summed reference count.
        String sql = "SELECT M.FID, M.FUID, M.FNAME, M.FDESC, M.FTYPE, M.FMULTIVALUED, M.FCREATORID, "
                + "M.FCREATETIME, M.FMODIFIERID, M.FMODIFYTIME, R.FTOTALREFTIME "
                + "FROM T_QING_MACRO M LEFT JOIN (SELECT FTOID, SUM(FREFTIME) AS FTOTALREFTIME "
                + "FROM T_QING_MACRO_REF GROUP BY FTOID) R ON M.FID = R.FTOID ORDER BY M.FCREATETIME desc";

        return dbExcuter.query(sql, new Object[] {}, new ResultHandler<List<MacroPO>>() {
            @Override
            public List<MacroPO> handle(ResultSet rs) throws SQLException {
                List<MacroPO> macros = new ArrayList<MacroPO>(10);
                while (rs.next()) {
                    macros.add(readResultSet(rs));
                }
                return macros;
            }
        });
    }

    private static final String SQL_LOAD_MACROS_WITH_REF_BY_IDS =
            "SELECT M.FID, M.FUID, M.FNAME, M.FDESC, M.FTYPE, M.FMULTIVALUED, M.FCREATORID, M.FCREATETIME, " +
                    "M.FMODIFIERID, M.FMODIFYTIME, R.FTOTALREFTIME " +
                    "FROM T_QING_MACRO M " +
                    "LEFT JOIN (SELECT FTOID, SUM(FREFTIME) AS FTOTALREFTIME FROM T_QING_MACRO_REF GROUP BY FTOID) R ON M.FID = R.FTOID  WHERE M.FID IN ";

    /**
     * Matches by FID and reads the summed reference count. An empty or null list returns
     * an empty list without a query.
     */
    public List<MacroPO> loadMacrosWithRefByIds(List<String> macroIds) throws AbstractQingIntegratedException,
            SQLException {
        if (CollectionUtils.isEmpty(macroIds)) {
            return new ArrayList<MacroPO>(1);
        }
        int size = macroIds.size();
        String sql = SqlUtil.appendInCondition(SQL_LOAD_MACROS_WITH_REF_BY_IDS, size);
        Object[] params = new Object[size];
        for (int i = 0; i < size; i++) {
            params[i] = macroIds.get(i);
        }
        return dbExcuter.query(sql, params, new ResultHandler<List<MacroPO>>() {
            @Override
            public List<MacroPO> handle(ResultSet rs) throws SQLException {
                List<MacroPO> macros = new ArrayList<MacroPO>(10);
                while (rs.next()) {
                    MacroPO macro = new MacroPO();
                    macro.setFid(rs.getString("FID"));
                    macro.setUid(rs.getString("FUID"));
                    macro.setName(rs.getString("FNAME"));
                    macro.setDesc(rs.getString("FDESC"));
                    macro.setType(MacroType.fromPersistent(rs.getInt("FTYPE")));
                    macro.setMultiValued(rs.getString("FMULTIVALUED").equals("1"));
                    macro.setCreatorId(rs.getString("FCREATORID"));
                    macro.setCreateTime(rs.getTimestamp("FCREATETIME"));
                    macro.setModifierId(rs.getString("FMODIFIERID"));
                    macro.setModifyTime(rs.getTimestamp("FMODIFYTIME"));
                    // With the left join, a macro that has no references has a NULL total, which
                    // getInt reads as 0.
                    macro.setReference(new Reference(rs.getInt("FTOTALREFTIME")));
                    macros.add(macro);

                }
                return macros;
            }
        });
    }

    /**
     * Returns the FIDs of macros matching the text filter. Passing null as the type means the
     * multi-valued filter is never applied, and without search text all FIDs are returned.
     */
    public List<String> getMacroIds(String searchText) throws AbstractQingIntegratedException, SQLException {
        String sql = "SELECT M.FID FROM T_QING_MACRO M ";
        Object[] objects = new Object[3];
        sql = appendConditionWhenSearchTextNoNull(sql, searchText, null, objects);
        // As in getMacrosCount, the three pattern copies are sent only when the text filter was
        // appended.
        return dbExcuter.query(sql, (objects[0] == null) ? new Object[0] : objects,
                new ResultHandler<List<String>>() {
                    @Override
                    public List<String> handle(ResultSet rs) throws SQLException {
                        List<String> macroIds = new ArrayList<String>(10);
                        while (rs.next()) {
                            macroIds.add(rs.getString("FID"));
                        }
                        return macroIds;
                    }
                });
    }

    private static final String SQL_REF_SUM = "SELECT SUM(FREFTIME) macro_sum FROM T_QING_MACRO_REF WHERE FTOID IN ";

    /**
     * Sums the reference counts of all rows that point at any of the given macro ids. A null or
     * empty list returns 0 without querying.
     */
    @SuppressWarnings("unchecked")
    public Integer getRefTimeOfDeleteMacroIds(List<String> macroIds)
            throws AbstractQingIntegratedException, SQLException {
        if (CollectionUtils.isEmpty(macroIds)) {
            return 0;
        }
        int size = macroIds.size();
        String sql = SqlUtil.appendInCondition(SQL_REF_SUM, size);
        Object[] params = new Object[size];
        for (int i = 0; i < size; i++) {
            params[i] = macroIds.get(i);
        }
        return dbExcuter.query(sql, params, new ResultHandler<Integer>() {
            @Override
            public Integer handle(ResultSet rs) throws SQLException {
                if (rs.next()) {
                    // SUM over no matching rows yields SQL NULL, which getInt turns into 0, so ids
                    // with no references contribute nothing.
                    return rs.getInt("macro_sum");
                }
                return 0;
            }
        });
    }

    /**
     * Appends an optional WHERE clause to a query over alias M and writes the LIKE pattern into
     * every slot of objects. Callers detect whether parameters were added by checking objects[0].
     * The type argument only filters for exactly "0" or "1"; any other value adds nothing.
     */
    private String appendConditionWhenSearchTextNoNull(String sql, String searchText, String macroType,
            Object[] objects) {
        // Text matching takes priority; the multi-valued condition is then ANDed onto the same
        // WHERE clause instead of starting a new one.
        if (searchText != null && searchText.length() > 0) {
            // The three columns are upper-cased and the pattern is upper-cased too, so matching
            // ignores case. The OR group is parenthesised so that a following AND applies to the
            // whole group.
            sql += " WHERE (UPPER(M.FUID) like ? OR UPPER(M.FNAME) like ? OR UPPER(M.FDESC) like ?)";
            // Each underscore gets a backslash before it, and the text is wrapped in percent signs
            // on both sides, so "a_b" becomes "%%A\_B%%" and matches the text anywhere in the
            // field.
            searchText = "%%" + searchText.replace("_", "\\_").toUpperCase() + "%%";
            // Fills every slot with the same pattern. The caller's array must have exactly three
            // slots to match the three placeholders.
            Arrays.fill(objects, searchText);
            if (!StringUtils.isEmpty(macroType)) {
                if ("0".equals(macroType)) {
                    sql += " AND M.FMULTIVALUED = '0'";
                }
                if ("1".equals(macroType)) {
                    sql += " AND M.FMULTIVALUED = '1'";
                }
            }
        } else if (!StringUtils.isEmpty(macroType)) {
            // Without search text the type filter has to open the WHERE clause itself.
            if ("0".equals(macroType)) {
                sql += " WHERE M.FMULTIVALUED = '0'";
            } else if ("1".equals(macroType)) {
                sql += " WHERE M.FMULTIVALUED = '1'";
            }
        }
        return sql;
    }

    private static final String SQL_LOAD_MACROS_WITH_REF_BY_UIDS =
            "SELECT M.FID, M.FUID, M.FNAME, M.FDESC, M.FTYPE, M.FMULTIVALUED, M.FCREATORID, M.FCREATETIME, " +
                    "M.FMODIFIERID, M.FMODIFYTIME, R.FTOTALREFTIME " +
                    "FROM T_QING_MACRO M " +
                    "LEFT JOIN (SELECT FTOID, SUM(FREFTIME) AS FTOTALREFTIME FROM T_QING_MACRO_REF GROUP BY FTOID) R ON M.FID = R.FTOID  WHERE M.FUID IN ";

    /**
     * Same as loadMacrosWithRefByIds but matches on FUID and maps rows through readResultSet. A
     * null or empty list returns an empty list without querying.
     */
    public List<MacroPO> loadMacrosWithRefByUIds(List<String> macroUIds) throws AbstractQingIntegratedException,
            SQLException {
        if (CollectionUtils.isEmpty(macroUIds)) {
            return new ArrayList<MacroPO>(1);
        }
        int size = macroUIds.size();
        String sql = SqlUtil.appendInCondition(SQL_LOAD_MACROS_WITH_REF_BY_UIDS, size);
        Object[] params = new Object[size];
        for (int i = 0; i < size; i++) {
            params[i] = macroUIds.get(i);
        }
        return dbExcuter.query(sql, params, new ResultHandler<List<MacroPO>>() {
            @Override
            public List<MacroPO> handle(ResultSet rs) throws SQLException {
                List<MacroPO> macros = new ArrayList<MacroPO>(10);
                while (rs.next()) {
                    macros.add(readResultSet(rs));
                }
                return macros;
            }
        });
    }

    /**
     * Maps one row of the reference-joined macro queries. The row must contain all of the columns
     * read here. A macro with no references gets a total of 0.
     */
    private MacroPO readResultSet(ResultSet rs) throws SQLException {
        // Shared by loadMacrosWithRef, loadAllMacrosWithRef and loadMacrosWithRefByUIds, whose
        // SELECT lists all provide these eleven columns.
        MacroPO macro = new MacroPO();
        macro.setFid(rs.getString("FID"));
        macro.setUid(rs.getString("FUID"));
        macro.setName(rs.getString("FNAME"));
        macro.setDesc(rs.getString("FDESC"));
        macro.setType(MacroType.fromPersistent(rs.getInt("FTYPE")));
        macro.setMultiValued(rs.getString("FMULTIVALUED").equals("1"));
        macro.setCreatorId(rs.getString("FCREATORID"));
        macro.setCreateTime(rs.getTimestamp("FCREATETIME"));
        macro.setModifierId(rs.getString("FMODIFIERID"));
        macro.setModifyTime(rs.getTimestamp("FMODIFYTIME"));
        macro.setReference(new Reference(rs.getInt("FTOTALREFTIME")));
        return macro;
    }
}
