/*
 * Carries a public connection message's detail: connection name, database name, source type and
 * operation type, each set through a setter with no getter here.
 */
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

    public void setName(String name) {
        this.name = name;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public void setDbSourceType(String dbSourceType) {
        this.dbSourceType = dbSourceType;
    }

    public void setOperType(String operType) {
        this.operType = operType;
    }
}
