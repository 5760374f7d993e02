/*
 * Wraps a publish-operation permission record and converts it to and from a PublishOperAuth XML
 * element. The operation type is written as a lowercased enum name and noOperAuthValue as text.
 * Reading resolves the name back to its type value and parses the integer.
 */
package com.dornemex.bos.qing.publish.model;

import com.dornemex.bos.qing.common.exception.IntegratedRuntimeException;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;

public class PublishOperPermissionsObject {
    private PublishOperPermissionsPO publishOperPermissionsPO;

    public PublishOperPermissionsPO getPublishOperPermissionsPO() {
        return publishOperPermissionsPO;
    }

    public void setPublishOperPermissionsPO(PublishOperPermissionsPO publishOperPermissionsPO) {
        this.publishOperPermissionsPO = publishOperPermissionsPO;
    }

    public IXmlElement toXml() throws IntegratedRuntimeException {
        IXmlElement authorizedIdElement = XmlUtil.createNode("PublishOperAuth");
        PublishOperTypeEnum publishOperTypeEnum = PublishOperTypeEnum.getByType(publishOperPermissionsPO.getType());
        // When the stored type matches no enum constant, the element is returned with no
        // attributes at all.
        if (publishOperTypeEnum != null) {
            authorizedIdElement.setAttribute("type", publishOperTypeEnum.name().toLowerCase());
            // toString is called on noOperAuthValue, so a null value throws NullPointerException
            // whenever the type is known.
            authorizedIdElement.setAttribute("noOperAuthValue", publishOperPermissionsPO.getNoOperAuthValue()
                    .toString());
        }
        return authorizedIdElement;
    }

    public void fromXml(IXmlElement authorizedIdElement, String type, String version) {
        publishOperPermissionsPO = new PublishOperPermissionsPO();
        PublishOperTypeEnum publishOperTypeEnum = PublishOperTypeEnum.getByName(authorizedIdElement
                .getAttribute("type"));
        // An unknown or missing type leaves the new PO with its default fields, and
        // noOperAuthValue is then not parsed.
        if (publishOperTypeEnum != null) {
            publishOperPermissionsPO.setType(publishOperTypeEnum.getType());
            // Integer.parseInt throws NumberFormatException if the attribute is absent or not a
            // whole number.
            publishOperPermissionsPO.setNoOperAuthValue(Integer.parseInt(authorizedIdElement
                    .getAttribute("noOperAuthValue")));
        }
    }

}
