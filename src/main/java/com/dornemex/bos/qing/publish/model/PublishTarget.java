/*
 * Publish target made of a numeric type, a path and a path name, converted to and from a Target
 * XML element. toXml always writes the type attribute. It adds Path and PathName CDATA children
 * only when they are non-empty.
 */
package com.dornemex.bos.qing.publish.model;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.util.StringUtils;

public class PublishTarget {
    private int targetType;
    protected String path;
    protected String pathName;

    public String getPath() {
        return path;
    }

    public String getPathName() {
        return pathName;
    }

    public void setPathName(String pathName) {
        this.pathName = pathName;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public IXmlElement toXml() {
        IXmlElement xml = XmlUtil.createNode("Target");
        xml.setAttribute("type", String.valueOf(targetType));

        // Null and empty values are both omitted, so fromXml cannot tell them apart.
        if (StringUtils.isNotEmpty(path)) {
            IXmlElement pathElement = XmlUtil.createNode("Path");
            XmlUtil.addCdata(pathElement, path);
            xml.addChild(pathElement);
        }

        if (StringUtils.isNotEmpty(pathName)) {
            IXmlElement pathNameElement = XmlUtil.createNode("PathName");
            XmlUtil.addCdata(pathNameElement, pathName);
            xml.addChild(pathNameElement);
        }
        return xml;
    }

    public void fromXml(IXmlElement xml) {
        // fromXml takes the element that contains Target, not Target itself. A missing Target
        // child leads to a NullPointerException on the next line.
        IXmlElement targetElm = xml.getChild("Target");
        // A missing or non-numeric type attribute makes parseInt throw NumberFormatException.
        targetType = Integer.parseInt(targetElm.getAttribute("type"));
        IXmlElement pathElement = targetElm.getChild("Path");
        // A missing child leaves the existing field value unchanged rather than clearing it.
        if (pathElement != null) {
            path = pathElement.getText();
        }
        IXmlElement pathNameElement = targetElm.getChild("PathName");
        if (pathNameElement != null) {
            pathName = pathNameElement.getText();
        }
    }
}
