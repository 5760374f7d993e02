/*
 * Result of one message-list query: the page of messages, whether anything was found or the whole
 * range was queried, a direction flag, and the start and end of the date window as strings. It has
 * setters only; nothing in this class reads the fields back.
 */
package com.dornemex.bos.qing.message.model.vo;

import java.util.List;

/**
 * One page of the message list: the messages and the date window they came from.
 */
public class MessageListVO {
    private boolean noData;
    private boolean queryAllData;
    private List<BaseMessageDeailVO> messageDeailVoList;
    private String lastOrNextFlag;
    private String startDate;
    private String endDate;

    public void setNoData(boolean noData) {
        this.noData = noData;
    }

    public void setQueryAllData(boolean queryAllData) {
        this.queryAllData = queryAllData;
    }

    public void setMessageDeailVoList(List<BaseMessageDeailVO> messageDeailVoList) {
        this.messageDeailVoList = messageDeailVoList;
    }

    public void setLastOrNextFlag(String lastOrNextFlag) {
        this.lastOrNextFlag = lastOrNextFlag;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
