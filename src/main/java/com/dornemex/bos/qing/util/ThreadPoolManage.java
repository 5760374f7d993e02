/*
 * Keeps one lazily created cached thread pool per QingThreadPoolName and runs callables on it with
 * a QingContext bound while each task runs. getPool creates a pool on its first request under the
 * class lock, and excuteThreadWithContext wraps the task so that the context is set on the worker
 * thread before the task starts.
 */
package com.dornemex.bos.qing.util;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import com.dornemex.bos.qing.common.context.QingContext;

public class ThreadPoolManage {

    public enum QingThreadPoolName {
        QING_LONG_TIME_TASK_HANDLER
    }

    /**
     * Filled only by getPool under its lock; once a pool is made, every later call with that name
     * reuses it.
     */
    private static final Map<QingThreadPoolName, ExecutorService> POOLS = new EnumMap<QingThreadPoolName, ExecutorService>(
            QingThreadPoolName.class);

    private static synchronized ExecutorService getPool(QingThreadPoolName name) {
        ExecutorService pool = POOLS.get(name);
        if (pool == null) {
            // A cached pool starts a new thread whenever none is idle, so the number of tasks
            // running at once has no bound here.
            pool = Executors.newCachedThreadPool(new NamedThreadFactory(name.name()));
            POOLS.put(name, pool);
        }
        return pool;
    }

    /**
     * Runs the task on the named pool with ctx bound as the current context. The binding is
     * cleared afterwards because pool threads are reused.
     */
    public static <T> Future<T> excuteThreadWithContext(QingThreadPoolName name, final Callable<T> task,
            final QingContext ctx) {
        // A failure in the task reaches the caller through the returned Future's get, wrapped in
        // an ExecutionException.
        return getPool(name).submit(new Callable<T>() {
            @Override
            public T call() throws Exception {
                QingContext.setCurrent(ctx);
                try {
                    return task.call();
                } finally {
                    QingContext.setCurrent(null);
                }
            }
        });
    }

    /**
     * Makes daemon threads named prefix-1, prefix-2, ...
     */
    public static class NamedThreadFactory implements ThreadFactory {
        private final String prefix;
        /**
         * Each factory has its own counter starting at 0, so the first thread of
         * QING_LONG_TIME_TASK_HANDLER is named QING_LONG_TIME_TASK_HANDLER-1.
         */
        private final AtomicInteger count = new AtomicInteger();

        public NamedThreadFactory(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, prefix + "-" + count.incrementAndGet());
            // Daemon threads do not keep the JVM alive once all other threads have ended.
            thread.setDaemon(true);
            return thread;
        }
    }
}
