package com.dornemex.bos.qing.message.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.dbmanage.message.PublicDBMessageDomain;
import com.dornemex.bos.qing.message.model.BizTypeEnum;
import com.dornemex.bos.qing.message.model.po.MessagePO;
import com.dornemex.bos.qing.message.model.vo.AbstractMessageDetailVO;
import com.dornemex.bos.qing.message.model.vo.BaseMessageDeailVO;

/**
 * The domain that builds a message's detail, by its business type: public-DB grants have their
 * own; any other message shows its base fields.
 */
public class MessageDomainFactory {
    private MessageDomainFactory() {
    }

    public static IMessageDomain createMessageDomain(QingContext qingContext, IDBExcuter dbExcuter,
            ITransactionManagement tx, String bizType) {
        if (BizTypeEnum.AUTH_PUBLIC_DB.getBizType().equals(bizType)) {
            return new PublicDBMessageDomain(qingContext, dbExcuter, tx);
        }
        return new AbstractMessageDomain(qingContext, dbExcuter, tx) {
            @Override
            public AbstractMessageDetailVO queryMessageDetailById(MessagePO messagePO, String userId) {
                BaseMessageDeailVO vo = new BaseMessageDeailVO();
                setBaseMessageVo(vo, messagePO, userId);
                return vo;
            }
        };
    }
}
