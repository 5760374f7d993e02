/*
 * Reads and writes a saved connection's grants in T_QING_PERM_DBINFO and its shared flag in
 * T_QING_DBINFO, all through the IDBExcuter given at construction. Grants are replaced as a whole:
 * the list form of saveOrUpdateDBPermissionInfo deletes every row for the connection, then
 * batch-inserts the new ones. FTYPE travels as text, written with String.valueOf and read back
 * with Integer.parseInt.
 */
package com.dornemex.bos.qing.dbmanage.dao;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.dbmanage.model.DBPermissionInfo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Grants of saved connections in T_QING_PERM_DBINFO (FTYPE '0' user, '1' role), and the shared
 * flag of T_QING_DBINFO.
 */
public class DBPermissionDao {

    private IDBExcuter dbExcuter;

    public DBPermissionDao(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    public List<DBPermissionInfo> loadDBPermissionInfo(String dbInfoId) throws AbstractQingIntegratedException, SQLException {
        String sql = "SELECT FID, FDBINFOID, FTYPE, FVIEWERID, FCREATORID, FCREATETIME FROM T_QING_PERM_DBINFO WHERE FDBINFOID=?";
        return dbExcuter.query(sql, new Object[]{dbInfoId}, new ResultHandler<List<DBPermissionInfo>>() {
            @Override
            public List<DBPermissionInfo> handle(ResultSet rs) throws SQLException {
                // Starts at capacity 10 and grows; with no matching rows the handler returns an
                // empty list.
                List<DBPermissionInfo> infos = new ArrayList<DBPermissionInfo>(10);
                while (rs.next()) {
                    DBPermissionInfo info = new DBPermissionInfo();
                    info.setId(rs.getString("FID"));
                    info.setDbinfoId(rs.getString("FDBINFOID"));
                    // A null or non-numeric FTYPE throws NumberFormatException here.
                    info.setType(Integer.parseInt(rs.getString("FTYPE")));
                    info.setViewerId(rs.getString("FVIEWERID"));
                    info.setCreatorId(rs.getString("FCREATORID"));
                    info.setCreateTime(rs.getTimestamp("FCREATETIME"));
                    infos.add(info);
                }
                return infos;
            }
        });
    }

    public void deleteDBPermission(String dbInfoId) throws AbstractQingIntegratedException, SQLException {
        dbExcuter.execute("DELETE FROM T_QING_PERM_DBINFO WHERE FDBINFOID=?", new Object[]{dbInfoId});
    }

    /**
     * Sets the shared flag: '1' everyone may use the connection, '0' only those granted.
     */
    public void saveOrUpdateDBPermissionInfo(String dbInfoId, char shared) throws AbstractQingIntegratedException, SQLException {
        // The char becomes a one-letter string, '1' to "1"; an unknown FID simply matches no row.
        dbExcuter.execute("UPDATE T_QING_DBINFO SET FSHARED=? WHERE FID=?", new Object[]{String.valueOf(shared), dbInfoId});
    }

    /**
     * Replaces the connection's grants with the given ones.
     */
    public void saveOrUpdateDBPermissionInfo(String dbInfoId, List<DBPermissionInfo> infos) throws AbstractQingIntegratedException, SQLException {
        // Deleting first makes the call a replacement; an empty list leaves the connection with no
        // grants.
        deleteDBPermission(dbInfoId);
        if (infos.isEmpty()) {
            return;
        }
        List<Object[]> paramList = new ArrayList<Object[]>(infos.size());
        for (DBPermissionInfo info : infos) {
            // Each row takes the dbInfoId argument, and type 1 is stored as "1".
            paramList.add(new Object[]{info.getId(), dbInfoId, String.valueOf(info.getType()), info.getViewerId(),
                    info.getCreatorId(), info.getCreateTime()});
        }
        // Sends all rows as one batch.
        dbExcuter.executeBatch("INSERT INTO T_QING_PERM_DBINFO (FID, FDBINFOID, FTYPE, FVIEWERID, FCREATORID, FCREATETIME) VALUES (?,?,?,?,?,?)", paramList);
    }
}
