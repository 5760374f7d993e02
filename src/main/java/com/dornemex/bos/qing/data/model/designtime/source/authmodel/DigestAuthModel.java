/*
 * Holds a user name and password for HTTP Digest authentication. DigestUtil computes the header on
 * each call from the credentials and the target url; this is the only model in these files whose
 * header depends on url. As with Basic, the password is Base64 in memory and AES-encrypted in XML.
 */
package com.dornemex.bos.qing.data.model.designtime.source.authmodel;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.domain.source.db.util.AESUtil;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.data.exception.api.OpenAPIAuthException;
import com.dornemex.bos.qing.data.util.DigestUtil;
import com.dornemex.bos.qing.util.JsonUtil.AbstractJsonDecoder.Json;
import com.dornemex.bos.qing.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

public class DigestAuthModel extends AbstractAuthModel {

    @Override
    protected AbstractAuthModel.OpenAPIAuthType getType() {
        return AbstractAuthModel.OpenAPIAuthType.DIGEST;
    }

    private String userName;
    /**
     * Base64 text of the real password.
     */
    private String psw;

    /**
     * Public no-argument constructor used by newInstance in instanceFromXml and in the JSON
     * decoder.
     */
    public DigestAuthModel() {
        
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, String> createRequestHeads(String url) throws OpenAPIAuthException {
        Map<String, String> map = new HashMap<String, String>(1);
        try {
            // Decoded into a local variable, so no field ever holds the plain password.
            String deCodePsw = new String(Base64.decodeBase64(psw), "UTF-8");
            // The result depends on url, so the header is rebuilt for each request rather than
            // cached.
            String authorization = DigestUtil.getRequestHeads(userName, deCodePsw, url);
            map.put("Authorization", authorization);
        } catch (Exception e) {
            // Failures from decoding or from DigestUtil become OpenAPIAuthException carrying only
            // the original message.
            throw new OpenAPIAuthException(e.getMessage());
        }
        return map;
    }

    protected IXmlElement innerToXml() {
        IXmlElement authModelElement = XmlUtil.createNode("AuthModel");
        authModelElement.setAttribute("userName", userName);
        authModelElement.setAttribute("password", AESUtil.aesByString(psw, Cipher.ENCRYPT_MODE));
        return authModelElement;
    }

    public void fromXml(IXmlElement element) throws ModelParseException {
        userName = element.getAttribute("userName");
        // Reverses the encryption done in innerToXml and restores the Base64 form.
        psw = AESUtil.aesByString(element.getAttribute("password"), Cipher.DECRYPT_MODE);
        this.setAuthType(OpenAPIAuthType.DIGEST);
    }

    @Override
    public AbstractAuthModel instanceFromJson(Json json, AuthModelJsonDecoder jsonDecoder) {
        if(AbstractAuthModel.OpenAPIAuthType.DIGEST.toPersistance().equals(json.getAttrValue("authType"))){
            return jsonDecoder.fromJson2(json, DigestAuthModel.class);
        }
        return null;
    }

	@Override
	public boolean isErrorParam() {
		// Same rule as Basic: both the user name and the stored password must be non-blank.
		return StringUtils.isBlank(userName) || StringUtils.isBlank(psw);
	}

	@Override
	public String getAuthModelHashCode() {
		// Null fields hash as the text "null", so this never fails on missing values.
		return DigestUtils.md5Hex(userName+psw);
	}


}
