/*
 * Defines what every OpenAPI authentication model must offer and picks a concrete model in one of
 * two ways: from the authType attribute of persisted XML, or by trying each registered class
 * against a JSON object. The static map links each OpenAPIAuthType to its class and is shared by
 * instanceFromXml and the JSON decoder. toXml stamps the type onto whatever XML a subclass builds,
 * and instanceFromXml reads that same attribute back.
 */
package com.dornemex.bos.qing.data.model.designtime.source.authmodel;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.data.exception.api.OpenAPIAuthException;
import com.dornemex.bos.qing.util.JsonUtil.AbstractJsonDecoder;
import com.dornemex.bos.qing.util.JsonUtil.AbstractJsonDecoder.Json;
import com.dornemex.bos.qing.util.LogUtil;

import java.util.EnumMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public abstract class AbstractAuthModel {
	/**
	 * Fixed per subclass and read by toXml; it differs from the authType field, which only fromXml
	 * sets.
	 */
	protected abstract OpenAPIAuthType getType();
	
	private OpenAPIAuthType authType;
	public void setAuthType(OpenAPIAuthType authType) {
		this.authType = authType;
	}
	public OpenAPIAuthType getAuthType() {
		return authType;
	}

	/**
	 * Every enum constant has an entry, so map.get never returns null for a parsed type. Each
	 * class is built with newInstance and therefore needs an accessible no-argument constructor.
	 */
	private static EnumMap<OpenAPIAuthType, Class<? extends AbstractAuthModel>> map = new EnumMap<OpenAPIAuthType, Class<? extends AbstractAuthModel>>(OpenAPIAuthType.class);
	static {
		map.put(OpenAPIAuthType.BASIC, BasicAuthModel.class);
		map.put(OpenAPIAuthType.BEARER, BearerAuthModel.class);
		map.put(OpenAPIAuthType.DIGEST, DigestAuthModel.class);
		map.put(OpenAPIAuthType.COSMIC, CosmicAuthModel.class);
	}
	
	public abstract Map<String, String> createRequestHeads(String url) throws OpenAPIAuthException;
	protected abstract IXmlElement innerToXml();
	public abstract void fromXml(IXmlElement element) throws ModelParseException;
	public abstract AbstractAuthModel instanceFromJson(Json json, AuthModelJsonDecoder jsonDecoder);
	
	public abstract boolean isErrorParam();
	public final IXmlElement toXml() {
		IXmlElement element = this.innerToXml();
		// Added after innerToXml, so no subclass writes authType itself.
		element.setAttribute("authType", this.getType().toPersistance());
		return element;
	}
	
	public enum OpenAPIAuthType{
		BASIC, BEARER, DIGEST,COSMIC;
		
		public String toPersistance(){
			return this.name();
		}
		
		public static OpenAPIAuthType fromPersistance(String name) throws ModelParseException{
			try {
				// valueOf is case-sensitive and also throws on null, so both "basic" and a missing
				// attribute become a ModelParseException.
				return valueOf(name);
			} catch (Exception ex) {
				throw new ModelParseException("Unknown OpenAPIAuthType: "+ name);
			}
		}
	}
	
	/**
	 * 从XML反序列化
	 */
	public static AbstractAuthModel instanceFromXml(IXmlElement element) throws ModelParseException {
		String authTypeStr = element.getAttribute("authType");
		OpenAPIAuthType authType = OpenAPIAuthType.fromPersistance(authTypeStr);
		try {
			// Returns a fresh instance with no fields read from the element; fromXml is what fills
			// them.
			AbstractAuthModel model = map.get(authType).newInstance();
			return model ;
		} catch (Exception e) {
			throw new ModelParseException("Unknown OpenAPIAuthType:" + authTypeStr, e);
		}
	}
	
	public static class AuthModelJsonDecoder extends AbstractJsonDecoder<AbstractAuthModel> {


		@Override
		protected final AbstractAuthModel decode(Json json) {
			// EnumMap iterates in declaration order, so candidates are tried as BASIC, BEARER,
			// DIGEST, COSMIC.
			Set<Entry<OpenAPIAuthType, Class<? extends AbstractAuthModel>>> entrySet = map.entrySet();
			for(Entry<OpenAPIAuthType, Class<? extends AbstractAuthModel>> entry : entrySet){
				try {
					AbstractAuthModel instance = entry.getValue().newInstance();
					// Each subclass returns null unless the JSON authType names its own type, so
					// the first match wins and null comes back if none match. A candidate that
					// throws is logged and the loop moves on.
					AbstractAuthModel authModel = instance.instanceFromJson(json,this);
					if(authModel!=null){
						return authModel;
					}
				} catch (Exception e) {
					LogUtil.error("Unknown OpenAPIAuthType:" + entry.getKey(), e);
				} 
			}
			return null;
		}

		@SuppressWarnings("unchecked")
		public <U extends AbstractAuthModel> AbstractAuthModel fromJson2(Json json,Class<U> clz){
			// Passes the concrete class to the inherited fromJson, so the JSON is decoded into
			// that subclass.
			return this.fromJson(json, clz);
		}
	}

	public abstract  String getAuthModelHashCode();
}
