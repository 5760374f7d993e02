/*
 * One ScheduledThreadPoolExecutor with one thread per available processor runs every delayed and
 * periodic task of the server. The static methods only pass tasks on, with a delay in milliseconds
 * or in the given unit. Threads are named Qing-Global-Scheduler-N, with N counting up from 1.
 */
package com.dornemex.bos.qing.common.thread;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The one scheduler of the server. Its threads are daemons, so it never keeps the JVM alive.
 */
public class GlobalScheduledExecutor {

    /**
     * The core size fixes how many tasks can run at once, so a long task delays the tasks queued
     * behind it.
     */
    private static final ScheduledExecutorService EXECUTOR = new ScheduledThreadPoolExecutor(
            Runtime.getRuntime().availableProcessors(), new ThreadFactory() {
                private final AtomicInteger count = new AtomicInteger();

                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "Qing-Global-Scheduler-" + count.incrementAndGet());
                    thread.setDaemon(true);
                    return thread;
                }
            });

    public static void schedule(DelayedRunnable runnable) {
        // The delay is read once, when the task is scheduled: a getDelayTime of 500 runs the task
        // about half a second later.
        schedule(runnable, runnable.getDelayTime());
    }

    public static void schedule(Runnable runnable, long delayMs) {
        EXECUTOR.schedule(runnable, delayMs, TimeUnit.MILLISECONDS);
    }

    public static void scheduleAtFixRate(Runnable runnable, long initialDelay, long period, TimeUnit unit) {
        // At a fixed rate, a run that lasts longer than the period makes the next one start late
        // rather than overlap, and a run that throws cancels all later runs, which is why
        // MemRuntimeMonitor catches its failures.
        EXECUTOR.scheduleAtFixedRate(runnable, initialDelay, period, unit);
    }
}
