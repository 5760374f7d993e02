package com.dornemex.bos.qing.fontlibrary.service;

import com.dornemex.bos.qing.common.framework.server.QingServer;
import com.dornemex.bos.qing.util.IntegratedHelper;

/**
 * The font library service the start creates; the generated CSS points at the start's own base path.
 */
public class FontLibService extends AbstractFontLibService {

    @Override
    public String getPrefixPath() {
        return QingServer.getBasePath();
    }

    @Override
    protected boolean checkFontLibManagePermissionImpl(String appId) {
        return IntegratedHelper.checkFontLibPermission(qingContext, appId);
    }
}
