/*
 * Reads view permission rows from T_QING_PERMPUBLISH for one or many publishes. The single-id
 * method wraps the id in a list and calls the batch method, which runs one IN query and groups
 * each row into a PermissionInfo list under its publish id.
 */
package com.dornemex.bos.qing.publish.dao;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.publish.model.PermissionInfo;
import com.dornemex.bos.qing.util.sqlcondition.InSqlConditionBuilder;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发布查看权限（T_QING_PERMPUBLISH）的读取
 */
public class PublishPermissionDao {

    /**
     * Ends with WHERE and a space; callers append only the condition.
     */
    private static final String SELECT_PERMISSION = "SELECT FID, FPUBLISHID, FVIEWERID, FTYPE, FCREATETIME FROM T_QING_PERMPUBLISH WHERE ";

    private IDBExcuter dbExcuter;

    public PublishPermissionDao(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    public List<PermissionInfo> loadPublishPermissionInfo(String publishId) throws AbstractQingIntegratedException, SQLException {
        List<String> publishIds = new ArrayList<String>(1);
        publishIds.add(publishId);
        // Takes this id's entry from the batch map; a publish with no rows has no entry, so an
        // empty list is returned instead of null.
        List<PermissionInfo> permissionInfos = loadPublishPermissionInfo(publishIds).get(publishId);
        return permissionInfos == null ? new ArrayList<PermissionInfo>(0) : permissionInfos;
    }

    /**
     * @return 发布id对应其权限行；没有权限行的发布不在map中
     */
    public Map<String, List<PermissionInfo>> loadPublishPermissionInfo(List<String> publishIds)
            throws AbstractQingIntegratedException, SQLException {
        // publishIds must be non-null; an empty list returns an empty map without querying, so no
        // empty IN clause is built.
        if (publishIds.isEmpty()) {
            return new HashMap<String, List<PermissionInfo>>(0);
        }
        String sql = SELECT_PERMISSION + new InSqlConditionBuilder(publishIds.size()).build("FPUBLISHID");
        return dbExcuter.query(sql, publishIds.toArray(), new ResultHandler<Map<String, List<PermissionInfo>>>() {
            @Override
            public Map<String, List<PermissionInfo>> handle(ResultSet rs) throws SQLException {
                Map<String, List<PermissionInfo>> map = new HashMap<String, List<PermissionInfo>>();
                // No ORDER BY is used, so rows within each list keep the order the database
                // returns them in.
                while (rs.next()) {
                    PermissionInfo permissionInfo = new PermissionInfo();
                    permissionInfo.setId(rs.getString("FID"));
                    permissionInfo.setPublishId(rs.getString("FPUBLISHID"));
                    permissionInfo.setViewerId(rs.getString("FVIEWERID"));
                    // getInt gives 0 for a NULL type, and getTimestamp gives null for a NULL time.
                    permissionInfo.setType(rs.getInt("FTYPE"));
                    permissionInfo.setCreateTime(rs.getTimestamp("FCREATETIME"));
                    List<PermissionInfo> permissionInfos = map.get(rs.getString("FPUBLISHID"));
                    if (permissionInfos == null) {
                        permissionInfos = new ArrayList<PermissionInfo>();
                        map.put(rs.getString("FPUBLISHID"), permissionInfos);
                    }
                    permissionInfos.add(permissionInfo);
                }
                return map;
            }
        });
    }
}
