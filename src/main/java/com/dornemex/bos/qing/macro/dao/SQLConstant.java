/*
 * Holds the SQL text for the macro tables. T_QING_MACRO stores the macros themselves.
 * T_QING_SQL_MACRO stores a macro's SQL body, keyed by FMACROID. T_QING_MACRO_REF stores
 * references that point at a macro through FTOID. Joins through T_QING_DBINFO_REF reach
 * T_QING_DBINFO for a macro's database connection. In statements with ? markers, parameters are
 * positional and must be bound in the column order written in the text. Constants ending in IN are
 * prefixes: the caller appends the placeholder list, as SQLMacroDao.loadSQLMacros does with
 * SqlUtil.appendInCondition.
 */
package com.dornemex.bos.qing.macro.dao;

public class SQLConstant {
	/**
	 * Ten placeholders in the order of the column list; the caller binds both the creation and the
	 * modification columns.
	 */
	public static final String SAVE_MARCO = "INSERT INTO T_QING_MACRO (FID, FUID, FNAME, FDESC, FTYPE, FMULTIVALUED, FCREATORID, FCREATETIME, FMODIFIERID, FMODIFYTIME) "
            + "VALUES (?,?,?,?,?,?,?,?,?,?) ";
	
	/**
	 * The creator columns are not in the SET list, so an update keeps FCREATORID and FCREATETIME;
	 * FID comes after the six SET values as the last parameter.
	 */
	public static final String UPDATE_MACRO = "UPDATE T_QING_MACRO "
            + "SET FNAME=?, FDESC=?, FTYPE=?, FMULTIVALUED=?, FMODIFIERID=?, FMODIFYTIME=? "
            + "WHERE FID=? ";
	
	public static final String DELETE_MARCO = "DELETE FROM T_QING_MACRO WHERE FID=? ";
	
	/**
	 * Removes every macro row whose FUID matches, not just one FID.
	 */
	public static final String DELETE_MACRO_BY_UID = "DELETE FROM T_QING_MACRO WHERE FUID=? ";
	
	public static final String LOAD_MACRO_BY_FID = "SELECT FID, FUID, FNAME, FDESC, FTYPE, FMULTIVALUED, FCREATORID FROM T_QING_MACRO WHERE FID=? " +
			"ORDER BY FCREATETIME ";
	
	public static final String LOAD_MACRO_BY_UID = "SELECT FID, FUID, FNAME, FDESC, FTYPE, FMULTIVALUED, FCREATORID FROM T_QING_MACRO WHERE FUID=? " +
			"ORDER BY FCREATETIME ";
	
	/**
	 * Unlike the single-key loaders, this one also returns FMODIFIERID.
	 */
	public static final String LOAD_MACRO_BY_UIDS = "SELECT FID, FUID, FNAME, FDESC, FTYPE, FMULTIVALUED, FCREATORID, FMODIFIERID FROM T_QING_MACRO WHERE FUID IN ";
	
	/**
	 * The left joins keep macros with no database link, whose D columns come back null; a macro
	 * linked to several DBINFO rows appears once per link.
	 */
	public static final String LOAD_MACRO_BY_MULTI_FUID = "SELECT M.FID, M.FUID, M.FNAME, M.FDESC, M.FTYPE, M.FMULTIVALUED, M.FCREATORID, M.FCREATETIME, M.FMODIFIERID, M.FMODIFYTIME, " +
			"D.FID as FDBINFOFID, D.FCONTENT, D.FDBSOURCETYPE, D.FNAME AS FDBNAME FROM ((T_QING_MACRO M LEFT JOIN T_QING_DBINFO_REF DR ON M.FID = DR.FFROMID) " +
			"LEFT JOIN T_QING_DBINFO D ON DR.FTOID = D.FID) WHERE M.FUID IN ";
	
	public static final String LOAD_MACRO_BY_FNAME = "SELECT FID, FUID, FNAME, FDESC, FTYPE, FMULTIVALUED, FCREATORID FROM T_QING_MACRO WHERE FNAME=? ";
	
	public static final String LOAD_MACRO_BY_MULTI_NAME = "SELECT FID, FUID, FNAME, FDESC, FTYPE, FMULTIVALUED, FCREATORID FROM T_QING_MACRO WHERE FNAME IN ";
	
	/**
	 * Ends at alias M with no WHERE clause or ordering, so any appended filter must refer to M.
	 */
	public static final String LOAD_MACROS_ID = "SELECT M.FID FROM T_QING_MACRO M ";
	
	public static final String LOAD_MACROS_TYPE = "SELECT FID, FTYPE FROM T_QING_MACRO WHERE FID IN ";
	
	public static final String LOAD_MACROS_COUNT = "SELECT COUNT(*) macro_count FROM T_QING_MACRO M ";
	
	/**
	 * The two %s markers are not JDBC placeholders; they must be filled in the text before the
	 * statement is prepared. Derived table R sums FREFTIME per FTOID, so FTOTALREFTIME is null for
	 * a macro that no reference row targets.
	 */
	public static final String LOAD_SEGMENT_MACROS_WITH_REF = "SELECT TOP %s,%s M.FID, M.FUID, M.FNAME, M.FDESC, M.FTYPE, M.FMULTIVALUED, M.FCREATORID, M.FCREATETIME, M.FMODIFIERID, M.FMODIFYTIME, R.FTOTALREFTIME "
            +"FROM T_QING_MACRO M "
            +"LEFT JOIN (SELECT FTOID, SUM(FREFTIME) AS FTOTALREFTIME FROM T_QING_MACRO_REF GROUP BY FTOID) R ON M.FID = R.FTOID ";
	
	/**
	 * Same reference-total join as the segment query, over every macro, newest FCREATETIME first.
	 */
	public static final String LOAD_ALL_MACROS_WITH_REF = "SELECT M.FID, M.FUID, M.FNAME, M.FDESC, M.FTYPE, M.FMULTIVALUED, M.FCREATORID, M.FCREATETIME, M.FMODIFIERID, M.FMODIFYTIME, R.FTOTALREFTIME "
            +"FROM T_QING_MACRO M "
            +"LEFT JOIN (SELECT FTOID, SUM(FREFTIME) AS FTOTALREFTIME FROM T_QING_MACRO_REF GROUP BY FTOID) R ON M.FID = R.FTOID "
            +"ORDER BY M.FCREATETIME desc";
	
	public static final String LOAD_MACROS_WITH_REF_BY_IDS = "SELECT M.FID, M.FUID, M.FNAME, M.FDESC, M.FTYPE, M.FMULTIVALUED, M.FCREATORID, M.FCREATETIME, M.FMODIFIERID, M.FMODIFYTIME, R.FTOTALREFTIME "
            +"FROM T_QING_MACRO M "
            +"LEFT JOIN (SELECT FTOID, SUM(FREFTIME) AS FTOTALREFTIME FROM T_QING_MACRO_REF GROUP BY FTOID) R ON M.FID = R.FTOID "
            +" WHERE M.FID IN ";
	
	public static final String LOAD_MACROS_WITH_REF_BY_UIDS = "SELECT M.FID, M.FUID, M.FNAME, M.FDESC, M.FTYPE, M.FMULTIVALUED, M.FCREATORID, M.FCREATETIME, M.FMODIFIERID, M.FMODIFYTIME, R.FTOTALREFTIME "
            +"FROM T_QING_MACRO M "
            +"LEFT JOIN (SELECT FTOID, SUM(FREFTIME) AS FTOTALREFTIME FROM T_QING_MACRO_REF GROUP BY FTOID) R ON M.FID = R.FTOID "
            +" WHERE M.FUID IN ";
	
	/**
	 * FID is the row's own key, while FMACROID links to T_QING_MACRO.FID; SQLMacroDao binds FSQL
	 * as a byte parameter.
	 */
	public static final String SAVE_SQL_MACRO = "INSERT INTO T_QING_SQL_MACRO (FID, FMACROID, FSQLTYPE, FSQL) "
            + "VALUES (?,?,?,?) ";
	
	/**
	 * Keyed on FMACROID rather than FID, so it rewrites every SQL row that belongs to that macro.
	 */
	public static final String UPDATE_SQL_MACRO = "UPDATE T_QING_SQL_MACRO "
            + "SET FSQLTYPE=?, FSQL=? "
            + "WHERE FMACROID=? ";
	
	/**
	 * Returns one row per DBINFO link, or a single row with null D columns when the macro has no
	 * link.
	 */
	public static final String LOAD_MACRO_AND_DB_BY_UID = "SELECT M.FUID, M.FMODIFIERID, D.FID as FDBINFOFID, D.FCONTENT, D.FDBSOURCETYPE, D.FNAME AS FDBNAME FROM (T_QING_MACRO M " +
			"LEFT JOIN T_QING_DBINFO_REF DR ON M.FID = DR.FFROMID) LEFT JOIN T_QING_DBINFO D ON DR.FTOID = D.FID WHERE M.FUID = ? ";
	
	public static final String DELETE_SQL_MACRO_BY_MACROID = "DELETE FROM T_QING_SQL_MACRO WHERE FMACROID=? ";
	
	/**
	 * Starts from T_QING_MACRO, so a macro without a T_QING_SQL_MACRO row still returns a row,
	 * with null S columns.
	 */
	public static final String LOAD_SQL_MACRO_BY_MACROID = "SELECT M.FID, M.FUID, M.FNAME, M.FDESC, M.FTYPE, M.FMULTIVALUED, M.FCREATORID, M.FMODIFIERID, " +
            "S.FSQLTYPE, S.FSQL, " +
            "D.FID as FDBINFOFID, D.FCONTENT, D.FDBSOURCETYPE, D.FNAME AS FDBNAME FROM ((T_QING_MACRO M " +
            "LEFT JOIN T_QING_SQL_MACRO S ON M.FID = S.FMACROID) " +
            "LEFT JOIN T_QING_DBINFO_REF DR ON M.FID = DR.FFROMID) " +
            "LEFT JOIN T_QING_DBINFO D ON DR.FTOID = D.FID " +
            "WHERE M.FID=? ";
	
	/**
	 * Starts from T_QING_SQL_MACRO, so no row comes back for a macro that has no SQL row.
	 */
	public static final String LOAD_SQL_MACRO_INFO_BY_MACROID = "SELECT S.FMACROID, S.FSQLTYPE, S.FSQL, " +
            "D.FID as FDBINFOFID, D.FCONTENT, D.FDBSOURCETYPE, D.FNAME AS FDBNAME " +
            "FROM (T_QING_SQL_MACRO S " +
            "LEFT JOIN T_QING_DBINFO_REF DR ON S.FMACROID = DR.FFROMID) " +
            "LEFT JOIN T_QING_DBINFO D ON DR.FTOID = D.FID WHERE S.FMACROID=? ";
	
	public static final String LOAD_SQL_MACROS = "SELECT S.FMACROID, S.FSQLTYPE, S.FSQL, " +
            "D.FID as FDBINFOFID, D.FCONTENT, D.FDBSOURCETYPE, D.FNAME AS FDBNAME FROM (T_QING_SQL_MACRO S " +
            "LEFT JOIN T_QING_DBINFO_REF DR ON S.FMACROID = DR.FFROMID) " +
            "LEFT JOIN T_QING_DBINFO D ON DR.FTOID = D.FID " +
            "WHERE S.FMACROID IN ";
	
	/**
	 * #1 is a literal token that must be replaced in the text by a condition before use; the join
	 * to M makes macro columns such as M.FUID available to that condition.
	 */
	public static final String LOAD_SQL_MACROS_BY_UIDS = "SELECT S.FMACROID, S.FSQLTYPE, S.FSQL, "
            + "D.FID AS FDBINFOFID, D.FCONTENT, D.FDBSOURCETYPE, D.FNAME AS FDBNAME "
            + "FROM T_QING_SQL_MACRO S "
            + "LEFT JOIN T_QING_DBINFO_REF DR ON S.FMACROID = DR.FFROMID "
            + "LEFT JOIN T_QING_DBINFO D ON DR.FTOID = D.FID "
            + "LEFT JOIN T_QING_MACRO M ON S.FMACROID = M.FID "
            + "WHERE #1 ";
	
	/**
	 * Storing FTOPATH lets UPDATE_TOID_BY_TOPATH later repoint these rows by path.
	 */
	public static final String SAVE_REFERENCE = "INSERT INTO T_QING_MACRO_REF (FID, FFROMID, FTOID, FTOPATH, FCREATORID, FREFTIME) "
	        + "VALUES (?,?,?,?,?,?) ";
	
	public static final String DELETE_REFERENCE_BY_FROMID = "DELETE FROM T_QING_MACRO_REF WHERE FFROMID=? ";
	
	public static final String LOAD_REFERENCE_BY_TOID = "SELECT FID, FFROMID, FTOID, FCREATORID, FREFTIME FROM T_QING_MACRO_REF WHERE FTOID=? ";
	
	/**
	 * Repoints every reference recorded with the given FTOPATH to a new target FID.
	 */
	public static final String UPDATE_TOID_BY_TOPATH = "UPDATE T_QING_MACRO_REF SET FTOID=? WHERE FTOPATH=? ";
	
	/**
	 * When no reference rows match, SUM yields SQL NULL rather than 0.
	 */
	public static final String COUNT_MACRO_REF_TIME = "SELECT SUM(FREFTIME) macro_sum FROM T_QING_MACRO_REF WHERE FTOID IN ";
}
