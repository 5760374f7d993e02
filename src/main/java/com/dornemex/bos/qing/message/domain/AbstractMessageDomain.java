/*
 * Base for the domains that build message details. The constructor stores the context, database
 * executor and transaction manager for subclasses. setBaseMessageVo copies the columns common to
 * every message row into a detail view; a subclass then adds its own content.
 */
package com.dornemex.bos.qing.message.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.message.model.po.MessagePO;
import com.dornemex.bos.qing.message.model.vo.AbstractMessageDetailVO;

public abstract class AbstractMessageDomain implements IMessageDomain {

    protected QingContext qingContext;

    protected IDBExcuter dbExcuter;

    protected ITransactionManagement tx;

    public AbstractMessageDomain(QingContext qingContext, IDBExcuter dbExcuter, ITransactionManagement tx) {
        this.qingContext = qingContext;
        this.dbExcuter = dbExcuter;
        this.tx = tx;
    }

    /**
     * Copies the fields every message has; userId is the receiver who reads it.
     */
    protected void setBaseMessageVo(AbstractMessageDetailVO messageDetailVO, MessagePO messagePO, String userId) {
        messageDetailVO.setMessageId(messagePO.getMessageId());
        messageDetailVO.setMessageTitle(messagePO.getMessageTitle());
        messageDetailVO.setMessageLevel(messagePO.getMessageLevel());
        messageDetailVO.setMessageType(messagePO.getMessageType());
        messageDetailVO.setBizType(messagePO.getBizType());
        messageDetailVO.setBizId(messagePO.getBizId());
        messageDetailVO.setSenderId(messagePO.getSenderId());
        messageDetailVO.setSendDate(messagePO.getSendDate());
        // The receiver comes from the argument rather than the row, because MessagePO has no
        // receiver field.
        messageDetailVO.setReceiverId(userId);
    }
}
