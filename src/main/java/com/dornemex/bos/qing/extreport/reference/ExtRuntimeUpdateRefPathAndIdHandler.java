/*
 * Rewrites external report references when a target switches between being addressed by id and by
 * full path. Each direction loads the matching reference records through a lazily built DAO, sets
 * the new target field, blanks the other to a single space, and saves records one at a time. With
 * an empty userId the loader without a user filter is used; otherwise only that user's records are
 * loaded.
 */
package com.dornemex.bos.qing.extreport.reference;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.ref.AbstractSwitchPathAndIdHandler;
import com.dornemex.bos.qing.common.ref.model.RefTypeEnum;
import com.dornemex.bos.qing.extreport.dao.ExtRptRefDaoImpl;
import com.dornemex.bos.qing.extreport.dao.ExtRptRefPO;
import com.dornemex.bos.qing.extreport.dao.IExtRptRefDao;
import com.dornemex.bos.qing.util.StringUtils;

import java.sql.SQLException;
import java.util.List;

public class ExtRuntimeUpdateRefPathAndIdHandler implements AbstractSwitchPathAndIdHandler.IUpdateRefPathAndIdHandler {

    private IExtRptRefDao extRptRefDao;

    private QingContext context;
    private ITransactionManagement tx;
    private IDBExcuter dbExcuter;

    public ExtRuntimeUpdateRefPathAndIdHandler(QingContext context, ITransactionManagement tx, IDBExcuter dbExcuter) {
        this.context = context;
        this.tx = tx;
        this.dbExcuter = dbExcuter;
    }

    /**
     * Builds the DAO over the injected executor on the first call and returns that same instance
     * afterwards.
     */
    private IExtRptRefDao getExtRptRefDao() {
        if (extRptRefDao == null) {
            extRptRefDao = new ExtRptRefDaoImpl(dbExcuter);
        }
        return extRptRefDao;
    }

    @Override
    public void updateRefIdToPath(RefTypeEnum refType, String refPath, String refToId, String userId) throws AbstractQingIntegratedException, SQLException {
        List<ExtRptRefPO> extRptRefPOS = null;
        if (StringUtils.isEmpty(userId)) {
            extRptRefPOS = getExtRptRefDao().loadRefListByRefToId(refToId);
        } else {
            extRptRefPOS = getExtRptRefDao().loadRefListByRefToId(refToId, userId);
        }
        // An empty result changes nothing; each record is written by its own update call.
        for (ExtRptRefPO extRptRefPO : extRptRefPOS) {
            // The old id becomes a single space, not null, and refPath takes its place.
            extRptRefPO.setRefToID(" ");
            extRptRefPO.setRefToFullPath(refPath);
            getExtRptRefDao().updateRefIdAndFullPath(extRptRefPO);
        }
    }

    @Override
    public void updateRefPathToId(RefTypeEnum refType, String refPath, String refId, String userId) throws AbstractQingIntegratedException, SQLException {
        List<ExtRptRefPO> extRptRefPOS = null;
        if (StringUtils.isEmpty(userId)) {
            extRptRefPOS = getExtRptRefDao().loadRefListByFullPath(refPath);
        } else {
            extRptRefPOS = getExtRptRefDao().loadRefListByFullPath(refPath, userId);
        }
        for (ExtRptRefPO extRptRefPO : extRptRefPOS) {
            extRptRefPO.setRefToID(refId);
            // Mirror of the other direction: refId is stored and the path is blanked to a single
            // space.
            extRptRefPO.setRefToFullPath(" ");
            getExtRptRefDao().updateRefIdAndFullPath(extRptRefPO);
        }
    }
}
