/*
 * Reads publish records from T_QING_PUBLISH, alone or joined with the view permissions in
 * T_QING_PERMPUBLISH, through the injected IDBExcuter. Queries are SELECT_PUBLISH plus a WHERE
 * clause, with bind values in an Object array whose order must match the placeholders. Rows are
 * mapped by PUBLISH_LIST (full records) or EXISTS (any row found). IN lists come from
 * InSqlConditionBuilder sized to the list, and several methods skip the query on an empty list.
 * Every record read is marked preset when its creator is the preset user.
 */
package com.dornemex.bos.qing.publish.dao;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.publish.model.PublishPO;
import com.dornemex.bos.qing.publish.model.PublishSourceEnum;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.sqlcondition.InSqlConditionBuilder;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 发布记录（T_QING_PUBLISH）的读取；预置发布即预置用户创建的发布
 */
public class PublishInfoDao {

    /**
     * Ends with a space and no WHERE, so each caller appends "WHERE ..."; its columns must match
     * what PUBLISH_LIST reads, so adding a column means changing both.
     */
    private static final String SELECT_PUBLISH = "SELECT P.FID, P.FNAME, P.FTYPE, P.FSOURCE, P.FPATH, P.FSCHEMAID, P.FTAGID, P.FCARRYDATA, P.FCREATORID, P.FPARENTPUBLISHIDFULLPATH FROM T_QING_PUBLISH P ";

    /**
     * True as soon as one row exists; only the first row is read.
     */
    private static final ResultHandler<Boolean> EXISTS = new ResultHandler<Boolean>() {
        @Override
        public Boolean handle(ResultSet rs) throws SQLException {
            return rs.next();
        }
    };

    private static final ResultHandler<List<PublishPO>> PUBLISH_LIST = new ResultHandler<List<PublishPO>>() {
        @Override
        public List<PublishPO> handle(ResultSet rs) throws SQLException {
            List<PublishPO> publishPOs = new ArrayList<PublishPO>();
            // Fetched once per result set rather than per row; every row is compared with this id.
            String presetUserId = IntegratedHelper.getPresetUserId();
            while (rs.next()) {
                PublishPO po = new PublishPO();
                po.setId(rs.getString("FID"));
                po.setName(rs.getString("FNAME"));
                // getInt and getBoolean give 0 and false for SQL NULL, so a NULL type or
                // carry-data flag reads as those values.
                po.setPublishTargetType(rs.getInt("FTYPE"));
                // valueOf needs the stored text to be exactly an enum constant name; any other
                // value throws IllegalArgumentException and a NULL throws NullPointerException,
                // failing the whole query.
                po.setPublishSourceType(PublishSourceEnum.valueOf(rs.getString("FSOURCE")));
                po.setPath(rs.getString("FPATH"));
                po.setSchemaId(rs.getString("FSCHEMAID"));
                po.setTagId(rs.getString("FTAGID"));
                po.setCarryData(rs.getBoolean("FCARRYDATA"));
                po.setCreatorId(rs.getString("FCREATORID"));
                po.setParentPublishIdFullPath(rs.getString("FPARENTPUBLISHIDFULLPATH"));
                // Called on the preset id, so a NULL creator gives false rather than an exception.
                po.setPreset(presetUserId.equals(po.getCreatorId()));
                publishPOs.add(po);
            }
            return publishPOs;
        }
    };

    private IDBExcuter dbExcuter;

    public PublishInfoDao(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    /**
     * @return 发布记录，不存在时为null
     */
    public PublishPO getPublishInfoByInfoId(String publishId) throws AbstractQingIntegratedException, SQLException {
        List<PublishPO> publishPOs = dbExcuter.query(SELECT_PUBLISH + "WHERE P.FID=?", new Object[] { publishId }, PUBLISH_LIST);
        // If more than one row comes back, only the first is kept.
        return publishPOs.isEmpty() ? null : publishPOs.get(0);
    }

    /**
     * @param creatorId 为null时不按创建者过滤
     */
    public List<PublishPO> getPublishInfoByInfoIds(List<String> publishIds, String creatorId)
            throws AbstractQingIntegratedException, SQLException {
        // Returns a new empty list without querying, so no IN clause is built for zero ids.
        if (publishIds == null || publishIds.isEmpty()) {
            return new ArrayList<PublishPO>(0);
        }
        // Ids first, then the creator, matching the order of the IN placeholders and the creator
        // placeholder.
        List<Object> params = new ArrayList<Object>(publishIds);
        String sql = SELECT_PUBLISH + "WHERE " + new InSqlConditionBuilder(publishIds.size()).build("P.FID");
        if (creatorId != null) {
            sql += " AND P.FCREATORID=?";
            params.add(creatorId);
        }
        return dbExcuter.query(sql, params.toArray(), PUBLISH_LIST);
    }

    /**
     * 是否存在该发布源的发布，带有给定类型的查看权限；viewerIds为null时不限查看者
     */
    public boolean checkPublishPerm(PublishSourceEnum source, String tagId, List<String> permTypes, List<String> viewerIds)
            throws AbstractQingIntegratedException, SQLException {
        // Bind order is source, tag, permission types, then viewers, the order the placeholders
        // appear in the SQL; permTypes must be non-null.
        List<Object> params = new ArrayList<Object>();
        params.add(source.name());
        params.add(tagId);
        params.addAll(permTypes);
        String sql = "SELECT 1 FROM T_QING_PUBLISH P INNER JOIN T_QING_PERMPUBLISH PERM ON PERM.FPUBLISHID=P.FID"
                + " WHERE P.FSOURCE=? AND P.FTAGID=? AND " + new InSqlConditionBuilder(permTypes.size()).build("PERM.FTYPE");
        // With viewerIds null the viewer filter is dropped, so any viewer with a matching type
        // makes the result true.
        if (viewerIds != null) {
            sql += " AND " + new InSqlConditionBuilder(viewerIds.size()).build("PERM.FVIEWERID");
            params.addAll(viewerIds);
        }
        return dbExcuter.query(sql, params.toArray(), EXISTS);
    }

    /**
     * 某发布源下当前用户可见的发布：创建者在creatorIds中，或授权给用户、其角色、匿名或所有用户。
     * isPreset不为null时只取预置（或只取非预置）的发布
     */
    public List<PublishPO> loadTagIdPublishIdMapsBySourceTypeAndAuth(PublishSourceEnum source, String userId,
            Set<String> roleIds, Set<String> creatorIds, Boolean isPreset) throws AbstractQingIntegratedException, SQLException {
        // Bind order follows the SQL text: source, creatorIds, userId, roleIds, then the preset
        // user id; creatorIds must be non-null.
        List<Object> params = new ArrayList<Object>();
        params.add(source.name());
        StringBuilder sql = new StringBuilder(SELECT_PUBLISH).append("WHERE P.FSOURCE=? AND (");
        sql.append(new InSqlConditionBuilder(creatorIds.size()).build("P.FCREATORID")).append(" OR ");
        params.addAll(creatorIds);
        // Types '2' and '3' match for every user, '0' only where the viewer is this user, and '1'
        // (added below) only where the viewer is one of the roles.
        sql.append("EXISTS (SELECT 1 FROM T_QING_PERMPUBLISH PERM WHERE PERM.FPUBLISHID=P.FID AND (PERM.FTYPE IN ('2','3')"
                + " OR (PERM.FTYPE='0' AND PERM.FVIEWERID=?)");
        params.add(userId);
        // With no roles the role branch is left out entirely, so no empty IN list is built.
        if (roleIds != null && !roleIds.isEmpty()) {
            sql.append(" OR (PERM.FTYPE='1' AND ").append(new InSqlConditionBuilder(roleIds.size()).build("PERM.FVIEWERID")).append(")");
            params.addAll(roleIds);
        }
        // Closes the type group, the EXISTS subquery and the outer group opened after FSOURCE=?,
        // so the creator-or-permission choice is ANDed as a whole with the source and preset
        // filters.
        sql.append(")))");
        if (isPreset != null) {
            // True keeps only the preset user's records, false only the others, and null skips the
            // filter; under SQL comparison rules a NULL creator fails both forms.
            sql.append(isPreset ? " AND P.FCREATORID=?" : " AND P.FCREATORID<>?");
            params.add(IntegratedHelper.getPresetUserId());
        }
        return dbExcuter.query(sql.toString(), params.toArray(), PUBLISH_LIST);
    }

    /**
     * 用户对某发布源（tagId）的所有发布
     */
    public List<PublishPO> loadPublishInfos(String tagId, String userId) throws AbstractQingIntegratedException, SQLException {
        // Oldest first by creation time.
        return dbExcuter.query(SELECT_PUBLISH + "WHERE P.FTAGID=? AND P.FCREATORID=? ORDER BY P.FCREATETIME",
                new Object[] { tagId, userId }, PUBLISH_LIST);
    }

    /**
     * 同上，只取分析中心和卡片库的发布，不含推送和轻应用
     */
    public List<PublishPO> loadAllPublishInfosWithoutPushAndLightApp(String tagId, String userId)
            throws AbstractQingIntegratedException, SQLException {
        // FTYPE is compared as text here, as it is elsewhere, where the int type is bound with
        // String.valueOf.
        return dbExcuter.query(SELECT_PUBLISH + "WHERE P.FTAGID=? AND P.FCREATORID=? AND P.FTYPE IN ('1','5') ORDER BY P.FCREATETIME",
                new Object[] { tagId, userId }, PUBLISH_LIST);
    }

    /**
     * 发布本身被取消的操作权限，按类型合并
     */
    public Map<String, Integer> loadUserCancelPermission(String publishId) throws AbstractQingIntegratedException, SQLException {
        // Reads only FTIMEDPUSH='0' rows, those of the publish itself. Several rows of one type
        // are ORed, so values 1 and 4 give 5; no rows yields an empty map.
        return dbExcuter.query("SELECT FTYPE, FNOOPERAUTHVALUE FROM T_QING_PUBLISH_OPERPERM WHERE FPUBLISHID=? AND FTIMEDPUSH='0'",
                new Object[] { publishId }, new ResultHandler<Map<String, Integer>>() {
                    @Override
                    public Map<String, Integer> handle(ResultSet rs) throws SQLException {
                        Map<String, Integer> cancelPermission = new HashMap<String, Integer>(4);
                        while (rs.next()) {
                            // The first row of a type finds null and starts from 0.
                            Integer value = cancelPermission.get(rs.getString("FTYPE"));
                            cancelPermission.put(rs.getString("FTYPE"), (value == null ? 0 : value) | rs.getInt("FNOOPERAUTHVALUE"));
                        }
                        return cancelPermission;
                    }
                });
    }

    public boolean existPublishInfo(String userId, PublishSourceEnum source, String tagId) throws AbstractQingIntegratedException, SQLException {
        // True if the user created any publish with this source and tag.
        return dbExcuter.query("SELECT 1 FROM T_QING_PUBLISH WHERE FCREATORID=? AND FSOURCE=? AND FTAGID=?",
                new Object[] { userId, source.name(), tagId }, EXISTS);
    }

    /**
     * 该发布是否已同步为轻应用
     */
    public boolean existLappPushInfo(String publishId) throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query("SELECT 1 FROM T_QING_PUB_LAPP_SYNC_RECORD WHERE FPUBLISHID=?", new Object[] { publishId }, EXISTS);
    }

    /**
     * 用户在某目录下某发布源的发布
     */
    public List<PublishPO> loadPublishInfo(int targetType, String path, String userId, String source)
            throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query(SELECT_PUBLISH + "WHERE P.FTYPE=? AND P.FPATH=? AND P.FCREATORID=? AND P.FSOURCE=?",
                new Object[] { String.valueOf(targetType), path, userId, source }, PUBLISH_LIST);
    }

    /**
     * 用户在这些目录下是否有发布
     */
    public boolean hasPublishInfo(String userId, int targetType, List<String> paths) throws AbstractQingIntegratedException, SQLException {
        // No paths means false without a query.
        if (paths == null || paths.isEmpty()) {
            return false;
        }
        List<Object> params = new ArrayList<Object>();
        params.add(userId);
        params.add(String.valueOf(targetType));
        // Paths are bound last, after user and type, matching the IN placeholders at the end of
        // the SQL.
        params.addAll(paths);
        return dbExcuter.query("SELECT 1 FROM T_QING_PUBLISH WHERE FCREATORID=? AND FTYPE=? AND "
                + new InSqlConditionBuilder(paths.size()).build("FPATH"), params.toArray(), EXISTS);
    }

    /**
     * 同一目录下是否已有同名、但发布源不同的发布
     * @param bizTag 发布源id
     * @param includeSelf 为false时不与该发布本身比较
     */
    public boolean checkSameSourceNameExist(PublishPO publishPO, String bizTag, boolean includeSelf)
            throws AbstractQingIntegratedException, SQLException {
        List<Object> params = new ArrayList<Object>();
        params.add(publishPO.getName());
        params.add(publishPO.getPath());
        params.add(String.valueOf(publishPO.getPublishTargetType()));
        params.add(publishPO.getCreatorId());
        params.add(publishPO.getPublishSourceType().name());
        params.add(bizTag);
        // Matches records with the same name, path, type and creator whose source differs or whose
        // tag differs from bizTag. For example, a same-named record in the same folder from
        // another tag gives true.
        String sql = "SELECT 1 FROM T_QING_PUBLISH WHERE FNAME=? AND FPATH=? AND FTYPE=? AND FCREATORID=? AND (FSOURCE<>? OR FTAGID<>?)";
        // With includeSelf false the row with this publish's id is excluded; with true that row
        // can match too when its source or tag differs from bizTag.
        if (!includeSelf) {
            sql += " AND FID<>?";
            params.add(publishPO.getId());
        }
        return dbExcuter.query(sql, params.toArray(), EXISTS);
    }

    /**
     * @return 用户在该目录下同名发布的id，没有时为null
     */
    public String loadPublishId(int targetType, String name, String path, String userId) throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query("SELECT FID FROM T_QING_PUBLISH WHERE FTYPE=? AND FNAME=? AND FPATH=? AND FCREATORID=?",
                new Object[] { String.valueOf(targetType), name, path, userId }, new ResultHandler<String>() {
                    @Override
                    public String handle(ResultSet rs) throws SQLException {
                        // Only the first matching row is read; with no match the result is null.
                        return rs.next() ? rs.getString("FID") : null;
                    }
                });
    }
}
