/*
 * Describes one image-library picture by category, image name, id and namespace. It round-trips
 * through a Picture XML element. exportFile writes the stored image into a zip under
 * resource/picture, with the file named after the id plus the image's extension.
 */
package com.dornemex.bos.qing.imexport.model.resource;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;
import com.dornemex.bos.qing.util.IOUtil;
import com.dornemex.bos.qing.util.StringUtils;

import java.io.IOException;
import java.util.zip.ZipOutputStream;

public class Picture {
    private String categoryName;

    private String imageName;

    private String id;
    
    private String nameSpace;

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

    public IXmlElement toXml() {
        IXmlElement xml = XmlUtil.createNode("Picture");
        // All four attributes are set without null checks, unlike the optional fields in the other
        // models.
        xml.setAttribute("categoryName", categoryName);
        xml.setAttribute("imageName", imageName);
        xml.setAttribute("id", id);
        xml.setAttribute("nameSpace", nameSpace);
        return xml;
    }
    
    public void fromXml(IXmlElement xml, String type, String version) {
        categoryName = xml.getAttribute("categoryName");
        imageName = xml.getAttribute("imageName");
        nameSpace = xml.getAttribute("nameSpace");
        id = xml.getAttribute("id");
    }
    
    /**
     * Built with '/' separators, so the entry is "resource/picture/p1.png" on
     * every platform.
     */
    private String getZipEntryPath() {
        StringBuilder pathPrefix = new StringBuilder(Constants.RESOURCE_FOLDER)
                .append('/')
                .append(Constants.PICTURE_FOLDER);
        return pathPrefix.append('/')
                .append(getFileName()).toString();
    }

    public void exportFile(ZipOutputStream zos) throws IOException {
        // A blank or null id skips the export entirely, so no zip entry is written.
        if (StringUtils.isNotBlank(id)) {
            IOUtil.writeZipEntry(zos, QingPersistentFileType.IMAGE_LIBRARY, id, getZipEntryPath());
        }
    }
    
    public String getFileName() {
        // Takes the extension from the last dot in imageName. For example, id "p7" with imageName
        // "logo.v2.jpg" gives "p7.jpg". An imageName without a dot makes lastIndexOf return -1,
        // and substring then throws StringIndexOutOfBoundsException.
        return this.id + this.imageName.substring(this.imageName.lastIndexOf('.'));
    }
}
