/*
 * createLock finds or makes one ReentrantLock per key in a static map and wraps it in a new
 * LocalLock on each call, so every wrapper for a key shares one lock. Entries are never removed
 * from the map.
 */
package com.dornemex.bos.qing.common.lock;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Named locks within this JVM: the same key always gives the same underlying lock. With one
 * server process a global lock is the same as a local one.
 */
public class LockFactory {

    private static final ConcurrentMap<String, ReentrantLock> LOCKS = new ConcurrentHashMap<String, ReentrantLock>();

    public static ILock createLock(String key) {
        ReentrantLock lock = LOCKS.get(key);
        if (lock == null) {
            ReentrantLock created = new ReentrantLock();
            // Two threads may both see null above; putIfAbsent lets only one lock in, and the
            // thread that loses drops its own and uses the winner's.
            lock = LOCKS.putIfAbsent(key, created);
            if (lock == null) {
                lock = created;
            }
        }
        return new LocalLock(lock);
    }

    public static ILock createGlobalLock(String key) {
        return createLock(key);
    }

    private static class LocalLock implements ILock {

        private final ReentrantLock lock;

        LocalLock(ReentrantLock lock) {
            this.lock = lock;
        }

        @Override
        public void lock() {
            lock.lock();
        }

        @Override
        public boolean tryLock() {
            return lock.tryLock();
        }

        @Override
        public boolean tryLock(long ms) throws InterruptedException {
            return lock.tryLock(ms, TimeUnit.MILLISECONDS);
        }

        @Override
        public void unlock() {
            // ReentrantLock.unlock throws IllegalMonitorStateException for a thread that does not
            // hold it; because the lock is reentrant, each call releases only one hold.
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }
}
