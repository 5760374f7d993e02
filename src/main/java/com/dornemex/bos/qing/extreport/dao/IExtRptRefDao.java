/*
 * Declares data access for external report reference records: loading them by the file id or the
 * full path they point to, each optionally narrowed to one user, and saving a record's target id
 * and path together.
 */
package com.dornemex.bos.qing.extreport.dao;

import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;

import java.sql.SQLException;
import java.util.List;

public interface IExtRptRefDao {

    List<ExtRptRefPO> loadRefListByRefToId(String fileId, String userId) throws AbstractQingIntegratedException, SQLException ;

    List<ExtRptRefPO> loadRefListByRefToId(String fileId) throws AbstractQingIntegratedException, SQLException ;

    List<ExtRptRefPO> loadRefListByFullPath(String fullPath, String userId) throws AbstractQingIntegratedException, SQLException ;

    List<ExtRptRefPO> loadRefListByFullPath(String fullPath) throws AbstractQingIntegratedException, SQLException ;

    void updateRefIdAndFullPath(ExtRptRefPO extRptRefPO) throws AbstractQingIntegratedException, SQLException ;
}
