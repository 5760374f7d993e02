/*
 * Subclass of the JDK fork-join pool that adds a constructor taking a named thread factory. Every
 * worker created through that factory is named from a prefix plus a counter. The counter is
 * static, so numbers keep increasing across all pools and factories that use this thread class in
 * the JVM.
 */
package com.dornemex.bos.qing.datasource.join.base;

import java.util.Locale;
import java.util.concurrent.ForkJoinWorkerThread;
import java.util.concurrent.atomic.AtomicInteger;

public class ForkJoinPool extends java.util.concurrent.ForkJoinPool{

    public ForkJoinPool() {
        super();
    }

    public ForkJoinPool(int parallelism, ForkJoinWorkerThreadFactory factory, Thread.UncaughtExceptionHandler handler, boolean asyncMode) {
        super(parallelism, factory, handler, asyncMode);
    }

    public ForkJoinPool(int parallelism) {
        super(parallelism);
    }

    public ForkJoinPool(int parallelism, NamedForkJoinWorkerThreadFactory factory) {
        // Passes a null exception handler and asyncMode false, so this constructor uses LIFO task
        // order and no custom uncaught-exception handling.
        super(parallelism, factory, null, false);
    }

    public static class NamedForkJoinWorkerThreadFactory implements ForkJoinWorkerThreadFactory {
        private String threadNamePrefix;
        public NamedForkJoinWorkerThreadFactory(String threadNamePrefix) {
            this.threadNamePrefix = threadNamePrefix;
        }

        @Override
        public ForkJoinWorkerThread newThread(java.util.concurrent.ForkJoinPool pool) {
            return new NameForkJoinWorkerThread(pool, threadNamePrefix);
        }
    }

    private static class NameForkJoinWorkerThread extends ForkJoinWorkerThread {
        // shared by all worker threads so each gets its own number
        private static final AtomicInteger threadNumber = new AtomicInteger(1);
        public NameForkJoinWorkerThread(java.util.concurrent.ForkJoinPool pool, String threadNamePrefix) {
            super(pool);
            // With prefix "join", the name becomes "join-thread-1" for the first worker created
            // anywhere, then "join-thread-2", and so on; a null or empty prefix gives
            // "Qing-thread-N".
            threadNamePrefix = String.format(Locale.ROOT, "%s-thread", checkPrefix(threadNamePrefix));
            String threadName = String.format(Locale.ROOT, "%s-%d", threadNamePrefix, threadNumber.getAndIncrement());
            this.setName(threadName);
        }
        private static String checkPrefix(String prefix) {
            return prefix == null || prefix.length() == 0? "Qing": prefix;
        }
    }
}
