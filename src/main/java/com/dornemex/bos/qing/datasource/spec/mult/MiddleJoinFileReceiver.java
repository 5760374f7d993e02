/*
 * Handles notice of a join result written as a qs file. It resolves the file through FileFactory
 * using the temp-file type of the given subfolder, wraps it in a QSDataSourceVisitor, and caches
 * it in the shared MultiDataSourceWrap under the fixed entity names. After each receive, the
 * reference held under refId is freed.
 */
package com.dornemex.bos.qing.datasource.spec.mult;

import com.dornemex.bos.qing.datasource.exception.AbstractDataSourceException;
import com.dornemex.bos.qing.datasource.model.MultiDataSourceWrap;
import com.dornemex.bos.qing.datasource.spec.qs.QSDataSourceVisitor;
import com.dornemex.bos.qing.dpp.common.interfaces.ISinkedQsFileReceiver;
import com.dornemex.bos.qing.dpp.rpc.ServiceRefCenter;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileVisitor;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.util.LogUtil;

import java.util.Set;

/**
 * join中间结果qs文件接收组件
 *
 */
public class MiddleJoinFileReceiver implements ISinkedQsFileReceiver {

    private Set<String> entityNames;

    private MultiDataSourceWrap multiDataSourceWrap ;

    private String refId;

    public MiddleJoinFileReceiver(String refId,
                                  Set<String> entityNames,
                                  MultiDataSourceWrap multiDataSourceWrap) {
        this.entityNames = entityNames;
        this.multiDataSourceWrap = multiDataSourceWrap;
        this.refId = refId;
    }

    public void receive(String qsFileName, String subFolderName) {
        QingTempFileType tempFileType = QingTempFileType.getInstanceBySubFolder(subFolderName);
        // The visitor is cast to IQingFile below, so FileFactory must return an object
        // implementing both types, or receive throws ClassCastException.
        IQingFileVisitor visitor = FileFactory.newFileVisitor(tempFileType, qsFileName);
        try {
            multiDataSourceWrap.put(entityNames, new QSDataSourceVisitor(visitor), (IQingFile) visitor);
        } catch (AbstractDataSourceException e) {
            // A failed put is only logged; the reference is still freed afterwards.
            LogUtil.error("cache middle qing join qs file failed", e);
        }
        ServiceRefCenter.getInstance().freeRef(refId);
    }

    public String getRefId() {
        return refId;
    }
}
