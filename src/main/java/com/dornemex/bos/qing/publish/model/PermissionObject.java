/*
 * Holds one viewer's permission entry and converts it to and from an AuthorizedId XML element.
 * toXml writes the permission type's enum name, the viewer id and a display name looked up for
 * roles and users. fromXml maps the type name back to its stored type value and keeps the name
 * attribute as viewerName without any lookup.
 */
package com.dornemex.bos.qing.publish.model;

import com.dornemex.bos.qing.common.exception.IntegratedRuntimeException;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.StringUtils;

public class PermissionObject {

    private PermissionInfo permissionInfo;

    //记录真正的名字
    private String viewerName;

    public PermissionInfo getPermissionInfo() {
        return permissionInfo;
    }

    public void setPermissionInfo(PermissionInfo permissionInfo) {
        this.permissionInfo = permissionInfo;
    }

    public String getViewerName() {
        return viewerName;
    }

    public void setViewerName(String viewerName) {
        this.viewerName = viewerName;
    }

    public IXmlElement toXml() throws IntegratedRuntimeException {
        IXmlElement authorizedIdElement = XmlUtil.createNode("AuthorizedId");
        // permissionInfo must be set before toXml is called, because its type and viewer id are
        // read without a null check.
        PermissionTypeEnum permissionTypeEnum = PermissionTypeEnum.getSchemaTypeEnum(permissionInfo.getType());
        String permissionName = getPermissionName(permissionInfo.getViewerId(), permissionTypeEnum);

        authorizedIdElement.setAttribute("type", permissionTypeEnum.name());
        authorizedIdElement.setAttribute("value", permissionInfo.getViewerId());
        // A null or empty looked-up name is written as an empty name attribute, so the attribute
        // is always present.
        authorizedIdElement.setAttribute("name", StringUtils.isNotEmpty(permissionName) ? permissionName : "");
        return authorizedIdElement;
    }

    private String getPermissionName(String value, PermissionTypeEnum permissionTypeEnum)
            throws IntegratedRuntimeException {
        if (permissionTypeEnum == PermissionTypeEnum.role) {
            return IntegratedHelper.getRoleName(value);
        } else if (permissionTypeEnum == PermissionTypeEnum.user) {
            return IntegratedHelper.getUserName(value);
        } else {
            // Permission types other than role and user carry no display name.
            return "";
        }
    }

    public void fromXml(IXmlElement authorizedIdElement, String type, String version) {
        permissionInfo = new PermissionInfo();
        // Enum valueOf needs the attribute to match a constant name exactly. It throws
        // IllegalArgumentException for an unknown name and NullPointerException when the attribute
        // is missing.
        permissionInfo.setType(PermissionTypeEnum.valueOf(authorizedIdElement.getAttribute("type")).getType());
        permissionInfo.setViewerId(authorizedIdElement.getAttribute("value"));
        viewerName = authorizedIdElement.getAttribute("name");
    }
}
