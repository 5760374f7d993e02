/*
 * Tracks in the session whether a user is presetting, under a key scoped by tenant, account and
 * user when a QingContext is current. publishPresettingMsg sets the flag and notifies the current
 * client only when the flag is not already set. removePresetTag clears the flag, so the next
 * publish notifies again.
 */
package com.dornemex.bos.qing.util;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.framework.server.msgpublish.ServerChannelMessagePublisher;
import com.dornemex.bos.qing.common.session.QingSessionUtil;

/**
 * <p>
 * 预置相关util，缓存预置标志
 * </p>
 */
public class PresetUtil {
    
    private static final String PRESETSUBJECT = "PresetSubject";
    
    private static final String PRESETTING_TAG = "true";
    
    /**
     * <p>将预置状态缓存到服务器</p>
     */
    public static void publishPresettingMsg(String userId){
        String cacheKey = getPresetCacheKey(userId);
        if(!PRESETTING_TAG.equals(QingSessionUtil.get(cacheKey))){
            QingSessionUtil.set(cacheKey, PRESETTING_TAG);
            ServerChannelMessagePublisher.publishToCurrentClient(PRESETSUBJECT, PRESETTING_TAG);
        }
    }
    
    /**
     * <p>完成预置，移除服务器缓存</p>
     */
    public static void removePresetTag(String userId){
        String cacheKey = getPresetCacheKey(userId);
        QingSessionUtil.remove(cacheKey);
    }
    
    private static String getPresetCacheKey(String userId) {
        QingContext qContext = QingContext.getCurrent();
        if (qContext != null) {
            String tenantId = qContext.getTenantId();
            String accountId = qContext.getAccountId();
            // Parts are joined without separators, e.g. tenant 't1', account 'a' and user 'u' give
            // 'PresetSubjectt1au'.
            return PRESETSUBJECT + tenantId + accountId + userId;
        } else {
            return PRESETSUBJECT + userId;
        }
    }
    
}
