package com.dornemex.bos.qing.data.model.designtime.source;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.exception.ModelParseException;

/**
 * A file database (SQLite, Access). The stored file's name is the database address, so fileUrl
 * reads and writes dbAddress; fileName is the name the user uploaded.
 */
public class FileSavableDBSource extends DBSource implements IFileSavable {
    private String fileName;

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public String getFileUrl() {
        return getDbAddress();
    }

    @Override
    public void setFileUrl(String fileUrl) {
        setDbAddress(fileUrl);
    }

    @Override
    protected IXmlElement innerToXml() {
        IXmlElement node = super.innerToXml();
        XmlUtil.writeAttrWhenExist(node, "fileName", fileName);
        return node;
    }

    @Override
    public void fromXml(IXmlElement node) throws ModelParseException {
        super.fromXml(node);
        fileName = node.getAttribute("fileName");
    }
}
