/*
 * Message detail view object that adds a list of hand-over record operations to the fields it
 * inherits from the shared message detail base class.
 */
package com.dornemex.bos.qing.handover.model;

import com.dornemex.bos.qing.message.model.vo.AbstractMessageDetailVO;

import java.util.List;

public class HandOverMessageDetailVO extends AbstractMessageDetailVO {

    /**
     * Package-private, so classes in this package can reach it without the getter; the setter
     * stores the caller's list reference as given.
     */
    List<HandOverRecordOperationVO> handOverRecordOperationVOS;

    public List<HandOverRecordOperationVO> getHandOverRecordOperationVOS() {
        return handOverRecordOperationVOS;
    }

    public void setHandOverRecordOperationVOS(List<HandOverRecordOperationVO> handOverRecordOperationVOS) {
        this.handOverRecordOperationVOS = handOverRecordOperationVOS;
    }
}
