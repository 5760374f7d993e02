package com.dornemex.bos.qing.macro.service;

import com.dornemex.bos.qing.util.IntegratedHelper;

import java.util.Map;

/**
 * The macro service the start creates; macro management is allowed to whom the platform grants it
 * for the request's app.
 */
public class MacroService extends AbstractMacroService {

    @Override
    protected boolean checkMacroPermImpl(Map<String, String> params) {
        return IntegratedHelper.checkMacroPermission(qingContext, params.get("appId"));
    }
}
