package com.dornemex.bos.qing.handover.model;

/**
 * One operation of a hand-over record, as the hand-over message detail lists it.
 */
public class HandOverRecordOperationVO {
}
