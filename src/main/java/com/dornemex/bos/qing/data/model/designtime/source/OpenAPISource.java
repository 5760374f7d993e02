/*
 * Models an external data source reached through a URL, typed as a RESTful data set or a program
 * data set, with an optional authorization model. innerToXml writes name, url and type as
 * attributes and appends the auth model's own XML as a child. fromXml reverses this and rebuilds
 * the auth model only for the RESTful type. The source hash combines the url with the auth model's
 * hash when one exists.
 */
package com.dornemex.bos.qing.data.model.designtime.source;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.SourceType;
import com.dornemex.bos.qing.data.model.designtime.source.authmodel.AbstractAuthModel;
import com.dornemex.bos.qing.util.LogUtil;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 外部数据交互数据源
 * 1.RestfulDataSet：数据集，可带授权信息
 * 2.程序数据集
 */
public class OpenAPISource extends AbstractSource {
	private String name;
	private String url;
	private OpenAPIType openAPIType;

	private AbstractAuthModel authModel;

	@Override
	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setName(String name) {
		this.name = name;
	}

	public OpenAPIType getOpenAPIType() {
		return openAPIType;
	}

	public void setOpenAPIType(OpenAPIType openAPIType) {
		this.openAPIType = openAPIType;
	}

	public AbstractAuthModel getAuthModel() {
		return authModel;
	}

	public void setAuthModel(AbstractAuthModel authModel) {
		this.authModel = authModel;
	}

	@Override
	public SourceType getType() {
		return SourceType.OPENAPI;
	}

	@Override
	protected IXmlElement innerToXml() {
		IXmlElement node = XmlUtil.createNode("OpenAPISource");
		node.setAttribute("name", name);
		node.setAttribute("url", url);
		node.setAttribute("openAPIType", openAPIType.toPersistance());

		// The child is written whenever an auth model is set, whatever the type.
		if (authModel != null) {
			node.addChild(authModel.toXml());
		}
		return node;
	}

	@Override
	public void fromXml(IXmlElement node) throws ModelParseException {
		this.name = node.getAttribute("name");
		this.url = node.getAttribute("url");
		this.openAPIType = OpenAPIType.fromPersistance(node.getAttribute("openAPIType"));
		// For PROGRAM_DATA_SET any AuthModel child is ignored, and authModel keeps whatever value
		// it had before this call.
		if (openAPIType == OpenAPIType.RESTFUL_DATA_SET) {
			IXmlElement authInfoElement = node.getChild("AuthModel");
			if (authInfoElement != null) {
				// instanceFromXml creates the auth model for the element; a null result means no
				// auth model is kept, otherwise fromXml then fills its fields from the same
				// element.
				this.authModel = AbstractAuthModel.instanceFromXml(authInfoElement);
				if (authModel != null) {
					authModel.fromXml(authInfoElement);
				}
			}
		}
	}

	public enum OpenAPIType {
		RESTFUL_DATA_SET,		//数据集
		PROGRAM_DATA_SET;		//程序数据集

		public String toPersistance() {
			return this.name();
		}

		public static OpenAPIType fromPersistance(String value) throws ModelParseException {
			try {
				// Unknown or null text becomes a ModelParseException that names the value.
				return OpenAPIType.valueOf(value);
			} catch (Exception ex) {
				throw new ModelParseException("Unknown openAPIType: " + value);
			}
		}

	}

	@Override
	public String getSourceHashCode() {
		// 有授权信息时，哈希值同时取决于url和授权信息
		if (getAuthModel() != null && getAuthModel().getAuthModelHashCode() != null) {
			return DigestUtils.md5Hex(getUrl() + getAuthModel().getAuthModelHashCode());
		}
		return DigestUtils.md5Hex(getUrl());
	}

    @Override
    public AbstractSource cloneUserRecentUsedSource() {
		OpenAPISource openAPISource = null;
		try {
			openAPISource = (OpenAPISource)super.clone();
		} catch (CloneNotSupportedException e) {
			LogUtil.error("openAPISource cloneUserRecentUsedSource error", e);
		}
		return openAPISource;
	}

	@Override
	public boolean checkUserRelated() {
		return false;
	}
}
