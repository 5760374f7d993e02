/*
 * Obtains Cosmic OpenAPI access tokens over HTTP and caches them in the global Qing session for
 * one hour. getAccessToken resolves the server address, account and tenant, writes the address
 * into the caller's header map, and builds a cache key. On a cache miss it uses either the
 * two-step flow (createAppToken, then a login post) or a single enhanced OAuth2-style request.
 * Each create method posts a JSON body and reads the token string from the response's "data"
 * object.
 */
package com.dornemex.bos.qing.data.util;

import com.google.gson.JsonObject;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.exception.IntegratedRuntimeException;
import com.dornemex.bos.qing.common.session.IGlobalQingSession;
import com.dornemex.bos.qing.common.session.QingSessionUtil;
import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.common.strategy.environment.IEnvironmentStrategy;
import com.dornemex.bos.qing.data.exception.api.OpenAPIAuthException;
import com.dornemex.bos.qing.data.model.designtime.source.authmodel.CosmicAuthModel;
import com.dornemex.bos.qing.util.DateUtils;
import com.dornemex.bos.qing.util.HttpUtil;
import com.dornemex.bos.qing.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.binary.Base64;

public class TokenUtil {

    //路径由API网关提供的URL+这里的路径拼接成完整路径
    private static final String GET_APP_TOKEN = "/api/getAppToken.do";//获取App_Token
    private static final String GET_ACCESS_TOKEN = "/api/login.do";//获取Access_Token
    private static final String GET_ENHANCED_ACCESS_TOKEN = "/kapi/oauth2/getToken";//获取增强型Access_Token
    /**
     * Sent as the language field in the app-token and enhanced-token requests only.
     */
    private static final String LANGUAGE = "zh_CN";
    
    /**
     * 获取AccessToken,如果已缓存，直接获取，否则执行具体获取流程，并缓存
     * @param cosmicAuthModel 认证模型
     * @param headsMap 请求头，会写入服务器地址
     * @return accessToken
     * @throws IntegratedRuntimeException
     * @throws OpenAPIAuthException
     */
    public static String getAccessToken(CosmicAuthModel cosmicAuthModel, Map headsMap) throws IntegratedRuntimeException, OpenAPIAuthException {
        
        QingContext qingContext = QingContext.getCurrent();
        String cosmicServerAddress = cosmicAuthModel.getCosmicServerAddress();
        String accountId = cosmicAuthModel.getAccountId();
        String tenantId = cosmicAuthModel.getTenantId();
        // For Local type, the model's address, account and tenant are ignored and come from the
        // environment strategy and the current QingContext. If no strategy is registered or it is
        // not a Cosmic environment, OpenAPIAuthException 2061304 is thrown.
        if (CosmicAuthModel.CosmicType.Local == cosmicAuthModel.getCosmicType()) {
            IEnvironmentStrategy strategy = (IEnvironmentStrategy) CustomStrategyRegistrar
                .getStrategy(IEnvironmentStrategy.class);
            if(strategy == null || !strategy.isCosmicEnv()) {
                throw new OpenAPIAuthException(2061304);
            }
            cosmicServerAddress = strategy.getDomainContextUrl();
            accountId = qingContext.getAccountId();
            tenantId = qingContext.getTenantId();
        }
        // Written before the cache lookup, so the caller receives the resolved address even when
        // the token comes from the cache.
        headsMap.put("serverAddress", cosmicServerAddress);
        
        String userType = cosmicAuthModel.getUserType() == null ? null : cosmicAuthModel.getUserType().toPersistance();
        String userTypeValue = cosmicAuthModel.getUserTypeValue();
        // The key includes every input that changes the token, so models differing in any one of
        // them never share a cached token. Nulls are appended as the text "null", and appId and
        // appSecret are joined with no separator. With appId "a", secret "b", no userType, value
        // "u", proxy "p", account "1", tenant "t", address "h" and enhanced false, the key is
        // "COSMIC_ab_null_u_p_1_t_h_false".
        StringBuilder sb = new StringBuilder("COSMIC_");
        sb.append(cosmicAuthModel.getAppId())
            .append(cosmicAuthModel.getAppSecret()).append("_")
            .append(userType).append("_").append(userTypeValue).append("_")
            .append(cosmicAuthModel.getProxyUser()).append("_")
            .append(accountId).append("_").append(tenantId).append("_")
            .append(cosmicServerAddress).append("_").append(cosmicAuthModel.isTokenEnhanced());
        String cacheKey = sb.toString();

        IGlobalQingSession globalQingSession = QingSessionUtil.getGlobalQingSessionImpl();
        String accessToken = globalQingSession.get(cacheKey);
        if (accessToken == null) {
            // Boolean.TRUE.equals treats a null flag as not enhanced, so the standard two-step
            // flow is used.
            if(Boolean.TRUE.equals(cosmicAuthModel.isTokenEnhanced())){
                accessToken = createEnhancedAccessToken(cosmicServerAddress, cosmicAuthModel.getProxyUser(), accountId,
                        cosmicAuthModel.getAppId(), cosmicAuthModel.getAppSecret());
            }else{
                accessToken = createAccessToken(cosmicServerAddress, userType, userTypeValue, accountId, tenantId, 
                        cosmicAuthModel.getAppId(), cosmicAuthModel.getAppSecret());
            }
            // The cached token expires after one hour, after which the next call requests a new
            // one.
            globalQingSession.set(cacheKey, accessToken, 1, TimeUnit.HOURS);
        }
        return accessToken;
    }
    
    /**
     * Makes two posts: first for an app token, then a login post that exchanges the app token for
     * the user's access token; the result is read from data.access_token.
     */
    public static String createAccessToken(String cosmicServerAddress, String userType, String userTypeValue, String accountId,
            String tenantId, String appId, String appSecret){
        
        //获取AppToken
        String token = createAppToken(cosmicServerAddress, accountId, tenantId, appId, appSecret);
        
        Map<String, String> requestBody = new HashMap<String, String>(5);
        // Keys are sent exactly as written here, with mixed casing ("accountId" but "tenantid").
        requestBody.put("accountId", accountId);
        requestBody.put("tenantid", tenantId);
        requestBody.put("apptoken", token);
        requestBody.put("usertype", userType);
        requestBody.put("user", userTypeValue);
        
        String accessTokenResult = HttpUtil.post(cosmicServerAddress + GET_ACCESS_TOKEN, null, JsonUtil.encodeToString(requestBody));
        
        JsonObject jsonObject = (JsonObject) JsonUtil.decodeFromString(accessTokenResult, JsonObject.class);
        JsonObject resultObject = jsonObject.getAsJsonObject("data");
        String accessToken = resultObject.get("access_token").getAsString();
        return accessToken;
    }
    
    public static String createAppToken(String cosmicServerAddress, String accountId,
            String tenantId, String appId, String appSecret){
        Map<String, String> requestBody = new HashMap<String, String>(5);
        requestBody.put("appId", appId);
        // The stored appSecret is Base64; it is decoded and turned into a String with the platform
        // default charset before sending.
        requestBody.put("appSecret", new String(Base64.decodeBase64(appSecret)));
        requestBody.put("tenantid", tenantId);
        requestBody.put("accountId", accountId);
        requestBody.put("language", LANGUAGE);
        
        String appTokenResult = HttpUtil.post(cosmicServerAddress + GET_APP_TOKEN, null, JsonUtil.encodeToString(requestBody));
        
        JsonObject jsonObject = (JsonObject) JsonUtil.decodeFromString(appTokenResult, JsonObject.class);
        JsonObject resultObject = jsonObject.getAsJsonObject("data");
        // The app token is read from data.app_token in the response.
        String appToken = resultObject.get("app_token").getAsString();
        return appToken;
    }
    
    /**
     * Uses a single post without an app token. The caller passes the proxy user as username, and
     * user type and tenant are not sent.
     */
    public static String createEnhancedAccessToken(String cosmicServerAddress, String userName, String accountId,
            String appId, String appSecret){
        Map<String, String> requestBody = new HashMap<String, String>();
        requestBody.put("client_id", appId);
        requestBody.put("client_secret", new String(Base64.decodeBase64(appSecret)));
        requestBody.put("username", userName);
        requestBody.put("accountId", accountId);
        // Each request carries a fresh random nonce and the current time formatted as yyyy-MM-dd
        // HH:mm:ss.
        requestBody.put("nonce", UUID.randomUUID().toString());
        requestBody.put("timestamp", DateUtils.currentFormatDate("yyyy-MM-dd HH:mm:ss"));
        requestBody.put("language", LANGUAGE);
        
        String accessTokenResult = HttpUtil.post(cosmicServerAddress + GET_ENHANCED_ACCESS_TOKEN, null, JsonUtil.encodeToString(requestBody));
        JsonObject jsonObject = (JsonObject) JsonUtil.decodeFromString(accessTokenResult, JsonObject.class);
        JsonObject resultObject = jsonObject.getAsJsonObject("data");
        return resultObject.get("access_token").getAsString();
    }
}
