/*
 * Holds the settings for token-based access to a Cosmic server, with two modes. In Local mode the
 * server address, account id and tenant id are not persisted; in Other mode, or when no mode is
 * set, they are. createRequestHeads hands this model and the header map to TokenUtil for the
 * access token. isErrorParam encodes which fields each mode needs, and innerToXml and fromXml
 * persist them with the app secret AES-encrypted.
 */
package com.dornemex.bos.qing.data.model.designtime.source.authmodel;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.domain.source.db.util.AESUtil;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.data.exception.api.OpenAPIAuthException;
import com.dornemex.bos.qing.data.util.TokenUtil;
import com.dornemex.bos.qing.util.JsonUtil.AbstractJsonDecoder.Json;
import com.dornemex.bos.qing.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.BooleanUtils;

public class CosmicAuthModel extends AbstractAuthModel {

	protected AbstractAuthModel.OpenAPIAuthType getType() {
		return AbstractAuthModel.OpenAPIAuthType.COSMIC;
	}

	/**
	 * Names are persisted as they stand, so parsing is case-sensitive: "Mobile" parses, but
	 * "mobile" throws ModelParseException.
	 */
	public enum UserType {
		Mobile, Email, UserName;

		public String toPersistance() {
			return this.name();
		}

		public static UserType fromPersistance(String name) throws ModelParseException {
			try {
				return valueOf(name);
			} catch (Exception e) {
				throw new ModelParseException("Unknown UserType: " + name);
			}
		}
	}

	/**
	 * Local leaves accountId, tenantId and cosmicServerAddress out of the XML; Other or null keeps
	 * them.
	 */
	public enum CosmicType

	{
		Local, 
		Other;

		public String toPersistance() {
			return this.name();
		}

		public static CosmicType fromPersistance(String name) throws ModelParseException {
			try {
				return valueOf(name);
			} catch (Exception e) {
				throw new ModelParseException("Unknown CosmicType: " + name);
			}
		}
	}
	
	
	private String appId;

	private String appSecret;

	private UserType userType;

	private String userTypeValue;

	private String proxyUser;

	private CosmicType cosmicType;

	private String accountId;
	
	private String tenantId;

	private String cosmicServerAddress;

	/**
	 * Boxed, so it can be null. Null counts as false in validation and in XML, and becomes FALSE
	 * after fromXml.
	 */
	private Boolean tokenEnhanced;

	public String getAppId() {
		return appId;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public UserType getUserType() {
		return userType;
	}

	public String getUserTypeValue() {
		return userTypeValue;
	}

	public String getProxyUser() {
		return proxyUser;
	}

	public CosmicType getCosmicType() {
		return cosmicType;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public String getCosmicServerAddress() {
		return cosmicServerAddress;
	}

	public Boolean isTokenEnhanced() {
		return tokenEnhanced;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map<String, String> createRequestHeads(String url) throws OpenAPIAuthException {
		Map<String, String> map = new HashMap<String, String>(2);
		try {
			// The same map is handed to TokenUtil and then returned with accessToken added.
			String accessToken = TokenUtil.getAccessToken(this, map);
			map.put("accessToken", accessToken);
		} catch (OpenAPIAuthException e) {
			// Rethrown unchanged so its type and message survive; any other failure is wrapped
			// with its message only.
			throw e;
		} catch (Exception e) {
			throw new OpenAPIAuthException(e.getMessage());
		}
		return map;
	}

	protected IXmlElement innerToXml() {
		IXmlElement authModelElement = XmlUtil.createNode("AuthModel");
		authModelElement.setAttribute("appId", appId);
		authModelElement.setAttribute("appSecret", AESUtil.aesByString(appSecret, Cipher.ENCRYPT_MODE));
		// userType is only written when it is set.
		if (userType != null) {
			authModelElement.setAttribute("userType", userType.toPersistance());
		}
		authModelElement.setAttribute("userTypeValue", userTypeValue);
		authModelElement.setAttribute("proxyUser", proxyUser);
		if (cosmicType != null) {
			authModelElement.setAttribute("cosmicType", cosmicType.toPersistance());
		}
		// Example: with cosmicType Local these three attributes are skipped, while null or Other
		// writes them even when they are blank.
		if ((cosmicType == null || CosmicType.Other == cosmicType)) {
			authModelElement.setAttribute("accountId", accountId);
			authModelElement.setAttribute("tenantId", tenantId);
			authModelElement.setAttribute("cosmicServerAddress", cosmicServerAddress);
		}
		// Null and FALSE both persist as "false".
		authModelElement.setAttribute("tokenEnhanced", String.valueOf(Boolean.TRUE.equals(tokenEnhanced)));
		return authModelElement;
	}

	public void fromXml(IXmlElement element) throws ModelParseException {
		this.setAuthType(OpenAPIAuthType.COSMIC);
		appId = element.getAttribute("appId");
		appSecret = AESUtil.aesByString(element.getAttribute("appSecret"), Cipher.DECRYPT_MODE);
		// A null attribute leaves userType unset instead of being parsed.
		if (element.getAttribute("userType") != null) {
			userType = UserType.fromPersistance(element.getAttribute("userType"));
		}
		userTypeValue = element.getAttribute("userTypeValue");
		proxyUser = element.getAttribute("proxyUser");
		if (element.getAttribute("cosmicType") != null) {
			cosmicType = CosmicType.fromPersistance(element.getAttribute("cosmicType"));
		}
		// Read regardless of mode, so for Local these take whatever the element holds.
		accountId = element.getAttribute("accountId");
		tenantId = element.getAttribute("tenantId");
		cosmicServerAddress = element.getAttribute("cosmicServerAddress");
		// Boolean.parseBoolean gives false for null or for any text other than "true" in any
		// letter case.
		tokenEnhanced = Boolean.parseBoolean(element.getAttribute("tokenEnhanced"));
	}

	@Override
	public AbstractAuthModel instanceFromJson(Json json, AuthModelJsonDecoder jsonDecoder) {
		if (AbstractAuthModel.OpenAPIAuthType.COSMIC.toPersistance().equals(json.getAttrValue("authType"))) {
			return jsonDecoder.fromJson2(json, CosmicAuthModel.class);
		}
		return null;
	}

	@Override
	public boolean isErrorParam() {
		// App id and secret are required in every mode.
		if(StringUtils.isBlank(appId) || StringUtils.isBlank(appSecret)){
			return true;
		}
		// Other or unset mode also needs a server address and an account id; tenantId is not
		// checked.
		if ((cosmicType == null || CosmicType.Other == cosmicType) && (StringUtils.isBlank(cosmicServerAddress) || StringUtils.isBlank(accountId))) {
			return true;
		}
		// Enhanced-token mode needs a proxy user.
		if (BooleanUtils.isTrue(tokenEnhanced) && StringUtils.isBlank(proxyUser)) {
			return true;
		}
		// Otherwise, including when tokenEnhanced is null, a user type and its value are required.
		// For example, userType Mobile with a blank userTypeValue is invalid.
		if (BooleanUtils.isNotTrue(tokenEnhanced) && (userType == null || StringUtils.isBlank(userType.toPersistance()) || StringUtils.isBlank(userTypeValue))) {
			return true;
		}
		return false;
	}

	@Override
	public String getAuthModelHashCode() {
		// Only app id, app secret and user type value feed this hash; changing any other field
		// leaves it the same.
		return DigestUtils.md5Hex(appId+appSecret+userTypeValue);
	}
}
