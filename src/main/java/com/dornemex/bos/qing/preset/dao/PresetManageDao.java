/*
 * Reads and writes preset package records through an injected IDBExcuter, using SQL text from
 * SqlContant. Each row is keyed by a directory name plus a file name. getVersions loads the stored
 * version of each file for one name, insert adds a row with a generated id and the current time,
 * update overwrites version and time for an existing name and file, and remove deletes the row
 * matching all three values.
 */
package com.dornemex.bos.qing.preset.dao;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PresetManageDao {

    private IDBExcuter dbExcuter;

    public PresetManageDao(IDBExcuter dbExcuter){
        this.dbExcuter = dbExcuter;
    }

    public void insert(String name, String fileName, long version) throws AbstractQingIntegratedException, SQLException {
        // The id comes from the executor's generator for the record table, so callers supply only
        // the name, the file and the version.
        String fid = dbExcuter.genStringId(SqlContant.TABLENAME);
        Object[] params = new Object[]{fid, name, fileName, version, new Date()};
        dbExcuter.execute(SqlContant.INSERT, params);
    }

    @SuppressWarnings("unchecked")
    public Map<String, Long> getVersions(String name) throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query(SqlContant.QUERY_VERSIONS, new Object[]{name}, new ResultHandler<Map<String, Long>>() {

            @Override
            public Map<String, Long> handle(ResultSet rs) throws SQLException{
                // Keys are file names; if two rows share a file name, the later row's version
                // replaces the earlier one.
                Map<String, Long> map = new HashMap<String, Long>(16);
                while (rs.next()) {
                    map.put(rs.getString("FFILENAME"), rs.getLong("FVERSION"));
                }
                return map;
            }
        });
    }

    public void update(String name, String fileName, long version) throws AbstractQingIntegratedException, SQLException {
        // Parameter order follows the UPDATE placeholders: the new values come first, then the
        // name and file used in the WHERE clause.
        Object[] params = new Object[]{version, new Date(), name, fileName};
        dbExcuter.execute(SqlContant.UPDATE, params);
    }

    public void remove(String name, String fileName, Long version) throws AbstractQingIntegratedException, SQLException {
        dbExcuter.execute(SqlContant.DELETE, new Object[]{name, fileName, String.valueOf(version)});
    }
}
