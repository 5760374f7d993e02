package com.dornemex.bos.qing.dbmanage.reference;

import com.dornemex.bos.qing.dbmanage.model.DBRefInfo;
import com.dornemex.bos.qing.dbmanage.model.DBRefInfoVO;

/**
 * Describes a reference made from one kind of object.
 */
public interface IProviderDBRefDetail {
    DBRefInfoVO getDBRefDetail(DBRefInfo dbRefInfo);
}
