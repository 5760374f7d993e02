/*
 * The SQL kind of exported macro: it adds the SQL text, its SQLType, a referenced database hash
 * code and optional connection info to the shared macro data. It plugs into the base class's XML
 * and toMacro steps.
 */
package com.dornemex.bos.qing.imexport.model.resource;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource.UserSQL.SQLType;
import com.dornemex.bos.qing.macro.model.vo.Macro;
import com.dornemex.bos.qing.macro.model.vo.SQLMacro;

public class ExportSQLMacro extends ExportMacro {
    /**
     * Defaults to SQL, so an instance built without setSQLType still writes a valid sqlType
     * attribute.
     */
    private SQLType sqlType = SQLType.SQL;
    
    private String content;
    
    private String refDBHashcode;
    
    private ExportDBConnInfo dbConnInfo;
    
    public ExportDBConnInfo getDbConnInfo() {
        return dbConnInfo;
    }

    public void setDbConnInfo(ExportDBConnInfo dbConnInfo) {
        this.dbConnInfo = dbConnInfo;
    }

    public SQLType getSQLType() {
        return sqlType;
    }

    public void setSQLType(SQLType sqlType) {
        this.sqlType = sqlType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRefDBHashcode() {
        return refDBHashcode;
    }

    public void setRefDBHashcode(String refDBHashcode) {
        this.refDBHashcode = refDBHashcode;
    }

    @Override
    protected void toXml(IXmlElement xml) {
        if (content != null) {
            IXmlElement contentElement = XmlUtil.createNode("content");
            XmlUtil.addCdata(contentElement, content);
            xml.addChild(contentElement);
        }
        if (refDBHashcode != null) {
            xml.setAttribute("refDBHashcode", refDBHashcode);
        }
        if (dbConnInfo != null) {
            // Only the connection's name is written, as dbName. fromXml does not rebuild
            // dbConnInfo, and on import the link to a database comes through refDBHashcode.
            xml.setAttribute("dbName", dbConnInfo.getName());
        }
        xml.setAttribute("sqlType", sqlType.toString());
    }

    @Override
    protected void fromXml(IXmlElement xml) {
        IXmlElement contentElement = xml.getChild("content");
        if (contentElement != null) {
            content = contentElement.getText();
        }
        // SQLType.valueOf throws IllegalArgumentException when the attribute names no constant,
        // and NullPointerException when it is null.
        sqlType = SQLType.valueOf(xml.getAttribute("sqlType"));
        refDBHashcode = xml.getAttribute("refDBHashcode");
    }

    @Override
    protected Macro convertToMacro() {
        // Only the content and SQL type are set here. The base toMacro fills the shared fields
        // afterwards.
        SQLMacro sqlMacro = new SQLMacro();
        sqlMacro.setContent(content);
        sqlMacro.setSQLType(sqlType);
        return sqlMacro;
    }
}
