/*
 * Describes one image in an import/export package: its category, name, id, namespace and category
 * order. toXml and fromXml map these fields to and from a Picture element. exportFile copies the
 * stored image into the zip under a name built from the id plus the extension of imageName.
 * categoryId is neither written to nor read from XML.
 */
package com.dornemex.bos.qing.imagelibrary.imexport.model;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;
import com.dornemex.bos.qing.util.IOUtil;
import com.dornemex.bos.qing.util.StringUtils;

import java.io.IOException;
import java.util.zip.ZipOutputStream;

public class Picture {
    private String categoryId; //目录ID
    private String categoryName; //目录名称
    private String imageName; //图片名称
    private String id; //图片的ID
    private String nameSpace; //图片所在的命名空间
    /**
     * Serialized under the attribute name categoryOrder, not orderId.
     */
    private String orderId; //图片所在目录的顺序编号


    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNameSpace() {
        return nameSpace;
    }

    public void setNameSpace(String nameSpace) {
        this.nameSpace = nameSpace;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public IXmlElement toXml() {
        IXmlElement xml = XmlUtil.createNode("Picture");
        xml.setAttribute("categoryOrder", orderId);
        xml.setAttribute("categoryName", categoryName);
        xml.setAttribute("imageName", imageName);
        xml.setAttribute("id", id);
        xml.setAttribute("nameSpace", nameSpace);
        return xml;
    }

    /**
     * The type and version arguments are not used; each attribute is copied as getAttribute
     * returns it.
     */
    public void fromXml(IXmlElement xml, String type, String version) {
        orderId = xml.getAttribute("categoryOrder");
        categoryName = xml.getAttribute("categoryName");
        imageName = xml.getAttribute("imageName");
        nameSpace = xml.getAttribute("nameSpace");
        id = xml.getAttribute("id");
    }

    private String getZipEntryPath() {
        String pathSeparator = "/";
        // Zip entry names always use a forward slash, so the package holds entries
        // like "resource/picture/abc.png".
        String pathPrefix = "resource" + pathSeparator + "picture";

        return pathPrefix + pathSeparator + getFileName();
    }

    public void exportFile(ZipOutputStream zos) throws IOException {
        // A picture with a blank id gets no zip entry, and getFileName is never reached for it.
        if (StringUtils.isNotBlank(id)) {
            IOUtil.writeZipEntry(zos, QingPersistentFileType.IMAGE_LIBRARY, id, getZipEntryPath());
        }
    }

    /**
     * Builds the file name from the id and the final extension of imageName, so id "a1" with
     * imageName "cat.photo.png" gives "a1.png". imageName must not be null.
     */
    public String getFileName() {
        int dotIndex = imageName.lastIndexOf('.');
        if (dotIndex < 0) {
            // image name without an extension
            return id;
        }
        // The substring keeps the dot, and a name like ".png" still yields "a1.png".
        return id + imageName.substring(dotIndex);
    }
}
