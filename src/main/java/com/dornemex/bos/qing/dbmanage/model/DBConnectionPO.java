/*
 * Carries a database connection in the shape it is stored in: the source as raw XML bytes in
 * content, the source kind as an integer code, and times as Date values. toDBConnection rebuilds
 * the working DBConnection by mapping the code to a SourceType and parsing the bytes into a source
 * object chosen by that kind. It is the reverse of DBConnection.toPO, which fills content, the
 * code and the hash.
 */
package com.dornemex.bos.qing.dbmanage.model;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.SourceType;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.data.util.SourceFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Date;

public class DBConnectionPO {

    private String id;

    private String name;

    /**
     * XML of the data source as written by DBConnection.toPO; null means the connection has no
     * source.
     */
    private byte[] content;

    /**
     * Integer kind code, matching the DB, BizMeta and OPENAPI constants below.
     */
    private int dbSourceType;

    private String creatorId;

    private String modifierId;

    private Date createTime;

    private Date modifyTime;

    /**
     * Copy of the source's hash, taken when the source is written. toDBConnection does not read it
     * back.
     */
    private String dbHashCode;

    private boolean shared;

    /**
     * These values match the literals in toDBConnection's switch and the codes written by
     * DBConnection.toPO. Changing any one of them means changing the others to match.
     */
    public static final int DB = 0;
    public static final int BizMeta = 1;
    public static final int OPENAPI = 2;

    /**
     * 获取数据库连接 ID的值
     *
     * @return id 数据库连接 ID
     */
    public String getId() {
        return id;
    }

    /**
     * 设置数据库连接 ID的值
     *
     * @param id 数据库连接 ID
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 获取数据库连接名称的值
     *
     * @return name 数据库连接名称
     */
    public String getName() {
        return name;
    }

    /**
     * 设置数据库连接名称的值
     *
     * @param name 数据库连接名称
     */
    public void setName(String name) {
        this.name = name;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public int getDbSourceType() {
        return dbSourceType;
    }

    public void setDbSourceType(int dbSourceType) {
        this.dbSourceType = dbSourceType;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getModifierId() {
        return modifierId;
    }

    public void setModifierId(String modifierId) {
        this.modifierId = modifierId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getDBHashCode() {
        return dbHashCode;
    }

    public void setDBHashCode(String dbHashCode) {
        this.dbHashCode = dbHashCode;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public DBConnection toDBConnection() throws IOException, ModelParseException, XmlParsingException {
        DBConnection dbConnection = new DBConnection();
        dbConnection.setId(this.id);
        dbConnection.setName(this.name);
        dbConnection.setShared(this.shared);
        dbConnection.setCreatorId(this.creatorId);
        dbConnection.setModifierId(this.modifierId);

        // Null dates are skipped, which leaves the connection's times at 0.
        if (this.createTime != null) {
            dbConnection.setCreateTime(this.createTime.getTime());
        }
        if (this.modifyTime != null) {
            dbConnection.setModifyTime(this.modifyTime.getTime());
        }
        SourceType type = SourceType.DB;
        // Code 1 gives BizMeta and 2 gives OPENAPI. Code 0, or an unknown code such as 5, falls
        // back to DB.
        switch (this.dbSourceType) {
            case 1:
                type = SourceType.BizMeta;
                break;
            case 2:
                type = SourceType.OPENAPI;
                break;
            default:
                type = SourceType.DB;
                break;
        }
        // The kind must be set before parsing, because isDBSource below reads it to choose the
        // parser.
        dbConnection.setDbSourceType(type);
        if (this.content != null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(this.content);
            // A DB connection is always parsed as a DBSource. For other kinds, SourceFactory picks
            // the concrete class from the XML root element, which is then filled from that same
            // element.
            if (dbConnection.isDBSource()) {
                DBSource dbSource = new DBSource();
                IXmlElement xmlNode = XmlUtil.loadRootElement(bais);
                dbSource.fromXml(xmlNode);
                dbConnection.setDbSource(dbSource);
            } else {
                IXmlElement xmlNode = XmlUtil.loadRootElement(bais);
                AbstractSource source = SourceFactory.instanceFromXml(xmlNode);
                // When the factory returns null, the connection is returned without a source
                // instead of failing.
                if (source != null) {
                    source.fromXml(xmlNode);
                    dbConnection.setDbSource(source);
                }
            }
        }
        return dbConnection;
    }

}
