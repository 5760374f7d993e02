/*
 * Reads extended report groups and reports to map between report IDs and group paths. One query
 * rebuilds a report's group path from its group and up to three ancestor groups. Another walks a
 * "/"-separated path down from the root through nested subqueries to find a group ID for a
 * creator. A third finds a report by name within a group for the user or one other creator ID.
 */
package com.dornemex.bos.qing.dashboard.reference.dao;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.StringUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * 扩展报表相关的数据库访问
 */
public class ExtReportDao{
    
    /**
     * Executor shared with the caller; every query in this class runs through it.
     */
    private IDBExcuter dbExcuter;

    public ExtReportDao(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }
    
    /**
     * 通过extReportID查询全路径
     * @param extReportID 扩展报表ID
     * @return key: groupName / extreportName
     * @throws AbstractQingIntegratedException
     * @throws SQLException
     */
    public Map<String, String> loadExtReportGroupFullPathByReportID(String extReportID) throws AbstractQingIntegratedException, SQLException{
        final String QUERY_GROUP_TABLE = " T_QING_EXTRPT_GROUP ";
        final String QUERY_INFO_TABLE = " T_QING_EXTRPT_INFO ";
        final String pathDelimiter = "/";
        StringBuilder buffer = new StringBuilder();
        // G1 is the report's own group and G2 to G4 are its successive ancestors, so only the four
        // innermost levels of the path can be returned.
        buffer.append("SELECT I.FID AS EXTREPORTID, I.FNAME AS EXTREPORTNAME, G1.FID AS FID, G1.FNAME AS PARENT1, G2.FNAME AS PARENT2, G3.FNAME AS PARENT3, G4.FNAME AS PARENT4 ");
        buffer.append(" FROM ");
        buffer.append(QUERY_GROUP_TABLE).append(" AS G1");
        buffer.append(" LEFT JOIN ");
        buffer.append(QUERY_GROUP_TABLE).append(" AS G2").append(" ON G1.FPARENTID = G2.FID ");
        buffer.append(" LEFT JOIN ");
        buffer.append(QUERY_GROUP_TABLE).append(" AS G3").append(" ON G2.FPARENTID = G3.FID ");
        buffer.append(" LEFT JOIN ");
        buffer.append(QUERY_GROUP_TABLE).append(" AS G4").append(" ON G3.FPARENTID = G4.FID ");
        buffer.append(" LEFT JOIN ");
        buffer.append(QUERY_INFO_TABLE).append(" AS I").append(" ON I.FGROUPID = G1.FID ");
        buffer.append(" WHERE I.FID = ? ");
        Map<String, String> pathMap = dbExcuter.query(buffer.toString(), new Object[]{extReportID}, new ResultHandler<Map<String, String>>() {
          @Override
          public Map<String, String> handle(ResultSet rs) throws SQLException {
              // Rows overwrite the same two keys, so if several rows come back the last one wins;
              // with no rows the map stays empty.
              Map<String, String> pathMap = new HashMap<String, String>(3);
              String fullPath = "";
              while(rs.next()){
                  String parent1 = rs.getString("PARENT1");
                  String parent2 = rs.getString("PARENT2");
                  String parent3 = rs.getString("PARENT3");
                  String parent4 = rs.getString("PARENT4");
                  // Names are prepended from the inner group outward; for example, PARENT1 "Sales"
                  // and PARENT2 "East" give "East/Sales".
                  if(StringUtils.isNotEmpty(parent1)){//最里面的一个组
                        fullPath = parent1;
                  }
                  if(StringUtils.isNotEmpty(parent2)){
                        fullPath = parent2 + pathDelimiter + fullPath;
                  }
                  if(StringUtils.isNotEmpty(parent3)){
                        fullPath = parent3 + pathDelimiter + fullPath;
                  }
                  if(StringUtils.isNotEmpty(parent4)){
                        fullPath = parent4 + pathDelimiter + fullPath;
                  }
                  pathMap.put("groupName", fullPath);//拼接成全路径
                  pathMap.put("extreportName", rs.getString("EXTREPORTNAME"));
              }
              return pathMap;
          }
        });
        return pathMap;
    }
    
    //通过提供完全路径，查询扩展报表所在扩展报表分组ID
    public String loadExtReportGroupIDByFullPath(String extReportGroupFullPath, String userID) throws AbstractQingIntegratedException, SQLException{
        if(extReportGroupFullPath == null){
            return null;
        }
        // Each path segment becomes one nested subquery and contributes two parameters, its name
        // and the user ID.
        String []groupNames = extReportGroupFullPath.split("/");
        Object []param = new Object[groupNames.length * 2];
        // #1 is replaced by the level index to give each level its own alias, and #2 by the parent
        // ID expression.
        String templateSql = "(SELECT G#1.FID FROM T_QING_EXTRPT_GROUP AS G#1 WHERE G#1.FPARENTID = #2 AND G#1.FNAME = ? AND G#1.FCREATORID = ?)";
        
        String querySql = "";
        String temp = "";
        for(int i = 0 ; i < groupNames.length ; i ++ ){
            temp = templateSql;
            param[2*i] = groupNames[i];
            param[2*i+1] = userID;
            temp = temp.replace("#1", String.valueOf(i));
            if(i == 0){
                // The outermost segment is matched against root groups, whose parent ID is a
                // single-space string literal.
                temp = temp.replace("#2", "' ' ");
            }else{
                // For "A/B", level 1 becomes (SELECT G1.FID ... WHERE G1.FPARENTID = (level 0
                // query) AND G1.FNAME = ? ...). The inner query's placeholders come first in the
                // text, which matches the param order [A, user, B, user].
                temp = temp.replace("#2", querySql);//把内部查询结果赋值给外部的主键
            }
            querySql = temp;
        }
        return dbExcuter.query(querySql, param, new ResultHandler<String>(){
            @Override
            public String handle(ResultSet rs) throws SQLException {
                // Only the first row is read; no match yields null.
                if(rs.next()){
                    return rs.getString("FID");
                }
                return null;
            }
        });
    }
    
    /**
     * 通过报表名、报表所在的组查询扩展报表Id
     * @param extreportName
     * @param extreportGroupID
     * @param userID
     * @return String extreportId
     * @throws AbstractQingIntegratedException
     * @throws SQLException
     */
    public String loadExtReportIdByNameAndGroupID (String extreportName, String extreportGroupID, String userID) throws AbstractQingIntegratedException, SQLException{
        String sql = "SELECT FID, FNAME, FDESCRIPTION, FCREATORID, FCREATEDATE,  FMODIFYDATE, FGROUPID FROM T_QING_EXTRPT_INFO WHERE FNAME = ? AND FGROUPID = ? AND (FCREATORID = ? OR FCREATORID = ?)";
        // The fourth parameter is the preset user ID when the current context passes the
        // preset-manage permission check, and "0" otherwise, so reports by the user or by that
        // creator are matched.
        return dbExcuter.query(sql, new Object []{extreportName, extreportGroupID, userID, IntegratedHelper.checkExtReportPresetManagePermission(QingContext.getCurrent()) ?
                IntegratedHelper.getPresetUserId() : "0"}, new ResultHandler<String>() {

            @Override
            public String handle(ResultSet rs) throws SQLException {
                String extreportId = null;
                if(rs.next()){
                    extreportId = rs.getString("FID");
                }
                return extreportId;
            }
        });
    }
}
