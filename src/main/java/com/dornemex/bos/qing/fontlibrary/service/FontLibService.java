package com.dornemex.bos.qing.fontlibrary.service;

import com.dornemex.bos.qing.util.IntegratedHelper;

/**
 * The font library service the start creates. The start serves from the root, so the generated CSS
 * points at /qing/loadFontFile.do.
 */
public class FontLibService extends AbstractFontLibService {

    @Override
    public String getPrefixPath() {
        return "";
    }

    @Override
    protected boolean checkFontLibManagePermissionImpl(String appId) {
        return IntegratedHelper.checkFontLibPermission(qingContext, appId);
    }
}
