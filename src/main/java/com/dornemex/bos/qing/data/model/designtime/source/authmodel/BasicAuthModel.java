/*
 * Holds a user name and password for HTTP Basic authentication and turns them into an
 * Authorization header. The password is kept Base64-encoded in memory and AES-encrypted on top of
 * that in XML. It is decoded only when the header is built.
 */
package com.dornemex.bos.qing.data.model.designtime.source.authmodel;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.domain.source.db.util.AESUtil;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.data.exception.api.OpenAPIAuthException;
import com.dornemex.bos.qing.util.JsonUtil.AbstractJsonDecoder.Json;
import com.dornemex.bos.qing.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

public class BasicAuthModel extends AbstractAuthModel {

    protected AbstractAuthModel.OpenAPIAuthType getType() {
        return AbstractAuthModel.OpenAPIAuthType.BASIC;
    }

    private String userName;
    /**
     * Base64 text of the real password, not the password itself.
     */
    private String psw;
    
    public Map<String, String> createRequestHeads(String url) throws OpenAPIAuthException {
        try {
            Map<String, String> map = new HashMap<String, String>(1);
            String deCodePsw = new String(Base64.decodeBase64(psw), "UTF-8");
            // Example: userName "ann" and psw "cHc=" decode to "pw", giving "ann:pw" and the
            // header value "Basic YW5uOnB3".
            String authorizationBefore = userName + ":" + deCodePsw;
            
            String authorization = "Basic " + new String(Base64.encodeBase64(authorizationBefore.getBytes("UTF-8")), "UTF-8");
            map.put("Authorization", authorization);
            return map;
        } catch (Exception e) {
            // Any failure, such as a bad charset or a null field, surfaces as OpenAPIAuthException
            // carrying only the original message.
            throw new OpenAPIAuthException(e.getMessage());
        }
    }
    
    protected IXmlElement innerToXml() {
        IXmlElement authModelElement = XmlUtil.createNode("AuthModel");
        authModelElement.setAttribute("userName", userName);
        // The attribute holds the AES encryption of the Base64 string; fromXml reverses it with
        // DECRYPT_MODE.
        authModelElement.setAttribute("password", AESUtil.aesByString(psw, Cipher.ENCRYPT_MODE));
        return authModelElement;
    }

    public void fromXml(IXmlElement element) throws ModelParseException {
        userName = element.getAttribute("userName");
        psw = AESUtil.aesByString(element.getAttribute("password"), Cipher.DECRYPT_MODE);
        this.setAuthType(OpenAPIAuthType.BASIC);
    }

    @Override
    public AbstractAuthModel instanceFromJson(Json json, AuthModelJsonDecoder jsonDecoder) {
        if(AbstractAuthModel.OpenAPIAuthType.BASIC.toPersistance().equals(json.getAttrValue("authType"))){
            return jsonDecoder.fromJson2(json, BasicAuthModel.class);
        }
        return null;
    }

	@Override
	public boolean isErrorParam() {
		// A blank user name or a blank stored password makes the settings invalid.
		return StringUtils.isBlank(userName) || StringUtils.isBlank(psw);
	}

	@Override
	public String getAuthModelHashCode() {
		// Java concatenation turns a null field into the text "null", so a missing value still
		// hashes.
		return DigestUtils.md5Hex(userName+psw);
	}
}
