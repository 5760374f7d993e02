package com.dornemex.bos.qing.common.framework.server.task;

/**
 * The state of the request a thread works for, so that long work can stop when the request is
 * interrupted.
 */
public class ServerRequestInvokeContext {

    private static final ThreadLocal<ServerRequestInvokeContext> CURRENT = new ThreadLocal<ServerRequestInvokeContext>();

    static final ThreadLocal<AsynServerRequestInvokeTask> ASYN_TASK = new ThreadLocal<AsynServerRequestInvokeTask>();

    private volatile boolean interrupt;

    /** The context bound to this thread, or null outside a request. */
    public static ServerRequestInvokeContext get() {
        return CURRENT.get();
    }

    /** Binds the context to this thread; null unbinds. */
    public static void setThreadLocal(ServerRequestInvokeContext context) {
        if (context == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(context);
        }
    }

    /** The task running on this thread when the request is answered later, else null. */
    public static AsynServerRequestInvokeTask getAsynServerRequestTL() {
        return ASYN_TASK.get();
    }

    /** Throws when the context is given and its request was interrupted. */
    public static void staticCheckInterrupt(ServerRequestInvokeContext context) throws InterruptedException {
        if (context != null && context.isInterrupt()) {
            throw new InterruptedException("request interrupted");
        }
    }

    public boolean isInterrupt() {
        return interrupt;
    }
}
