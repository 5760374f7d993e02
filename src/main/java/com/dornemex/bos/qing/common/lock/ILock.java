package com.dornemex.bos.qing.common.lock;

/**
 * A named lock. unlock() does nothing when the current thread does not hold the lock.
 */
public interface ILock {

    void lock();

    /** Takes the lock only if it is free now. */
    boolean tryLock() throws InterruptedException, QingLockRequireException;

    /** Waits at most ms milliseconds for the lock. */
    boolean tryLock(long ms) throws InterruptedException, QingLockRequireException;

    void unlock();
}
