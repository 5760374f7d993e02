/*
 * Declares the pluggable strategy for macro permission checks: a yes/no check on a data-centre
 * source string, a check of a super-query source's schema for a user within a QingContext, an
 * app-usability check on a DBConnection that refuses by throwing, and a lookup of that
 * connection's app code.
 */
package com.dornemex.bos.qing.macro.strategy;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.common.strategy.ICustomStrategy;
import com.dornemex.bos.qing.data.exception.db.DBConnectionOpenException;
import com.dornemex.bos.qing.data.model.designtime.source.SuperQuerySource;
import com.dornemex.bos.qing.dbmanage.model.DBConnection;

public interface IMacroCheckPermission extends ICustomStrategy{

    public boolean checkDBCenterSourcePermission(String source);
    
    /**
     * Can throw DBConnectionOpenException, so callers must handle a failed connection opening as
     * well as a false result.
     */
    public boolean checkSuperQuerySchema(QingContext qingContext, SuperQuerySource querySource, String userId) throws DBConnectionOpenException;
    
    /**
     * 判断是否可以使用，不可以抛出异常
     * @param dbConnection
     * @throws AbstractQingException
     */
    public void checkAppUsable(DBConnection dbConnection) throws AbstractQingException;
    
    /**
     * 获取应用编码
     * @param dbConnection
     * @return
     */
    public String getAppNumber(DBConnection dbConnection);
    
}
