/*
 * Runs a join through the local JoinTaskManager. It packs the data sources, main model and options
 * into a request and submits it. It then either waits for the result or, in async mode, signals
 * the caller by throwing an exception. The request carries the calling thread's invoke context and
 * a callback holding its trace, session and request state.
 */
package com.dornemex.bos.qing.datasource.spec.mult;

import com.dornemex.bos.qing.common.framework.server.task.DuplicatedWaitingWorkException;
import com.dornemex.bos.qing.common.framework.server.task.ServerRequestInvokeContext;
import com.dornemex.bos.qing.common.session.QingSessionUtil;
import com.dornemex.bos.qing.common.trace.TraceSpansCacheUtil;
import com.dornemex.bos.qing.common.trace.TracerUtil;
import com.dornemex.bos.qing.datasource.join.JoinOption;
import com.dornemex.bos.qing.datasource.join.base.AbstractAtomicDataSet;
import com.dornemex.bos.qing.datasource.join.task.JoinTaskCallback;
import com.dornemex.bos.qing.datasource.join.task.JoinTaskPromise;
import com.dornemex.bos.qing.datasource.join.task.JoinTaskRequest;
import com.dornemex.bos.qing.datasource.join.worknodes.JoinTaskManager;
import com.dornemex.bos.qing.datasource.model.AbstractDataSetModel;
import com.dornemex.bos.qing.datasource.model.MultiDataSourceWrap;
import com.dornemex.bos.qing.datasource.spec.AbstractDataSourceVisitor;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.LogUtil;

import java.io.Closeable;

public class LocalJoinExecutor implements IDataJoinExecutor {

    /**
     * May be null; execute then uses JoinOption.newDefaultOption().
     */
    private JoinOption joinOption;

    private MultiDataSourceWrap multiDataSourceWrap;

    public LocalJoinExecutor(JoinOption joinOption, MultiDataSourceWrap multiDataSourceWrap) {
        this.joinOption = joinOption;
        this.multiDataSourceWrap = multiDataSourceWrap;
    }

    @Override
    public AbstractDataSourceVisitor execute(AbstractDataSetModel mainDataSetModel){
        JoinOption option = joinOption != null ? joinOption : JoinOption.newDefaultOption();

        // 添加Task
        JoinTaskRequest request = new JoinTaskRequest(multiDataSourceWrap, mainDataSetModel, option);
        request.setRequestInvokeContext(ServerRequestInvokeContext.get());
        // Async mode needs both the option flag and the MultiDataThreadLocalUtil switch. The same
        // test sets the callback's async flag and decides the early throw below.
        request.setJoinTaskCallback(createJoinCallback(option.isAsyn() && MultiDataThreadLocalUtil.getAsyncJoin()));
        JoinTaskPromise taskPromise = JoinTaskManager.getInstance().addJoinTask(request);
        if (option.isAsyn() && MultiDataThreadLocalUtil.getAsyncJoin()) {
            // In async mode the task stays submitted, and the caller gets
            // DuplicatedWaitingWorkException instead of a visitor.
            throw new DuplicatedWaitingWorkException();
        }
        // 同步则等待完成，等待join结果
        AbstractAtomicDataSet mainDataSet = null;
        try {
            mainDataSet = (AbstractAtomicDataSet) taskPromise.get();
            // The returned visitor is looked up in multiDataSourceWrap by the main model's entity
            // names. The promise's own data set is only closed in finally.
            return multiDataSourceWrap.get(mainDataSetModel.getEntityNames());
        } catch (Exception e){
            // Any failure, including interruption while waiting, is logged and yields null. The
            // interrupt flag is restored so callers can still see it.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            LogUtil.error("join error:", e);
            return null;
        } finally {
            CloseUtil.close(new Closeable[]{mainDataSet});
        }
    }

    /**
     * Reads the trace tag, spans, current span, session and async request task from the current
     * thread and stores them in the callback.
     */
    private JoinTaskCallback createJoinCallback(boolean async){
        JoinTaskCallback callbackFunc = new JoinTaskCallback();
        callbackFunc.setTag(TraceSpansCacheUtil.getTag());
        callbackFunc.setCurrentTraceSpans(TracerUtil.getTraceSpans());
        callbackFunc.setQingSession(QingSessionUtil.getQingSessionImpl());
        callbackFunc.setTraceSpan(TracerUtil.getCurrentTraceSpan());
        callbackFunc.setServerRequestInvokeTask(ServerRequestInvokeContext.getAsynServerRequestTL());
        callbackFunc.setAsync(async);
        return callbackFunc;
    }

}
