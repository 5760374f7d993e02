package com.dornemex.bos.qing.dbmanage.message;

import com.dornemex.bos.qing.message.model.vo.AbstractMessageDetailVO;

/**
 * Detail of a "public DB connection granted / revoked" message.
 */
public class PublicDBMessageVO extends AbstractMessageDetailVO {
    private String name;
    private String dbName;
    private String dbSourceType;
    private String operType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public String getDbSourceType() {
        return dbSourceType;
    }

    public void setDbSourceType(String dbSourceType) {
        this.dbSourceType = dbSourceType;
    }

    public String getOperType() {
        return operType;
    }

    public void setOperType(String operType) {
        this.operType = operType;
    }
}
