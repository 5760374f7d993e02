/*
 * Holds one entity property name and its alias and round-trips them through a property XML
 * element. toXml writes both as attributes, and fromXml reads them back, overwriting both fields.
 */
package com.dornemex.bos.qing.imexport.model.resource;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;

/**
 * A selected entity property of an exported entity macro: &lt;property name=".." alias=".."/&gt;.
 */
public class ExportEntityProperty {
    private String name;
    private String alias;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public IXmlElement toXml() {
        IXmlElement xml = XmlUtil.createNode("property");
        xml.setAttribute("name", name);
        xml.setAttribute("alias", alias);
        return xml;
    }

    public void fromXml(IXmlElement xml) {
        name = xml.getAttribute("name");
        alias = xml.getAttribute("alias");
    }
}
