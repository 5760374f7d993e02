/*
 * Reads negative operation permissions from T_QING_PUBLISH_OPERPERM, each row holding a type plus
 * a bit value that is combined with OR. The list methods pass a WHERE fragment and its bind values
 * to loadOperPermissions, which maps each row to its own PublishOperPermissionsPO without merging.
 * loadPublishOperPermissionInfo instead groups rows by publish and ORs the values per type. Every
 * method except loadTimedPushPermissionInfo reads only FTIMEDPUSH='0' rows.
 */
package com.dornemex.bos.qing.publish.dao;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.publish.model.PublishOperPermissionsPO;
import com.dornemex.bos.qing.publish.model.PublishPO;
import com.dornemex.bos.qing.util.StringUtils;
import com.dornemex.bos.qing.util.sqlcondition.InSqlConditionBuilder;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发布的负向操作权限（T_QING_PUBLISH_OPERPERM）。FTIMEDPUSH为'1'的行属于该发布的定时推送，'0'的行属于发布本身
 */
public class PublishOperPermissionsDao {

    private IDBExcuter dbExcuter;

    public PublishOperPermissionsDao(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    /**
     * 各父发布（及可选的发布本身）的负向操作权限，返回可修改的列表
     */
    public List<PublishOperPermissionsPO> loadAllParentNoOperAuthValueUnion(PublishPO publishPO, boolean isContainSelf)
            throws AbstractQingIntegratedException, SQLException {
        // Ids come from the comma-separated ancestor path, then the publish itself if asked: path
        // "p1,p2" with isContainSelf gives p1, p2 and the publish id. The rows returned are not
        // tagged with their publish id.
        List<String> publishIds = new ArrayList<String>();
        if (StringUtils.isNotEmpty(publishPO.getParentPublishIdFullPath())) {
            publishIds.addAll(Arrays.asList(publishPO.getParentPublishIdFullPath().split(",")));
        }
        if (isContainSelf) {
            publishIds.add(publishPO.getId());
        }
        // With no ancestors and no self, returns a new empty list without querying, and that list
        // can be modified.
        if (publishIds.isEmpty()) {
            return new ArrayList<PublishOperPermissionsPO>();
        }
        // The IN list has one placeholder per id, so the id array binds one to one.
        return loadOperPermissions(new InSqlConditionBuilder(publishIds.size()).build("FPUBLISHID") + " AND FTIMEDPUSH='0'",
                publishIds.toArray());
    }

    /**
     * Rows of the publish's timed push, FTIMEDPUSH='1'.
     */
    public List<PublishOperPermissionsPO> loadTimedPushPermissionInfo(String publishId) throws AbstractQingIntegratedException, SQLException {
        return loadOperPermissions("FPUBLISHID=? AND FTIMEDPUSH='1'", new Object[] { publishId });
    }

    public List<PublishOperPermissionsPO> loadPubOperByPubId(String publishId) throws AbstractQingIntegratedException, SQLException {
        return loadOperPermissions("FPUBLISHID=? AND FTIMEDPUSH='0'", new Object[] { publishId });
    }

    /**
     * @return 发布id对应 类型->按位合并的负向权限；没有负向权限的发布不在map中
     */
    public Map<String, Map<String, Integer>> loadPublishOperPermissionInfo(List<String> publishIds)
            throws AbstractQingIntegratedException, SQLException {
        // publishIds must be non-null; an empty list returns an empty map without querying.
        if (publishIds.isEmpty()) {
            return new HashMap<String, Map<String, Integer>>(0);
        }
        String sql = "SELECT FPUBLISHID, FTYPE, FNOOPERAUTHVALUE FROM T_QING_PUBLISH_OPERPERM WHERE "
                + new InSqlConditionBuilder(publishIds.size()).build("FPUBLISHID") + " AND FTIMEDPUSH='0'";
        return dbExcuter.query(sql, publishIds.toArray(), new ResultHandler<Map<String, Map<String, Integer>>>() {
            @Override
            public Map<String, Map<String, Integer>> handle(ResultSet rs) throws SQLException {
                Map<String, Map<String, Integer>> map = new HashMap<String, Map<String, Integer>>();
                // Rows are grouped by publish id and ORed per type: rows (p1, A, 1), (p1, A, 2)
                // and (p2, B, 8) give {p1={A=3}, p2={B=8}}.
                while (rs.next()) {
                    Map<String, Integer> typeValues = map.get(rs.getString("FPUBLISHID"));
                    if (typeValues == null) {
                        typeValues = new HashMap<String, Integer>(4);
                        map.put(rs.getString("FPUBLISHID"), typeValues);
                    }
                    Integer value = typeValues.get(rs.getString("FTYPE"));
                    typeValues.put(rs.getString("FTYPE"), (value == null ? 0 : value) | rs.getInt("FNOOPERAUTHVALUE"));
                }
                return map;
            }
        });
    }

    /**
     * The fragment is appended after WHERE, and its placeholders must match params in order. The
     * result is a new list, empty when no row matches.
     */
    private List<PublishOperPermissionsPO> loadOperPermissions(String where, Object[] params) throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query("SELECT FTYPE, FNOOPERAUTHVALUE FROM T_QING_PUBLISH_OPERPERM WHERE " + where, params,
                new ResultHandler<List<PublishOperPermissionsPO>>() {
                    @Override
                    public List<PublishOperPermissionsPO> handle(ResultSet rs) throws SQLException {
                        List<PublishOperPermissionsPO> pos = new ArrayList<PublishOperPermissionsPO>();
                        while (rs.next()) {
                            PublishOperPermissionsPO po = new PublishOperPermissionsPO();
                            po.setType(rs.getString("FTYPE"));
                            po.setNoOperAuthValue(rs.getInt("FNOOPERAUTHVALUE"));
                            pos.add(po);
                        }
                        return pos;
                    }
                });
    }
}
