/*
 * Holds one named parameter with a value mode, a data type and a string value, and converts it to
 * and from a Parameter XML element. The getters put defaults in place of an unset mode or value,
 * so toXml writes Const and an empty string instead of nulls.
 */
package com.dornemex.bos.qing.data.model.designtime;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.exception.ModelParseException;

public class Parameter {
	private String name;
	private ValueMode valueMode;
	private ParameterDataType dataType;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ValueMode getValueMode() {
		return valueMode == null ? ValueMode.Const : valueMode;
	}

	public void setValueMode(ValueMode valueMode) {
		this.valueMode = valueMode;
	}

	public ParameterDataType getDataType() {
		return dataType;
	}

	public void setDataType(ParameterDataType dataType) {
		this.dataType = dataType;
	}

	public String getValue() {
		return value == null ? "" : value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Needs a non-null dataType, because its toPersistance is called directly with no default.
	 */
	public IXmlElement toXml() {
		IXmlElement node = XmlUtil.createNode("Parameter");
		node.setAttribute("name", getName());
		node.setAttribute("valueMode", getValueMode().toPersistance());
		node.setAttribute("dataType", getDataType().toPersistance());
		node.setAttribute("value", getValue());
		return node;
	}

	/**
	 * Stores the attributes as read; a null value attribute stays null in the field, but getValue
	 * still returns it as empty.
	 */
	public void fromXml(IXmlElement element) throws ModelParseException {
		this.name = element.getAttribute("name");
		this.valueMode = ValueMode.fromPersistance(element.getAttribute("valueMode"));
		this.dataType = ParameterDataType.fromPersistance(element.getAttribute("dataType"));
		this.value = element.getAttribute("value");
	}
}
