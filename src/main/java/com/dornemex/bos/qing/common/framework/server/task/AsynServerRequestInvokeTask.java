/*
 * Runs a request that is answered later, on a worker thread. call() binds the QingContext, the
 * invoke context and this task to thread locals, runs dispatcherModel and keeps its response, or
 * an error wrap, through setResult, then unbinds all three. Code reached from dispatcherModel can
 * find this task through ServerRequestInvokeContext.getAsynServerRequestTL(). taskId,
 * threadPoolName and needInvokeLocal are plain fields that callers set and read back.
 */
package com.dornemex.bos.qing.common.framework.server.task;

import java.util.concurrent.Callable;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.response.AbstractResponseWrap;
import com.dornemex.bos.qing.response.ResponseErrorWrap;

/**
 * A request answered later: running it works out the answer with the request's contexts bound.
 * Work that queues itself again (DuplicatedWaitingWorkException) leaves the request waiting.
 */
public class AsynServerRequestInvokeTask implements Callable<Void> {

    private final QingContext context;
    private final ServerRequestInvokeContext invokeContext;
    private final Object service;
    private final Callable<AbstractResponseWrap> dispatcherModel;
    private String taskId;
    private String threadPoolName;
    private boolean needInvokeLocal;
    /**
     * volatile, so a result written by the thread running call() is seen by other threads without
     * a lock.
     */
    private volatile AbstractResponseWrap result;

    public AsynServerRequestInvokeTask(QingContext context, ServerRequestInvokeContext invokeContext, Object service,
            Callable<AbstractResponseWrap> dispatcherModel) {
        this.context = context;
        this.invokeContext = invokeContext;
        this.service = service;
        this.dispatcherModel = dispatcherModel;
    }

    @Override
    public Void call() throws Exception {
        QingContext.setCurrent(context);
        ServerRequestInvokeContext.setThreadLocal(invokeContext);
        // ASYN_TASK is package-private, so only code in this package binds it; binding it before
        // dispatcherModel runs lets the work reach its own task.
        ServerRequestInvokeContext.ASYN_TASK.set(this);
        try {
            setResult(dispatcherModel.call());
        } catch (DuplicatedWaitingWorkException e) {
            // queued again: answered by a later run
        } catch (Exception e) {
            // DuplicatedWaitingWorkException is a RuntimeException, so it must be caught first or
            // it would end up here; any other failure becomes a ResponseErrorWrap, so the request
            // still gets an answer.
            setResult(new ResponseErrorWrap(e));
        } finally {
            // Unbinding in finally, in the reverse order of binding, keeps a pooled thread from
            // carrying this request's contexts into its next task, even when dispatcherModel
            // throws.
            ServerRequestInvokeContext.ASYN_TASK.remove();
            ServerRequestInvokeContext.setThreadLocal(null);
            QingContext.setCurrent(null);
        }
        // The answer goes out through setResult, so the Void return is always null.
        return null;
    }

    public QingContext getContext() {
        return context;
    }

    public ServerRequestInvokeContext getInvokeContext() {
        return invokeContext;
    }

    public Object getService() {
        return service;
    }

    public Callable<AbstractResponseWrap> getDispatcherModel() {
        return dispatcherModel;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getThreadPoolName() {
        return threadPoolName;
    }

    public void setThreadPoolName(String threadPoolName) {
        this.threadPoolName = threadPoolName;
    }

    public boolean isNeedInvokeLocal() {
        return needInvokeLocal;
    }

    public void setNeedInvokeLocal(boolean needInvokeLocal) {
        this.needInvokeLocal = needInvokeLocal;
    }

    /** The answer of the request, kept for whoever delivers it. */
    public void setResult(AbstractResponseWrap result) {
        this.result = result;
    }
}
