/*
 * Models a multidimensional data set connection by name, server, user name and password.
 * innerToXml writes these as node attributes and fromXml reads them back unchanged. The source
 * hash comes from server and user name only, and cloning copies through the superclass clone.
 */
package com.dornemex.bos.qing.data.model.designtime.source;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.SourceType;
import com.dornemex.bos.qing.util.LogUtil;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * <pre>
 * 多维数据集数据源
 * </pre>	
 *
 */
public class MDDSource extends AbstractSource {
	private String name;
	private String server;
	private String userName;
	private String password;

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getServer() {
		return server;
	}

	public String getUserName() {
		return userName;
	}

	@Override
	public SourceType getType() {
		return SourceType.MDD;
	}

	@Override
	protected IXmlElement innerToXml() {
		IXmlElement node = XmlUtil.createNode("FileSource");
		node.setAttribute("name", name);
		node.setAttribute("server", server);
		node.setAttribute("userName", userName);
		node.setAttribute("password", password);
		return node;
	}

	@Override
	public void fromXml(IXmlElement node) throws ModelParseException {
		name = node.getAttribute("name");
		server = node.getAttribute("server");
		userName = node.getAttribute("userName");
		password = node.getAttribute("password");
	}

	@Override
	public String getSourceHashCode() {
		// Name and password are left out, so two sources with the same server and user share a
		// key; a null part appends the text "null".
		StringBuilder key = new StringBuilder();
		key.append(getServer())
			.append(getUserName());
		return DigestUtils.md5Hex(key.toString());
	}


	@Override
	public AbstractSource cloneUserRecentUsedSource() {
		MDDSource dbSource = null;
		try {
			// A caught CloneNotSupportedException is logged and null is returned.
			dbSource = (MDDSource) super.clone();
		} catch (CloneNotSupportedException e) {
			LogUtil.error("MDDSource cloneUserRecentUsedSource error", e);
		}
		return dbSource;
	}

	@Override
	public boolean checkUserRelated() {
		return false;
	}

}
