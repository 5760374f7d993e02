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
     * Copies the message's own fields into the detail.
     */
    protected void setBaseMessageVo(AbstractMessageDetailVO vo, MessagePO messagePO, String userId) {
        vo.setMessageId(messagePO.getMessageId());
        vo.setMessageTitle(messagePO.getMessageTitle());
        vo.setMessageLevel(messagePO.getMessageLevel());
        vo.setMessageType(messagePO.getMessageType());
        vo.setBizType(messagePO.getBizType());
        vo.setBizId(messagePO.getBizId());
        vo.setSenderId(messagePO.getSenderId());
        vo.setSendDate(messagePO.getSendDate());
    }
}
