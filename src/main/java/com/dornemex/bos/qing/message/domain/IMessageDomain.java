package com.dornemex.bos.qing.message.domain;

import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.message.model.po.MessagePO;
import com.dornemex.bos.qing.message.model.vo.AbstractMessageDetailVO;

import java.sql.SQLException;

/**
 * Builds the detail of a message of one business type.
 */
public interface IMessageDomain {

    AbstractMessageDetailVO queryMessageDetailById(MessagePO messagePO, String userId)
            throws AbstractQingIntegratedException, SQLException;
}
