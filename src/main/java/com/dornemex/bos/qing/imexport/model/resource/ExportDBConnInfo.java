/*
 * Carries a database connection's id, name, source and source type through export and import.
 * fromDBConnInfo copies them from a DBConnection, toXml writes a DBConnInfo element with the
 * source nested under a DBSource child, fromXml reads that element back, and toDBConnInfo builds a
 * new DBConnection from the held values.
 */
package com.dornemex.bos.qing.imexport.model.resource;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.SourceType;
import com.dornemex.bos.qing.data.util.SourceFactory;
import com.dornemex.bos.qing.dbmanage.model.DBConnection;
import com.dornemex.bos.qing.util.LogUtil;

import java.util.List;

public class ExportDBConnInfo {
    private String id;

    private String name;
    
    private AbstractSource dbSource;

    private SourceType dbSourceType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AbstractSource getDbSource() {
        return dbSource;
    }

    public void setDbSource(AbstractSource dbSource) {
        this.dbSource = dbSource;
    }

    public SourceType getDbSourceType() {
        return dbSourceType;
    }

    public void setDbSourceType(SourceType dbSourceType) {
        this.dbSourceType = dbSourceType;
    }

    public IXmlElement toXml() {
        IXmlElement xml = XmlUtil.createNode("DBConnInfo");
        // id is written unconditionally, while name and the DBSource child are written only when
        // non-null.
        xml.setAttribute("id", id);
        if (name != null) {
            xml.setAttribute("name", name);
        }
        // dbSourceType is dereferenced without a check, so it must be set before toXml is called.
        xml.setAttribute("dbSourceType", dbSourceType.toPersistance());
        
        if (dbSource != null) {
            IXmlElement contentElement = XmlUtil.createNode("DBSource");
            contentElement.addChild(dbSource.toXml());
            xml.addChild(contentElement);
        }
        
        return xml;
    }

    public void fromXml(IXmlElement xml, String version) {
        id = xml.getAttribute("id");
        name = xml.getAttribute("name");
        dbSourceType = SourceType.fromPersistanceSilence((xml.getAttribute("dbSourceType")));
        
        // Only the first child under DBSource is read. SourceFactory chooses the concrete source
        // class from that element, and the new instance then fills itself from the same element.
        IXmlElement dbSourceElement = xml.getChild("DBSource");
        if (dbSourceElement != null) {
            try {
                List<IXmlElement> childrenElement = dbSourceElement.getChildren();
                if (childrenElement != null && childrenElement.size() > 0) {
                    IXmlElement sourceElement = childrenElement.get(0);
                    dbSource = SourceFactory.instanceFromXml(sourceElement);
                    dbSource.fromXml(sourceElement);
                }
            } catch (ModelParseException e) {
                LogUtil.error("Import macro dbSource failed, unknown source type.");
            }
        }
    }
    
    public void fromDBConnInfo(DBConnection dbConn) {
        id = dbConn.getId();
        name = dbConn.getName();
        dbSource = dbConn.getDbSource();
        dbSourceType = dbConn.getDbSourceType();
    }
    
    /**
     * The returned connection receives the name, source and source type held here.
     */
    public DBConnection toDBConnInfo() {
        DBConnection dbConnection = new DBConnection();
        dbConnection.setName(this.name);
        dbConnection.setDbSource(this.dbSource);
        dbConnection.setDbSourceType(this.dbSourceType);
        //只带出数据库配置信息，不设置连接ID。
        return dbConnection;
    }
}
