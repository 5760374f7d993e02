/*
 * Converts references to extended reports between report IDs and path form. The path form is a
 * JSON-encoded PathModel holding the user namespace, the "/"-joined group path and the report
 * name. Lookups go through an ExtReportDao that is created on first use over the inherited
 * dbExcuter. Persistent rewrites of stored references go to the inherited updateRefPathToId and
 * updateRefIdToPath methods, and the overloads without a type use RefTypeEnum.qingreport.
 */
package com.dornemex.bos.qing.dashboard.reference;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.namespace.NameSpace;
import com.dornemex.bos.qing.common.ref.AbstractSwitchPathAndIdHandler;
import com.dornemex.bos.qing.common.ref.model.PathModel;
import com.dornemex.bos.qing.common.ref.model.RefTypeEnum;
import com.dornemex.bos.qing.dashboard.reference.dao.ExtReportDao;
import com.dornemex.bos.qing.util.JsonUtil;

import java.sql.SQLException;
import java.util.Map;

public class ExtreportAppSwitchPathAndIdHandler extends AbstractSwitchPathAndIdHandler {

    private ExtReportDao extReportDao;
    
    public ExtreportAppSwitchPathAndIdHandler(QingContext context, ITransactionManagement tx, IDBExcuter dbExcuter) {
        super(context, tx, dbExcuter);
    }

    /**
     * The DAO is built once on first call and reused, sharing the executor passed to the
     * superclass.
     */
    protected ExtReportDao getExtReportDao() {
        if(extReportDao == null){
            extReportDao = new ExtReportDao(dbExcuter);
        }
        return extReportDao;
    }

    /**
     * 由扩展报表全路径和名称, 当前用户ID, 转换为扩展报表ID.
     */
    @Override
    public String switchRefPathToId(String refPath, String name, String userId) throws AbstractQingIntegratedException, SQLException{
        // refPath here is the plain "/"-separated group path, not JSON; an unknown group gives
        // null without a second query.
        String groupId = getExtReportDao().loadExtReportGroupIDByFullPath(refPath, userId);
        if(groupId != null){
            return getExtReportDao().loadExtReportIdByNameAndGroupID(name, groupId, userId);
        }
        return null;
    }

    /**
     * 由扩展报表ID, 转换为扩展报表*全*路径.
     */
    @Override
    public String switchRefIdToPath(String refToId, String userId) throws AbstractQingIntegratedException, SQLException{
        // The DAO returns an empty map when no report matches the ID, which falls through to null.
        Map<String, String> pathMap = getExtReportDao().loadExtReportGroupFullPathByReportID(refToId);
        if(pathMap != null && !pathMap.isEmpty()){
            String nameSpace = NameSpace.user.toPersistance();
            PathModel pathModel = new PathModel();
            pathModel.setNameSpace(nameSpace);
            pathModel.setGroupName(pathMap.get("groupName"));
            pathModel.setName(pathMap.get("extreportName"));
            // The JSON produced here is the input format that the two-argument switchRefPathToId
            // decodes, so the two methods round-trip.
            return JsonUtil.encodeToString(pathModel);
        }
        return null; 
    }

    /**
     * 由扩展报表全路径和报表名, 替换被引用为ID.
     */
    @Override
    public void replacePersistentPathToId(String refPath, String refId, String userId) throws SQLException, AbstractQingIntegratedException {
        // Only the reference type differs from the overload below; this one fixes it to
        // qingreport.
        updateRefPathToId(RefTypeEnum.qingreport, refPath, refId, userId);
    }
    
    public void replacePersistentPathToId(RefTypeEnum refTypeEnum, String refPath, String refId, String userId) throws SQLException, AbstractQingIntegratedException {
        updateRefPathToId(refTypeEnum, refPath, refId, userId);
    }

    /**
     * 由扩展报表ID, 替换被引用为扩展报表全路径.
     */
    @Override
    public void replacePersistentIdToPath(String refPath, String refToId, String userId) throws SQLException, AbstractQingIntegratedException {
        // Same as the overload below with the type fixed to qingreport.
        updateRefIdToPath(RefTypeEnum.qingreport, refPath, refToId, userId);
        
    }

    public void replacePersistentIdToPath(RefTypeEnum refTypeEnum, String refPath, String refToId, String userId) throws SQLException, AbstractQingIntegratedException {
        updateRefIdToPath(refTypeEnum, refPath, refToId, userId);
    }    
    /**
     * 根据扩展报表ID查询该扩展报表是否是预置
     */
    @Override
    public boolean RefIsPreset(String refToId) throws AbstractQingIntegratedException, SQLException {
        //扩展报表不会是预置报表
        return false;
    }

    /**
     * 由扩展报表全路径和当前用户ID, 转换为扩展报表ID.
     */
    @Override
    public String switchRefPathToId(String fullPath, String userId) throws AbstractQingIntegratedException, SQLException {
        // fullPath must be JSON decodable to PathModel; only its group name and name are used, and
        // the namespace is ignored.
        PathModel pathModel = (PathModel) JsonUtil.decodeFromString(fullPath, PathModel.class);
        String groupId = getExtReportDao().loadExtReportGroupIDByFullPath(pathModel.getGroupName(), userId);
        if(groupId != null){
            return getExtReportDao().loadExtReportIdByNameAndGroupID(pathModel.getName(), groupId, userId);
        }
        return null;
    }

    /**
     * 创建最初的path值
     */
    @Override
    public String createEmptyPath() {
        // A null result means the handler supplies no initial path value.
        return null;
    }
}
