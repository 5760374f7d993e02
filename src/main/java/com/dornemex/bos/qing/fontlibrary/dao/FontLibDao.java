/*
 * Reads and writes font library data in T_QING_FONT_LIB and T_QING_FONT_RESOURCE, joining the file
 * records in T_QING_FILE_RESOURCE where needed, and stores account-scoped CSS and JS content as
 * byte values in T_QING_CONFIG. Every statement runs through the injected IDBExcuter with
 * positional parameters. Each read passes an anonymous ResultHandler that turns the ResultSet into
 * plain objects, grouping joined rows into one font with its resources when a query returns a row
 * per resource. SQL with a variable shape comes from templates whose #1, #2, #3 markers or %s
 * slots are filled before the call, with parameters appended in the same order as the resulting
 * question marks. The QingContext gives the current user and account IDs; when the user is the
 * preset user from IntegratedHelper, several queries add a creator filter and path lookups use the
 * preset path type.
 */
package com.dornemex.bos.qing.fontlibrary.dao;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.filesystem.manager.model.DynamicFileTypeEnum;
import com.dornemex.bos.qing.fontlibrary.model.FontPathTypeEnum;
import com.dornemex.bos.qing.fontlibrary.model.FontPo;
import com.dornemex.bos.qing.fontlibrary.model.FontResourcePo;
import com.dornemex.bos.qing.fontlibrary.model.FontVo;
import com.dornemex.bos.qing.fontlibrary.model.ImExportFontEntity;
import com.dornemex.bos.qing.fontlibrary.model.UploadFileInfo;
import com.dornemex.bos.qing.util.IntegratedHelper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FontLibDao {
    /**
     * Runs every SQL statement in this class, and also wraps raw bytes as a SQL parameter for the
     * config table.
     */
    private IDBExcuter dbExecutor;
    /**
     * Supplies the current user ID, compared with the preset user ID to choose role-specific SQL,
     * and the account ID used to build the dynamic file keys.
     */
    private QingContext qingContext;

    /**
     * Both collaborators are stored as given and used by every query method, so they must be set
     * before any call.
     */
    public FontLibDao(IDBExcuter dbExecutor, QingContext qingContext) {
        this.dbExecutor = dbExecutor;
        this.qingContext = qingContext;
    }

    /**
     * Inserts one font row; the seven values are placed in the same order as the column list, so
     * adding a column means adding it in both places and growing the array.
     */
    public void saveFontBasicInfo(FontPo fontPo) throws SQLException,AbstractQingIntegratedException {
        int index = 0;
        Object[] params = new Object[7];
        params[index++] = fontPo.getId();
        params[index++] = fontPo.getCode();
        params[index++] = fontPo.getDisplayName();
        params[index++] = fontPo.getCreatorId();
        params[index++] = fontPo.getModifierId();
        params[index++] = fontPo.getCreateTime();
        // The last slot uses index without incrementing, since index is 6 here and the array has
        // exactly seven slots.
        params[index] = fontPo.getModifyTime();
        dbExecutor.execute(
                "INSERT INTO T_QING_FONT_LIB " +
                        "(FID, FCODE, FDISPLAYNAME, FCREATORID, FMODIFIERID, FCREATETIME, FMODIFYTIME) " +
                        "VALUES (?,?,?,?,?,?,?)",
                params);
    }

    /**
     * Inserts every resource in one batch call, building a five-value row per resource in FID,
     * FFONTID, FPATH, FORDER, FPATHTYPE order to match the placeholders.
     */
    public void batchAddFontResource(List<FontResourcePo> resourcePoList) throws SQLException {
        List<List<Object>> params = new LinkedList<List<Object>>();
        for(FontResourcePo resourcePo : resourcePoList){
            // Each row is a fresh list, so the batch rows do not share state; the add order below
            // must stay aligned with the column list.
            List<Object> objects = new ArrayList<Object>(5);
            objects.add(resourcePo.getId());
            objects.add(resourcePo.getFontId());
            objects.add(resourcePo.getPath());
            objects.add(resourcePo.getOrder());
            objects.add(resourcePo.getPathType());
            params.add(objects);
        }
        dbExecutor.executeBatchInsert("INSERT INTO T_QING_FONT_RESOURCE " +
                "(FID, FFONTID, FPATH, FORDER, FPATHTYPE) VALUES (?,?,?,?,?)", params, 1000);
    }

    /**
     * Returns the IDs of fonts whose code or display name contains the search text,
     * case-insensitively, because the column is upper-cased in SQL and the pattern is upper-cased
     * in Java.
     */
    public List<String> loadFontLibIds(String searchContent) throws AbstractQingIntegratedException, SQLException {
        // The same pattern fills both LIKE placeholders; a null or empty search becomes a pattern
        // of percent signs only, which matches every non-null value.
        searchContent = createFuzzySearchPlaceholders(searchContent);
        return dbExecutor.query("SELECT FID FROM T_QING_FONT_LIB " +
                "WHERE UPPER(FCODE) LIKE ? OR UPPER(FDISPLAYNAME) LIKE ?", new Object[]{searchContent, searchContent}, new ResultHandler<List<String>>() {
            public List<String> handle(ResultSet rs) throws SQLException {
                List<String> ids = new LinkedList<String>();
                while (rs.next()){
                    ids.add(rs.getString("FID"));
                }
                return ids;
            }
        });
    }

    /**
     * Returns null when no font has this ID; otherwise returns one FontVo with its resources, each
     * carrying the file display name and size from the file resource row whose FFILENAME equals
     * the resource path.
     */
    public FontVo loadFont(String id) throws AbstractQingIntegratedException, SQLException {
        // The subquery limits the query to one font. The LEFT JOINs then yield one row per
        // resource, or a single row with null resource columns when the font has none; that row
        // adds no resource.
        return dbExecutor.query(
                                "SELECT FL.FID, FL.FCODE, FL.FDISPLAYNAME, FL.FCREATORID, " +
                                "FR.FID AS FRESOURCEID, FR.FFONTID, FR.FPATH, FR.FPATHTYPE, FR.FORDER, " +
                                "QFR.FDISPLAYNAME AS FFILEDISPLAYNAME, QFR.FFILESIZE " +
                                "FROM (SELECT FID, FCODE, FDISPLAYNAME, FCREATORID FROM T_QING_FONT_LIB WHERE FID = ?) FL " +
                                "LEFT JOIN T_QING_FONT_RESOURCE FR ON FL.FID = FR.FFONTID " +
                                "LEFT JOIN T_QING_FILE_RESOURCE QFR ON QFR.FFILENAME = FR.FPATH", new Object[]{id},
                new ResultHandler<FontVo>() {
                    public FontVo handle(ResultSet rs) throws SQLException {
                        if (!rs.next()) {
                            return null;
                        }
                        FontVo fontVo = new FontVo();
                        String creatorId = rs.getString("FCREATORID");
                        fontVo.setId(rs.getString("FID"));
                        fontVo.setCode(rs.getString("FCODE"));
                        fontVo.setDisplayName(rs.getString("FDISPLAYNAME"));
                        // A font counts as preset when its creator is the preset user ID; the
                        // preset ID is the receiver of equals, so a null creator gives false.
                        fontVo.setPreset(IntegratedHelper.getPresetUserId().equals(creatorId));
                        // The first row was already consumed by the rs.next() check above, so its
                        // resource has to be read here before the loop moves on to the following
                        // rows.
                        if (rs.getString("FPATHTYPE") != null) {
                            fontVo.addFontResource(getFontResourcePoFromResultSet(rs));
                        }
                        // Rows after the first appear only when the font has at least one
                        // resource, so they are added without the null check.
                        while (rs.next()) {
                            fontVo.addFontResource(getFontResourcePoFromResultSet(rs));
                        }
                        return fontVo;
                    }
                });
    }

    /**
     * Maps the resource and joined file columns of the current row; FORDER is read with getInt,
     * which gives 0 for a SQL NULL, and the file size is passed on as a string.
     */
    private FontResourcePo getFontResourcePoFromResultSet(ResultSet rs) throws SQLException {
        FontResourcePo fontResourcePo = new FontResourcePo();
        fontResourcePo.setFontId(rs.getString("FFONTID"));
        fontResourcePo.setId(rs.getString("FRESOURCEID"));
        fontResourcePo.setPathType(rs.getString("FPATHTYPE"));
        fontResourcePo.setPath(rs.getString("FPATH"));
        fontResourcePo.setOrder(rs.getInt("FORDER"));
        fontResourcePo.setFileDisplayName(rs.getString("FFILEDISPLAYNAME"));
        fontResourcePo.setFileSize(rs.getString("FFILESIZE"));
        return fontResourcePo;
    }

    /**
     * Loads every font that has at least one resource, since the INNER JOIN drops fonts with none;
     * only code, display name and the path, type and order of each resource are filled.
     */
    public List<FontVo> loadFontLib() throws AbstractQingIntegratedException, SQLException {
        return dbExecutor.query(
                "SELECT FL.FCODE, FL.FDISPLAYNAME, FR.FPATH, FR.FPATHTYPE, FR.FORDER " +
                        "FROM T_QING_FONT_LIB FL INNER JOIN T_QING_FONT_RESOURCE FR ON FL.FID = FR.FFONTID ",
                        new Object[0],
                        new ResultHandler<List<FontVo>>(){
                            public List<FontVo> handle(ResultSet rs) throws SQLException {
                                // Fonts are grouped by code, so two fonts with the same code would
                                // merge into one FontVo with both sets of resources, carrying the
                                // display name of the first row seen.
                                Map<String, FontVo> map = new HashMap<String, FontVo>();
                                while (rs.next()){
                                    //每个字体对应什么资源 --> 所以引申到DAO层返回的Map也应该是这样结构(每个字体对应自己的一系列资源)
                                    String code = rs.getString("FCODE");
                                    FontVo fontVo = map.get(code);// 记录某些字体出现过，避免重复创建
                                    if (fontVo == null) {
                                        fontVo = new FontVo();
                                        map.put(code, fontVo);
                                        fontVo.setCode(code);
                                        fontVo.setDisplayName(rs.getString("FDISPLAYNAME"));
                                    }
                                    FontResourcePo fontResourcePo = new FontResourcePo();
                                    fontResourcePo.setPath(rs.getString("FPATH"));
                                    fontResourcePo.setPathType(rs.getString("FPATHTYPE"));
                                    fontResourcePo.setOrder(rs.getInt("FORDER"));

                                    fontVo.addFontResource(fontResourcePo);
                                }
                                // HashMap values give no stable order, so callers must not rely on
                                // the order of the returned fonts.
                                return new LinkedList<FontVo>(map.values());
                            }
                        });
    }

    /**
     * True when at least one config row has this key; used to choose between UPDATE and INSERT in
     * updateDynamicGenerateContent.
     */
    private boolean isDynamicFileExist(String fileKey) throws AbstractQingIntegratedException,SQLException{
        return dbExecutor.query("SELECT COUNT(1) AS DYNAMICFILECOUNT FROM T_QING_CONFIG WHERE FKEY = ?",
                new Object[]{fileKey},
                new ResultHandler<Boolean>() {
                    public Boolean handle(ResultSet rs) throws SQLException {
                        return rs.next() && rs.getInt("DYNAMICFILECOUNT") > 0;
                    }
                });
    }

    public List<FontResourcePo> loadFontResources(String fontId) throws AbstractQingIntegratedException, SQLException {
        // Unlike loadFont, the file resource is joined on FFROMID matching the resource ID rather
        // than on the file name matching the path.
        return dbExecutor.query(
                "select FR.FID, FR.FPATH, FR.FORDER, FR.FPATHTYPE, TQFR.FFILESIZE, TQFR.FDISPLAYNAME " +
                "FROM T_QING_FONT_RESOURCE FR " +
                "LEFT JOIN T_QING_FILE_RESOURCE TQFR " +
                "ON TQFR.FFROMID = FR.FID " +
                "WHERE FFONTID = ?",
                new Object[]{fontId},
                new ResultHandler<List<FontResourcePo>>() {
                    public List<FontResourcePo> handle(ResultSet rs) throws SQLException {
                        List<FontResourcePo> fontResourcePos = new LinkedList<FontResourcePo>();
                        while (rs.next()) {
                            FontResourcePo fontResourcePo = new FontResourcePo();
                            String id = rs.getString("FID");
                            fontResourcePo.setId(id);
                            fontResourcePo.setFontId(fontId);
                            fontResourcePo.setPathType(rs.getString("FPATHTYPE"));
                            fontResourcePo.setPath(rs.getString("FPATH"));
                            fontResourcePo.setOrder(rs.getInt("FORDER"));
                            // getLong returns 0 when no file resource row matched, so a missing
                            // file shows as size 0 rather than null.
                            fontResourcePo.setFileSize(rs.getLong("FFILESIZE"));
                            fontResourcePo.setFileDisplayName(rs.getString("FDISPLAYNAME"));
                            fontResourcePos.add(fontResourcePo);
                        }
                        return fontResourcePos;
                    }
                });
    }

    /**
     * Removes only the resource rows of the font and leaves its T_QING_FONT_LIB row in place.
     */
    public void deleteFontResourcesByFontId(String id) throws AbstractQingIntegratedException, SQLException {
        dbExecutor.execute("DELETE FROM T_QING_FONT_RESOURCE WHERE FFONTID = ?", new Object[]{id});
    }

    /**
     * Updates code, display name and modifier; the modify time is always the current server time,
     * so FMODIFYTIME ordering in loadFonts reflects the latest edit.
     */
    public void updateFontInfo(String fontId, String name, String displayName, String modifierId) throws AbstractQingIntegratedException, SQLException {
        Object[] params = new Object[5];
        int index = 0;
        params[index++] = name;
        params[index++] = displayName;
        params[index++] = modifierId;
        // Parameters follow the SET columns in order and the font ID comes last for the WHERE
        // clause.
        params[index++] = new Date();
        params[index] = fontId;
        String updateSQL = "UPDATE T_QING_FONT_LIB FL " +
                "SET FCODE = ?, FDISPLAYNAME = ?, FMODIFIERID = ?, FMODIFYTIME = ? " +
                "WHERE FID = ?";
        dbExecutor.execute(updateSQL, params);
    }

    /**
     * Returns the paths of resources whose path type matches the current user's role and whose
     * font is in the given list; an empty list skips the query and returns an immutable empty
     * list.
     */
    public List<String> loadUploadFileNameByFontIds(List<String> fontIds) throws AbstractQingIntegratedException, SQLException {
        int size = fontIds.size();
        if(size > 0){
            String sql = "SELECT FPATH FROM T_QING_FONT_RESOURCE WHERE FPATHTYPE = ? " +
                    "AND FFONTID IN " + createMultiplePlaceholders(fontIds.size());
            List<Object> params = new LinkedList<Object>();
            // The path type goes first because its placeholder precedes the IN list; it is passed
            // as a string, for example PRESET's index when the current user is the preset user.
            params.add(String.valueOf(getPathType()));
            params.addAll(fontIds);
            return dbExecutor.query(sql, params.toArray(), new ResultHandler<List<String>>() {
                public List<String> handle(ResultSet rs) throws SQLException {
                    List<String> paths = new ArrayList<String>(16);
                    while (rs.next()){
                        paths.add(rs.getString("FPATH"));
                    }
                    return paths;
                }
            });
        }
        return Collections.emptyList();
    }

    /**
     * Chooses the resource path type for the current user: the PRESET index when the user ID
     * equals the preset user ID, otherwise the QING index.
     */
    private int getPathType(){
        boolean isPresetUser = IntegratedHelper.getPresetUserId().equals(qingContext.getUserId());
        return isPresetUser ? FontPathTypeEnum.PRESET.getIndex() : FontPathTypeEnum.QING.getIndex();
    }

    /**
     * Single-font form of loadUploadFileNameByFontIds, filtered by the same role-based path type.
     */
    public List<String> loadUploadFileNameByFontId(String fontId) throws AbstractQingIntegratedException, SQLException {
        String sql = "SELECT FPATH FROM T_QING_FONT_RESOURCE WHERE FPATHTYPE = ? AND FFONTID = ?";
        return dbExecutor.query(sql, new Object[]{String.valueOf(getPathType()), fontId}, new ResultHandler<List<String>>() {
            public List<String> handle(ResultSet rs) throws SQLException {
                List<String> paths = new ArrayList<String>(16);
                while (rs.next()){
                    paths.add(rs.getString("FPATH"));
                }
                return paths;
            }
        });
    }

    /**
     * Returns the IDs of every font created by the preset user, regardless of search text.
     */
    public List<String> loadAllPresetFontId() throws AbstractQingIntegratedException, SQLException {
        return dbExecutor.query("SELECT FID FROM T_QING_FONT_LIB WHERE FCREATORID = ?",
                new Object[]{IntegratedHelper.getPresetUserId()}, new ResultHandler<List<String>>() {
                    public List<String> handle(ResultSet rs) throws SQLException {
                        List<String> presetIds = new LinkedList<String>();
                        while (rs.next()){
                            presetIds.add(rs.getString("FID"));
                        }
                        return presetIds;
                    }
                });
    }

    /**
     * Deletes the font rows and then their resource rows for all given IDs; an empty list does
     * nothing.
     */
    public void batchRemoveFonts(List<String> fontIds) throws AbstractQingIntegratedException, SQLException {
        int size = fontIds.size();
        if(size > 0){
            String placeholders = createMultiplePlaceholders(size);
            String sqlOfRemoveFontLibs = "DELETE FROM T_QING_FONT_LIB WHERE FID IN " + placeholders;
            String sqlOfRemoveFontResources = "DELETE FROM T_QING_FONT_RESOURCE WHERE FFONTID IN " + placeholders;
            // Both DELETE statements have the same IN list, so one parameter array serves them
            // both.
            Object[] params = new Object[size];
            for(int i=0; i<params.length; i++){
                params[i] = fontIds.get(i);
            }
            dbExecutor.execute(sqlOfRemoveFontLibs, params);
            dbExecutor.execute(sqlOfRemoveFontResources, params);
        }
    }

    /**
     * Single-font form of batchRemoveFonts: the font row is deleted first, then its resources.
     */
    public void removeFont(String fontId) throws AbstractQingIntegratedException, SQLException {
        String removeFontSql = "DELETE FROM T_QING_FONT_LIB WHERE FID = ?";
        String removeFontResourceSql = "DELETE FROM T_QING_FONT_RESOURCE WHERE FFONTID = ?";
        Object[] params = new Object[1];
        params[0] = fontId;
        dbExecutor.execute(removeFontSql, params);
        dbExecutor.execute(removeFontResourceSql, params);
    }

    /**
     * Finds the IDs of preset-created fonts whose code is in the list; the preset user ID fills
     * the first placeholder and the codes fill the IN list in order.
     */
    public List<String> batchLoadPresetFontIds(List<String> fontCodes) throws AbstractQingIntegratedException, SQLException {
        final String sql = "SELECT FID FROM T_QING_FONT_LIB WHERE FCREATORID = ? AND FCODE IN #1";
        String placeholders = createMultiplePlaceholders(fontCodes.size());
        String finalSql = sql.replace("#1", placeholders);
        // The list grows as needed, so the initial capacity of 16 does not limit the number of
        // codes.
        List<Object> params = new ArrayList(16);
        params.add(IntegratedHelper.getPresetUserId());
        params.addAll(fontCodes);
        return dbExecutor.query(finalSql, params.toArray(), new ResultHandler<List<String>>() {
            public List<String> handle(ResultSet rs) throws SQLException {
                List<String> fontIds = new ArrayList(16);
                String fontId;
                while (rs.next()){
                    fontId = rs.getString("FID");
                    fontIds.add(fontId);
                }
                return fontIds;
            }
        });
    }

    /**
     * Builds a parenthesised list with one question mark per element, for example size 3 gives
     * (?,?,?); the loop appends a trailing comma that is then removed.
     */
    private String createMultiplePlaceholders(int size){
        StringBuilder placeholders = new StringBuilder("(");
        while (size-- > 0){
            placeholders.append("?,");
        }
        // Removes the last character, which is the trailing comma whenever size is positive;
        // loadUploadFileNameByFontIds, batchRemoveFonts and loadFontVoByIds call this only with a
        // positive size.
        placeholders.deleteCharAt(placeholders.length() - 1);
        placeholders.append(")");
        return placeholders.toString();
    }

    /**
     * Counts fonts of every creator whose code or display name contains the search text, for
     * paging alongside loadFonts.
     */
    public int getFontTotalRows(String searchContent) throws AbstractQingIntegratedException, SQLException {
        String fuzzySearchContent = createFuzzySearchPlaceholders(searchContent);
        Object[] params = new Object[2];
        // Both LIKE placeholders take the same pattern, so filling the whole array is enough.
        Arrays.fill(params, fuzzySearchContent);
        return dbExecutor.query("SELECT COUNT(1) AS FONTTOTALROW " +
                "FROM T_QING_FONT_LIB " +
                "WHERE UPPER(FCODE) LIKE ? " +
                "OR UPPER(FDISPLAYNAME) LIKE ?",
                params,
                new ResultHandler<Integer>() {
                    public Integer handle(ResultSet rs) throws SQLException {
                        // COUNT always yields a row, so the 0 fallback applies only if the result
                        // set is empty.
                        return rs.next() ? rs.getInt("FONTTOTALROW") : 0;
                    }
                });
    }

    /**
     * Counts preset-created fonts matching the search text; the count pairs with
     * loadAllPresetFonts.
     */
    public int getPresetFontTotalRows(String searchContent) throws AbstractQingIntegratedException, SQLException {
        String fuzzySearchPlaceholders = createFuzzySearchPlaceholders(searchContent);
        Object[] params = new Object[3];
        Arrays.fill(params, fuzzySearchPlaceholders);
        // The array is first filled with the pattern and then slot 0 is overwritten, giving preset
        // user ID, pattern, pattern, which matches the order of the three placeholders.
        params[0] = IntegratedHelper.getPresetUserId();
        return dbExecutor.query("SELECT COUNT(1) AS PRESETFONTTOTALROW " +
                "FROM T_QING_FONT_LIB " +
                "WHERE FCREATORID = ? " +
                "AND (UPPER(FCODE) LIKE ? OR UPPER(FDISPLAYNAME) LIKE ?)",
                params,
                new ResultHandler<Integer>() {
                    public Integer handle(ResultSet rs) throws SQLException {
                        return rs.next() ? rs.getInt("PRESETFONTTOTALROW") : 0;
                    }
                });
    }

    /**
     * Lists one page of fonts not created by the preset user, newest modification first.
     */
    public List<FontPo> loadAllNoPresetFonts(int offset, int pageSize, String searchContent) throws AbstractQingIntegratedException, SQLException {
        return loadFonts(false, offset, pageSize, searchContent);
    }

    /**
     * Lists one page of fonts created by the preset user, newest modification first.
     */
    public List<FontPo> loadAllPresetFonts(int offset, int pageSize, String searchContent) throws AbstractQingIntegratedException, SQLException {
        return loadFonts(true, offset, pageSize, searchContent);
    }

    /**
     * The two SQL variants differ only in = versus <> on FCREATORID, so both take the same three
     * parameters with the preset user ID first.
     */
    private List<FontPo> loadFonts(boolean isPreset, int offset, int pageSize, String searchContent) throws AbstractQingIntegratedException, SQLException {
        String sql = isPreset ?
                "SELECT TOP %s,%s FID, FCODE, FDISPLAYNAME, FCREATORID, FMODIFIERID, FCREATETIME, FMODIFYTIME " +
                "FROM T_QING_FONT_LIB " +
                "WHERE FCREATORID = ? " +
                "AND (UPPER(FCODE) LIKE ? OR UPPER(FDISPLAYNAME) LIKE ?) " +
                "ORDER BY FMODIFYTIME DESC" :
                "SELECT TOP %s,%s FID, FCODE, FDISPLAYNAME, FCREATORID, FMODIFIERID, FCREATETIME, FMODIFYTIME " +
                "FROM T_QING_FONT_LIB " +
                "WHERE FCREATORID <> ? " +
                "AND (UPPER(FCODE) LIKE ? OR UPPER(FDISPLAYNAME) LIKE ?) " +
                "ORDER BY FMODIFYTIME DESC";

        // The page values are formatted into the SQL text rather than bound; pageSize fills the
        // first %s and offset the second, so pageSize 20 and offset 40 give TOP 20,40.
        sql = String.format(sql, pageSize, offset);
        String fuzzySearchPlaceholders = createFuzzySearchPlaceholders(searchContent);
        Object[] params = new Object[3];
        Arrays.fill(params, fuzzySearchPlaceholders);
        params[0] = IntegratedHelper.getPresetUserId();
        return dbExecutor.query(sql, params, new ResultHandler<List<FontPo>>(){
            public List<FontPo> handle(ResultSet rs) throws SQLException {
                List<FontPo> fontPos = new LinkedList<FontPo>();
                while (rs.next()){
                    FontPo fontPo = new FontPo();
                    fontPo.setId(rs.getString("FID"));
                    fontPo.setCode(rs.getString("FCODE"));
                    fontPo.setDisplayName(rs.getString("FDISPLAYNAME"));
                    fontPo.setCreatorId(rs.getString("FCREATORID"));
                    fontPo.setModifierId(rs.getString("FMODIFIERID"));
                    fontPo.setCreateTime(rs.getTimestamp("FCREATETIME"));
                    fontPo.setModifyTime(rs.getTimestamp("FMODIFYTIME"));
                    //格式化时间
                    fontPo.setCreateFormatTime(IntegratedHelper.formatDateTime(rs.getTimestamp("FCREATETIME")));
                    fontPo.setModifyFormatTime(IntegratedHelper.formatDateTime(rs.getTimestamp("FMODIFYTIME")));
                    fontPos.add(fontPo);
                }
                return fontPos;
            }
        });
    }

    /**
     * Turns search text into an upper-cased LIKE pattern: "ab_c" becomes ab\_c after fix, then
     * AB\_C, then %%AB\_C%%; null or empty input gives %%%%.
     */
    private String createFuzzySearchPlaceholders(String searchContent){
        //转义下划线通配符
        String afterFixContent = fix(searchContent);
        // Plain concatenation keeps both percent signs, and in LIKE each one matches any run of
        // characters, so the doubled sign acts the same as one.
        String searchContentConvertIntoSql = "%%";
        if(afterFixContent.length() > 0){
            searchContentConvertIntoSql += afterFixContent.toUpperCase();
        }
        searchContentConvertIntoSql += "%%";
        return searchContentConvertIntoSql;
    }

    /**
     * Prefixes each underscore with a backslash and maps null to an empty string, so
     * createFuzzySearchPlaceholders never sees null.
     */
    private String fix(String needFixStr) {
        return needFixStr == null ? "" : needFixStr.replace("_", "\\_");
    }

    /**
     * Looks up one uploaded file by its stored name; when no row matches it returns an empty
     * UploadFileInfo rather than null, so callers must check its fields.
     */
    public UploadFileInfo getFileInfo(String fileName) throws AbstractQingIntegratedException, SQLException {
        return dbExecutor.query("SELECT FFILENAME, FDISPLAYNAME, FFILESIZE " +
                "FROM T_QING_FILE_RESOURCE " +
                "WHERE FFILENAME = ?", new Object[]{fileName}, new ResultHandler<UploadFileInfo>() {
            public UploadFileInfo handle(ResultSet rs) throws SQLException {
                UploadFileInfo uploadFileInfo = new UploadFileInfo();
                // Only the first matching row is read; the size is taken with getInt.
                if(rs.next()){
                    uploadFileInfo.setFileName(rs.getString("FFILENAME"));
                    uploadFileInfo.setDisplayName(rs.getString("FDISPLAYNAME"));
                    uploadFileInfo.setFileSize(rs.getInt("FFILESIZE"));
                }
                return uploadFileInfo;
            }
        });
    }

    /**
     * Stores generated content for one dynamic file type under a key scoped to the current
     * account, replacing any earlier value.
     */
    public void updateDynamicGenerateContent(DynamicFileTypeEnum fileTypeEnum, byte[] content)
            throws AbstractQingIntegratedException, SQLException{
        // content must not be null because its length is read here; the whole array, from offset
        // 0, becomes the parameter.
        Object contentObject = dbExecutor.createSqlParameterBytes(content, 0, content.length);
        // The key depends on both the file type and the account ID, so each account keeps its own
        // CSS and JS entries.
        String fileKey = fileTypeEnum.getKey(qingContext.getAccountId());
        // The UPDATE branch runs only when the key for this file type and account already
        // exists. Otherwise a new row is inserted with a random UUID as FID and the key as both
        // FALIAS and FKEY.
        if(isDynamicFileExist(fileKey)){
            Object[] params = new Object[2];
            params[0] = contentObject;
            params[1] = fileKey;
            dbExecutor.execute("UPDATE T_QING_CONFIG SET FVALUE = ? WHERE FKEY = ?",
                    params);
        }else {
            Object[] params = new Object[4];
            params[0] = UUID.randomUUID().toString();
            params[1] = fileKey;
            params[2] = fileKey;
            params[3] = contentObject;
            dbExecutor.execute("INSERT INTO T_QING_CONFIG (FID, FALIAS, FKEY, FVALUE) VALUES (?,?,?,?)",
                    params);
        }
    }

    /**
     * Returns the stored CSS and JS content of the current account keyed by FKEY; a type never
     * saved is simply absent from the map, and an empty map means neither exists.
     */
    public Map<String, byte[]> getDynamicFileContent() throws AbstractQingIntegratedException, SQLException{
        final String accountId = qingContext.getAccountId();
        return dbExecutor.query("SELECT FKEY, FVALUE FROM T_QING_CONFIG WHERE FKEY IN (?, ?)",
                new Object[]{DynamicFileTypeEnum.CSS.getKey(accountId), DynamicFileTypeEnum.JS.getKey(accountId)},
                new ResultHandler<Map<String, byte[]>>() {
                    public Map<String, byte[]> handle(ResultSet rs) throws SQLException {
                        Map<String, byte[]> result = new HashMap<String, byte[]>(16);
                        while (rs.next()) {
                            String fileType = rs.getString("FKEY");
                            byte[] content = rs.getBytes("FVALUE");
                            result.put(fileType, content);
                        }
                        return result;
                    }
                });
    }

    /**
     * True when a font row with this ID exists; COUNT always yields a row, so rs.next() is
     * expected to succeed.
     */
    public boolean isFontExist(String fontId) throws AbstractQingIntegratedException, SQLException {
        return dbExecutor.query("SELECT COUNT(1) AS FONTCOUNT FROM T_QING_FONT_LIB WHERE FID = ?",
                new Object[]{fontId},
                new ResultHandler<Boolean>() {
                    public Boolean handle(ResultSet rs) throws SQLException {
                        return rs.next() && rs.getInt("FONTCOUNT") > 0;
                    }
                });
    }

    /**
     * Returns an empty list without querying when fontIds is empty. Rows are grouped by FID, each
     * row with a resource adds it to its font, and the result order is unspecified.
     */
    public List<ImExportFontEntity> loadFontVoByIds(List<String> fontIds) throws AbstractQingIntegratedException, SQLException {
        // The inner query left-joins each requested font to its resources, so a font without
        // resources still yields one row with null resource columns; the outer join adds the file
        // display name and size by matching FPATH to FFILENAME.
        String sql = "SELECT FA.FID, FA.FCODE, FA.FDISPLAYNAME, FA.FPATH, FA.FORDER, FA.FPATHTYPE, FB.FDISPLAYNAME AS FILEDISPLAYNAME, FB.FFILESIZE " +
                "FROM (SELECT FL.FID, FCODE, FDISPLAYNAME, FPATH, FPATHTYPE, FORDER  " +
                "FROM T_QING_FONT_LIB FL " +
                "LEFT JOIN T_QING_FONT_RESOURCE ON FL.FID = FFONTID " +
                "WHERE FL.FID IN #1) FA " +
                "LEFT JOIN T_QING_FILE_RESOURCE FB ON FA.FPATH = FB.FFILENAME";
        int size = fontIds.size();
        if(size > 0){
            String placeholders = createMultiplePlaceholders(size);
            sql = sql.replace("#1", placeholders);
        }else {
            return Collections.emptyList();
        }
        // Each font ID fills one placeholder of the IN list, in list order.
        List<String> params = new ArrayList<String>(size);
        params.addAll(fontIds);
        return dbExecutor.query(sql, params.toArray(), new ResultHandler<List<ImExportFontEntity>>() {
            public List<ImExportFontEntity> handle(ResultSet rs) throws SQLException {
                Map<String, ImExportFontEntity> fontEntityMap = new HashMap<String, ImExportFontEntity>();
                while (rs.next()){
                    // The first row of each FID creates the entity; later rows for the same ID
                    // reuse it and only add resources.
                    ImExportFontEntity fontEntity = getFontFromMap(rs, fontEntityMap);
                    bindResourceInFont(rs, fontEntity);
                }
                return new ArrayList<ImExportFontEntity>(fontEntityMap.values());
            }
        });
    }

    /**
     * Adds the resource of the current row to the font, skipping rows whose FPATHTYPE is null,
     * which are the rows of fonts without resources.
     */
    private void bindResourceInFont(ResultSet rs, ImExportFontEntity fontEntity) throws SQLException {
        String path = rs.getString("FPATH");
        int order = rs.getInt("FORDER");
        String pathType = rs.getString("FPATHTYPE");
        // Path and order are read before this check but discarded when the row carries no
        // resource.
        if (pathType == null) {
            return;
        }
        String fileDisplayName = rs.getString("FILEDISPLAYNAME");
        long fileSize = rs.getLong("FFILESIZE");
        FontResourcePo fontResourcePo = new FontResourcePo();
        fontResourcePo.setPath(path);
        fontResourcePo.setOrder(order);
        // The path type is stored as an integer here, so a non-numeric value in FPATHTYPE would
        // throw NumberFormatException and abort the whole load.
        fontResourcePo.setPathType(Integer.parseInt(pathType));
        fontResourcePo.setFileDisplayName(fileDisplayName);
        fontResourcePo.setFileSize(fileSize);
        fontEntity.addFontResource(fontResourcePo);
    }

    /**
     * Returns the entity for the row's FID, creating and registering it on first sight; code and
     * display name come only from that first row.
     */
    private ImExportFontEntity getFontFromMap(ResultSet rs, Map<String, ImExportFontEntity> fontVoMap)
            throws SQLException {
        String fid = rs.getString("FID");
        ImExportFontEntity fontEntity = fontVoMap.get(fid);
        if (fontEntity == null) {
            fontEntity = new ImExportFontEntity();
            fontEntity.setId(fid);
            fontEntity.setCode(rs.getString("FCODE"));
            fontEntity.setDisplayName(rs.getString("FDISPLAYNAME"));
            fontVoMap.put(fid, fontEntity);
        }
        return fontEntity;
    }

    /**
     * Returns which of the given codes already exist in the library, so an import can skip or
     * rename them; for the preset user only preset-created fonts count as duplicates.
     */
    public List<String> filterOutDuplicatedCode(List<String> codes) throws AbstractQingIntegratedException, SQLException {
        String sql = "SELECT FCODE FROM T_QING_FONT_LIB WHERE #1 FCODE IN #2";
        List<Object> params = new ArrayList<Object>(16);
        // buildSqlAndParams fills the parameter list and both markers; for the preset user and
        // codes a, b the SQL ends WHERE FCREATORID = ? AND FCODE IN (?,?) with parameters preset
        // ID, a, b.
        sql = buildSqlAndParams(sql, params, codes);
        return dbExecutor.query(sql, params.toArray(), new ResultHandler<List<String>>() {
            public List<String> handle(ResultSet rs) throws SQLException {
                List<String> duplicateCodes = new ArrayList<String>(16);
                String code;
                while (rs.next()){
                    code = rs.getString("FCODE");
                    duplicateCodes.add(code);
                }
                return duplicateCodes;
            }
        });
    }

    /**
     * Fills #1 with an optional creator filter and #2 with the IN list, adding parameters to
     * match: the preset user ID first when it applies, then every name in order.
     */
    private String buildSqlAndParams(String sql, List<Object> params, List<String> names) {
        //角色条件参数
        boolean isPresetRole = IntegratedHelper.getPresetUserId().equals(qingContext.getUserId());
        // The role check decides both the SQL shape and whether the preset ID is added, so the two
        // must change together.
        if(isPresetRole){
            sql = sql.replace("#1", "FCREATORID = ? AND");
            params.add(IntegratedHelper.getPresetUserId());
            params.addAll(names);
        }else {
            sql = sql.replace("#1", "");
            params.addAll(names);
        }
        //补充code条件参数
        String placeholders = createMultiplePlaceholders(names.size());
        sql = sql.replace("#2", placeholders);
        return sql;
    }

    /**
     * True when no other font already uses the name as a code or display name, depending on
     * isCode; excludeFontId lets the font being edited keep its own name, and for the preset user
     * only preset-created fonts are checked.
     */
    public boolean checkNameAvailable(String newName, boolean isCode, String excludeFontId) throws AbstractQingIntegratedException, SQLException {
        String sql = "SELECT COUNT(1) AS NAMEEXIST FROM T_QING_FONT_LIB WHERE #1 = ? #2 #3";
        sql = sql.replace("#1", isCode ? "FCODE" : "FDISPLAYNAME");
        List<Object> params = new ArrayList<Object>(2);
        params.add(newName);
        // The exclude marker is filled before the role marker because #2 precedes #3 in the SQL,
        // so the ID parameter must be added before the preset user ID.
        sql = addExcludeFontIdInSql(sql, excludeFontId, params);
        // For example, a non-preset user editing font F checks FCODE = ? AND FID <> ? with
        // parameters newName, F.
        sql = addExcludeRoleInSql(sql, params);
        return dbExecutor.query(sql, params.toArray(), new ResultHandler<Boolean>() {
            public Boolean handle(ResultSet rs) throws SQLException {
                // An empty result set also gives false, so the name counts as available only when
                // a count row is read and it is zero.
                return rs.next() && rs.getInt("NAMEEXIST") == 0;
            }
        });
    }

    /**
     * A null excludeFontId removes the marker and adds no parameter; any non-null ID, even an
     * empty one, adds the FID <> ? filter.
     */
    private String addExcludeFontIdInSql(String sql, String excludeFontId, List<Object> params) {
        boolean needExclude = excludeFontId != null;
        if(needExclude){
            params.add(excludeFontId);
            return sql.replace("#2", "AND FID <> ?");
        }
        return  sql.replace("#2", "");
    }

    /**
     * Adds the creator filter and the preset user ID only when the current user is the preset
     * user; otherwise the marker becomes empty.
     */
    private String addExcludeRoleInSql(String sql, List<Object> params) {
        String presetUserId = IntegratedHelper.getPresetUserId();
        boolean isPresetRole = presetUserId.equals(qingContext.getUserId());
        if(isPresetRole){
            params.add(presetUserId);
            return sql.replace("#3", "AND FCREATORID = ?");
        }
        return sql.replace("#3", "");
    }

    /**
     * Loads the basic fields of the font with this code; for the preset user only preset-created
     * fonts are searched.
     */
    public FontPo loadFontInfoByCode(String code) throws AbstractQingIntegratedException, SQLException {
        String sql = "SELECT FID, FCODE, FDISPLAYNAME, FCREATORID FROM T_QING_FONT_LIB WHERE FCODE = ? #1";
        String presetUserId = IntegratedHelper.getPresetUserId();
        List<Object> params;
        boolean isPresetRole = presetUserId.equals(qingContext.getUserId());
        // The creator condition follows the code condition, so the code is added before the preset
        // user ID.
        if(isPresetRole){
            sql = sql.replace("#1", "AND FCREATORID = ?");
            params = new ArrayList<Object>(2);
            params.add(code);
            params.add(presetUserId);
        }else {
            sql = sql.replace("#1", "");
            params = new ArrayList<Object>(1);
            params.add(code);
        }
        return dbExecutor.query(sql, params.toArray(), new ResultHandler<FontPo>() {
            public FontPo handle(ResultSet rs) throws SQLException {
                FontPo fontPo = new FontPo();
                // When no row matches, an empty FontPo with unset fields is returned rather than
                // null; if several rows match, only the first is used.
                if(rs.next()){
                    fontPo.setId(rs.getString("FID"));
                    fontPo.setCode(rs.getString("FCODE"));
                    fontPo.setDisplayName(rs.getString("FDISPLAYNAME"));
                    fontPo.setCreatorId(rs.getString("FCREATORID"));
                }
                return fontPo;
            }
        });
    }
}
