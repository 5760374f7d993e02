/*
 * Obtains a client-credentials token from authURL and sends it as the Authorization header. The
 * token is cached in the global session for one hour, keyed by client id, secret, URL and scope.
 * The secret is kept Base64-encoded in memory and AES-encrypted in XML, and is decoded only for
 * the token request body. Scope is optional throughout: it is written to XML, added to the key and
 * sent only when non-null.
 */
package com.dornemex.bos.qing.data.model.designtime.source.authmodel;

import com.google.gson.JsonObject;
import com.dornemex.bos.qing.common.session.IGlobalQingSession;
import com.dornemex.bos.qing.common.session.QingSessionUtil;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.domain.source.db.util.AESUtil;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.data.exception.api.OpenAPIAuthException;
import com.dornemex.bos.qing.util.HttpUtil;
import com.dornemex.bos.qing.util.JsonUtil;
import com.dornemex.bos.qing.util.JsonUtil.AbstractJsonDecoder.Json;
import com.dornemex.bos.qing.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

public class BearerAuthModel extends AbstractAuthModel {
    @Override
    protected AbstractAuthModel.OpenAPIAuthType getType() {
        return AbstractAuthModel.OpenAPIAuthType.BEARER;
    }
    
    /**
     * Sent as grant_type in every token request.
     */
    private static final String GRANT_TYPE = "client_credentials";
    private String clientId;
    private String clientSecret;
    /**
     * Optional; when null it is left out of the cache key, the request and the XML.
     */
    private String scope;
    private String authURL;

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, String> createRequestHeads(String url) throws OpenAPIAuthException {
        try {
            Map<String, String> map = new HashMap<String, String>(1);

            IGlobalQingSession session = QingSessionUtil.getGlobalQingSessionImpl();
            StringBuilder tokenCacheKeyBuilder = new StringBuilder("BEARER_");
            // Example: clientId "c1", clientSecret "czE=", authURL "u" and scope "read" give the
            // key "BEARER_c1_czE=_u_read". Changing any one of them misses the cache and requests
            // a new token.
            tokenCacheKeyBuilder.append(clientId).append("_")
                                .append(clientSecret).append("_")
                                .append(authURL);
            
            if(scope != null){
                tokenCacheKeyBuilder.append("_").append(scope);
            }
            
            String tokenCacheKey = tokenCacheKeyBuilder.toString();
            String token = session.get(tokenCacheKey);
            // The token endpoint is called only on a cache miss; the new token is stored below
            // with a one-hour lifetime.
            if (token == null) {
                Map<String, String> param = new HashMap<String, String>(4);
                param.put("client_id", clientId);
                // The endpoint receives the plain secret, decoded from its stored Base64 form.
                param.put("client_secret", new String(Base64.decodeBase64(clientSecret), "UTF-8"));
                if(scope != null){
                    param.put("scope", scope);
                }
                param.put("grant_type", GRANT_TYPE);
                // Posts the parameters as a JSON body, passing null for the extra-headers
                // argument.
                String result = HttpUtil.post(authURL, null, JsonUtil.encodeToString(param));
                JsonObject jsObj = (JsonObject) JsonUtil.decodeFromString(result, JsonObject.class);
                // The response must contain result.token. If the object or the field is missing,
                // this throws, and the catch below rewraps it as OpenAPIAuthException.
                JsonObject subObject = jsObj.getAsJsonObject("result");
                token = subObject.get("token").getAsString();

                session.set(tokenCacheKey, token, 1, TimeUnit.HOURS);
            }
            
            // The token is sent exactly as received; no "Bearer " prefix is added here.
            map.put("Authorization", token);
            return map;
        } catch (Exception e) {
            throw new OpenAPIAuthException(e.getMessage());
        }
    }

    protected IXmlElement innerToXml() {
        IXmlElement authModelElement = XmlUtil.createNode("AuthModel");
        authModelElement.setAttribute("clientId", clientId);
        authModelElement.setAttribute("clientSecret", AESUtil.aesByString(clientSecret, Cipher.ENCRYPT_MODE));
        if (scope != null) {
            authModelElement.setAttribute("scope", scope);
        }
        authModelElement.setAttribute("authURL", authURL);
        return authModelElement;
    }

    public void fromXml(IXmlElement element) throws ModelParseException {
        clientId = element.getAttribute("clientId");
        clientSecret = AESUtil.aesByString(element.getAttribute("clientSecret"), Cipher.DECRYPT_MODE);
        scope = element.getAttribute("scope");
        authURL = element.getAttribute("authURL");
        this.setAuthType(OpenAPIAuthType.BEARER);
    }

    @Override
    public AbstractAuthModel instanceFromJson(Json json, AuthModelJsonDecoder jsonDecoder) {
        if(AbstractAuthModel.OpenAPIAuthType.BEARER.toPersistance().equals(json.getAttrValue("authType"))){
            return jsonDecoder.fromJson2(json, BearerAuthModel.class);
        }
        return null;
    }

	@Override
	public boolean isErrorParam() {
		// Scope is optional, so only client id, secret and URL are required.
		return StringUtils.isBlank(clientId) || StringUtils.isBlank(clientSecret) || StringUtils.isBlank(authURL) ;
	}

	@Override
	public String getAuthModelHashCode() {
		// Scope does not feed this hash, while it does change the token cache key.
		return DigestUtils.md5Hex(clientId+clientSecret+authURL);
	}
}
