package com.dornemex.bos.qing.message.domain;

import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.message.model.po.MessagePO;
import com.dornemex.bos.qing.message.model.vo.AbstractMessageDetailVO;

import java.sql.SQLException;

/**
 * The detail of a message, by the domain of its business type.
 */
public interface IMessageDomain {
    AbstractMessageDetailVO queryMessageDetailById(MessagePO messagePO, String userId)
            throws AbstractQingIntegratedException, SQLException;
}
