/*
 * Persistent form of a SQL macro: base macro fields, an integer dialect code, a database
 * connection record and the SQL text as bytes. toSQLMacro rebuilds the view object, mapping the
 * integer code to the SQLType enum, converting the connection record, decoding the bytes into text
 * and adding millisecond and formatted forms of each timestamp.
 */
package com.dornemex.bos.qing.macro.model.po;

import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.dbmanage.model.DBConnectionPO;
import com.dornemex.bos.qing.macro.model.vo.SQLMacro;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.StringUtils;

import java.io.IOException;
import java.util.Date;

public class SQLMacroPO extends MacroPO {

    /**
     * Stored dialect code: 0 means plain SQL and 1 means KSQL; SQLMacro.toSQLMacroPO writes the
     * same values.
     */
    private int sqlType;

    private DBConnectionPO dbInfo;

    private byte[] content;

    public DBConnectionPO getDBInfo() {
        return dbInfo;
    }

    public void setDBInfo(DBConnectionPO dBInfo) {
        this.dbInfo = dBInfo;
    }

    public int getSQLType() {
        return sqlType;
    }

    public void setSQLType(int sQLType) {
        this.sqlType = sQLType;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public SQLMacro toSQLMacro() throws IOException,ModelParseException,XmlParsingException {
        SQLMacro SQLMacro = new SQLMacro();
        SQLMacro.setFid(this.getFid());
        SQLMacro.setUid(this.getUid());
        SQLMacro.setCreatorId(this.getCreatorId());
        SQLMacro.setModifierId(this.getModifierId());
        SQLMacro.setName(this.getName());
        SQLMacro.setDesc(this.getDesc());
        SQLMacro.setType(this.getType());
        SQLMacro.setMultiValued(this.isMultiValued());
        // Unknown codes fall back to SQL, e.g. a stored 2 loads as SQL, so reading never fails on
        // this field.
        switch (this.getSQLType()) {
        case 0:
            SQLMacro.setSQLType(DBSource.UserSQL.SQLType.SQL);
            break;
        case 1:
            SQLMacro.setSQLType(DBSource.UserSQL.SQLType.KSQL);
            break;
        default:
            SQLMacro.setSQLType(DBSource.UserSQL.SQLType.SQL);
        }
        // With no connection record the view's connection stays unset.
        if (this.dbInfo != null) {
            SQLMacro.setDBInfo(this.dbInfo.toDBConnection());
        }

        // Null content leaves the view's text unset rather than being decoded.
        if (this.getContent() != null) {
            SQLMacro.setContent(StringUtils.decode(this.getContent()));
        }

        // Each time is set only when present, as epoch milliseconds plus a text formatted by
        // IntegratedHelper.
        Date createTime = this.getCreateTime();
        if (createTime != null) {
            SQLMacro.setCreateTime(createTime.getTime());
            SQLMacro.setCreateFormatTime(IntegratedHelper
                    .formatDateTime(createTime));
        }
        Date modifyTime = this.getModifyTime();
        if (modifyTime != null) {
            SQLMacro.setModifyTime(modifyTime.getTime());
            SQLMacro.setModifyFormatTime(IntegratedHelper
                    .formatDateTime(modifyTime));
        }
        return SQLMacro;
    }

}
