package com.dornemex.bos.qing.common.thread;

/**
 * A task that says itself how long to wait before it runs.
 */
public interface DelayedRunnable extends Runnable {

    /** The delay in milliseconds. */
    long getDelayTime();
}
