/*
 * Chooses how a message detail is built from its business type string. The public database
 * authorization type gets PublicDBMessageDomain, and every other value gets the private
 * BaseMessageDomain. Each call returns a new domain sharing the given context, executor and
 * transaction. The base domain copies the common fields and decodes the content bytes as UTF-8.
 */
package com.dornemex.bos.qing.message.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.dbmanage.message.PublicDBMessageDomain;
import com.dornemex.bos.qing.message.model.BizTypeEnum;
import com.dornemex.bos.qing.message.model.po.MessagePO;
import com.dornemex.bos.qing.message.model.vo.AbstractMessageDetailVO;
import com.dornemex.bos.qing.message.model.vo.BaseMessageDeailVO;

import java.nio.charset.StandardCharsets;

/**
 * Picks the domain that builds a message's detail by its business type. A type without a domain of
 * its own gets the plain detail: the base fields and the content as text.
 */
public class MessageDomainFactory {

    public static IMessageDomain createMessageDomain(QingContext qingContext, IDBExcuter dbExcuter,
            ITransactionManagement tx, String bizType) {
        // The constant's value is the receiver of equals, so a null bizType falls through to the
        // base domain instead of throwing.
        if (BizTypeEnum.AUTH_PUBLIC_DB.getBizType().equals(bizType)) {
            return new PublicDBMessageDomain(qingContext, dbExcuter, tx);
        }
        return new BaseMessageDomain(qingContext, dbExcuter, tx);
    }

    private static class BaseMessageDomain extends AbstractMessageDomain {

        BaseMessageDomain(QingContext qingContext, IDBExcuter dbExcuter, ITransactionManagement tx) {
            super(qingContext, dbExcuter, tx);
        }

        @Override
        public AbstractMessageDetailVO queryMessageDetailById(MessagePO messagePO, String userId) {
            BaseMessageDeailVO messageDeailVO = new BaseMessageDeailVO();
            setBaseMessageVo(messageDeailVO, messagePO, userId);
            // Without this check, null content would make the String constructor throw; instead
            // the content text is left unset.
            if (messagePO.getMessageContent() != null) {
                messageDeailVO.setMessageContentStr(new String(messagePO.getMessageContent(), StandardCharsets.UTF_8));
            }
            return messageDeailVO;
        }
    }
}
