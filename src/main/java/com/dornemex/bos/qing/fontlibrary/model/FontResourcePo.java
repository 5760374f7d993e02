/*
 * Describes one file of a font: its location as a path type index plus path, its order, display
 * name and size, and the owning font's id. The path type is stored as an int; setters accept an
 * int, a numeric string or the enum, and getPathTypeEnum converts it back. toXml and fromXml map
 * the pathType, path, order and fileDisplayName attributes of a Resource element, and id, fontId
 * and fileSize are not written.
 */
package com.dornemex.bos.qing.fontlibrary.model;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;

import java.io.Serializable;
import java.util.UUID;

import kd.bos.ksql.util.StringUtil;

public class FontResourcePo implements Serializable {

    private String id;
    private String fontId;
    private String path;
    private int order;
    /**
     * Holds a FontPathTypeEnum index. Nothing here checks the range, so an out-of-range value only
     * shows up as null from getPathTypeEnum.
     */
    private int pathType;
    private long fileSize = 0;
    private String fileDisplayName;

    public FontResourcePo() {
    }

    public FontResourcePo(String fontId) {
        this.fontId = fontId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFontId() {
        return fontId;
    }

    public void setFontId(String fontId) {
        this.fontId = fontId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getPathType() {
        return pathType;
    }

    public void setPathType(int pathTypeIndex) {
        this.pathType = pathTypeIndex;
    }

    /**
     * Throws NumberFormatException for text that is not a whole number.
     */
    public void setPathType(String pathTypeIndexStr) {
        this.pathType = Integer.parseInt(pathTypeIndexStr);
    }

    public FontPathTypeEnum getPathTypeEnum() {
        return FontPathTypeEnum.convert(pathType);
    }

    public void setPathType(FontPathTypeEnum pathType) {
        this.pathType = pathType.getIndex();
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * An empty string means size 0; any other text must parse as a long.
     */
    public void setFileSize(String fileSize) {
        this.fileSize = StringUtil.isEmpty(fileSize) ? 0 : Long.parseLong(fileSize);
    }

    public String getFileDisplayName() {
        return fileDisplayName;
    }

    public void setFileDisplayName(String fileDisplayName) {
        this.fileDisplayName = fileDisplayName;
    }

    public IXmlElement toXml() {
        IXmlElement node = XmlUtil.createNode(FontPackageMeta.RESOURCE);
        XmlUtil.writeAttrWhenExist(node, FontPackageMeta.PATH_TYPE, String.valueOf(pathType));
        XmlUtil.writeAttrWhenExist(node, FontPackageMeta.PATH, path);
        XmlUtil.writeAttrWhenExist(node, FontPackageMeta.ORDER, String.valueOf(order));
        XmlUtil.writeAttrWhenExist(node, FontPackageMeta.FILE_DISPLAY_NAME, fileDisplayName);
        return node;
    }

    /**
     * A null element leaves the object unchanged. pathType, path and order are read with
     * readAttrNotNull before any field is set, and pathType and order must parse as integers;
     * fileDisplayName may be absent. Each read assigns a fresh random id but leaves fontId alone,
     * so the owner's id has to come from the constructor.
     */
    public void fromXml(IXmlElement element) throws XmlUtil.NullException {
        if (element != null) {
            String pathType = XmlUtil.readAttrNotNull(element, FontPackageMeta.PATH_TYPE);
            String path = XmlUtil.readAttrNotNull(element, FontPackageMeta.PATH);
            String order = XmlUtil.readAttrNotNull(element, FontPackageMeta.ORDER);
            String fileDisplayName = element.getAttribute(FontPackageMeta.FILE_DISPLAY_NAME);

            this.id = UUID.randomUUID().toString();
            this.pathType = Integer.parseInt(pathType);
            this.path = path;
            this.order = Integer.parseInt(order);
            this.fileDisplayName = fileDisplayName;
        }
    }

    /**
     * Equal when the concatenated id, fontId, path, order and pathType match. File size and
     * display name take no part.
     */
    public boolean compare(FontResourcePo o) {
        return this.toString().equals(o.toString());
    }

    @Override
    public String toString() {
        // Null fields appear as the text null in the result.
        return new StringBuilder().append(id).append(fontId).append(path).append(order).append(pathType).toString();
    }
}
