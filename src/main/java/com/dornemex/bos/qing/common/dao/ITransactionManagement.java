package com.dornemex.bos.qing.common.dao;

/**
 * REQUIRED transactions: beginRequired joins the thread's open transaction or starts one; markRollback makes the
 * whole transaction roll back; the outermost end commits or rolls back. end/markRollback without one do nothing.
 */
public interface ITransactionManagement {

    void beginRequired();

    void markRollback();

    void end();
}
