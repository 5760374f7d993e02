/*
 * Checks that a lock keyed by a string survives a stray unlock and still excludes other threads.
 * The main thread unlocks without holding the lock and then takes it. A second thread then uses
 * createGlobalLock on the same key; it must fail both to release the lock and to get it within 50
 * ms. Once the owner unlocks, a lock from createLock must succeed in that thread.
 */
package com.dornemex.bos.qing.common.lock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;

public class LockFactoryTest {

    @Test
    public void unlockWithoutHoldingLeavesTheLockWorking() throws Exception {
        final String key = "LockFactoryTest";
        final ILock lock = LockFactory.createLock(key);
        lock.unlock();
        assertTrue(lock.tryLock());
        ExecutorService other = Executors.newSingleThreadExecutor();
        try {
            // another thread neither frees the lock by unlocking it nor gets it while held
            assertFalse(other.submit(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    ILock same = LockFactory.createGlobalLock(key);
                    same.unlock();
                    return same.tryLock(50);
                }
            }).get());
            // The owning thread's unlock frees the key, so the second task can now take the lock
            // and release it.
            lock.unlock();
            assertTrue(other.submit(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    ILock same = LockFactory.createLock(key);
                    boolean got = same.tryLock();
                    same.unlock();
                    return got;
                }
            }).get());
        } finally {
            other.shutdown();
        }
    }
}
