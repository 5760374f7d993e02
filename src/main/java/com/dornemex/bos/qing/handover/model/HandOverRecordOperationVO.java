package com.dornemex.bos.qing.handover.model;

/**
 * 传递交接消息详情中的一条操作记录
 */
public class HandOverRecordOperationVO {
}
