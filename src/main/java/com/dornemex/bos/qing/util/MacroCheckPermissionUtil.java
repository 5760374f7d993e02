/*
 * Helpers for macro permission checks. Two of them scan a DBConnection list by id, and three wrap
 * an optional IMacroCheckPermission so that a missing strategy lets the action through. Results
 * are plain booleans; checkSuperQuerySchema is the only one that declares SQLException.
 */
package com.dornemex.bos.qing.util;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.data.exception.db.DBConnectionOpenException;
import com.dornemex.bos.qing.data.model.designtime.source.SuperQuerySource;
import com.dornemex.bos.qing.dbmanage.model.DBConnection;
import com.dornemex.bos.qing.macro.strategy.IMacroCheckPermission;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MacroCheckPermissionUtil {

    /**
     * <p>
     * Description:判断当前选择的连接ID是否在用户可选的连接池列表中 false表示需要分享的链接不存在
     * </p>
     */
    public static boolean checkDBConnectionExistOrNot(List<DBConnection> dbConnections, String dbConnectionId) {
        // Linear scan that stops at the first connection whose id equals the given one; an empty
        // list gives false.
        boolean isDBConnectionIdExist = false;
        for (DBConnection db : dbConnections) {
            if (db.getId().equals(dbConnectionId)) {
                isDBConnectionIdExist = true;
                break;
            }
        }
        return isDBConnectionIdExist;
    }

    public static Set<String> getConnectionIds(List<DBConnection> dbConnections) {
        // Duplicate ids collapse into one entry.
        Set<String> connIds = new HashSet<String>(16);
        for (DBConnection dbConnection : dbConnections) {
            connIds.add(dbConnection.getId());
        }
        return connIds;
    }

    /**
     * <p>
     * Description:检查模式对管理者是否可见
     * </p>
     * 未配置检查策略或打开数据库连接失败时返回true，不做拦截
     */
    public static boolean checkSuperQuerySchema(QingContext qingContext, IMacroCheckPermission macroCheckPermission, SuperQuerySource source, String modifierId)
    		throws SQLException {
		try {
			// A null strategy means no check is configured, so the schema counts as visible; a
			// DBConnectionOpenException also yields true, while SQLException is left to the
			// caller.
			return macroCheckPermission == null || macroCheckPermission.checkSuperQuerySchema(qingContext, source, modifierId);
		} catch (DBConnectionOpenException e) {
			return true;
		}
    }
    
    /**
     * <p>
     * Description:判断对DBCenter表的无权限分享
     * </p>
     */
    public static boolean checkDBCenterSourcePermission(IMacroCheckPermission macroCheckPermission, String modifierId){
        return macroCheckPermission == null || macroCheckPermission.checkDBCenterSourcePermission(modifierId);
    }
    
    /**
     * <p>
     * Description:判断模板或者组件数据集（需要检查的数据集）是否越权使用DB中心表
     * </p>
     */
    public static boolean macroCheckDBCenterSourceNoPermission(IMacroCheckPermission macroCheckPermission, DBConnection targetDBInfo, String modifierId){
        // Returns true when a violation is found, the reverse sense of
        // checkDBCenterSourcePermission: the target must be a DB-center source, a strategy must
        // exist, and it must deny the modifier. Without a strategy there is no violation.
        return targetDBInfo.isDBCenterSource() && macroCheckPermission != null && !macroCheckPermission.checkDBCenterSourcePermission(modifierId);
    }
}
