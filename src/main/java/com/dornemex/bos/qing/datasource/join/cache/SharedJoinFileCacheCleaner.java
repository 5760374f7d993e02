/*
 * A delayed task that releases a set of shared join-file cache entries, each under a global lock
 * named by its key. For every key whose lock it gets, it decrements the entry's share count,
 * removes the entry when it is missing or the count reaches zero, and otherwise writes it back.
 * Keys whose lock it cannot get stay pending, and the same instance reschedules itself until none
 * remain.
 */
package com.dornemex.bos.qing.datasource.join.cache;

import com.dornemex.bos.qing.common.lock.ILock;
import com.dornemex.bos.qing.common.lock.LockFactory;
import com.dornemex.bos.qing.common.lock.QingLockRequireException;
import com.dornemex.bos.qing.common.session.IGlobalQingSession;
import com.dornemex.bos.qing.common.session.QingSessionUtil;
import com.dornemex.bos.qing.common.thread.DelayedRunnable;
import com.dornemex.bos.qing.common.thread.GlobalScheduledExecutor;
import com.dornemex.bos.qing.util.LogUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SharedJoinFileCacheCleaner implements DelayedRunnable {

    private Set<String> clearedJoinFileKey = new HashSet<String>();

    public SharedJoinFileCacheCleaner(Set<String> clearedJoinFileKey) {
        // The keys are copied into a private set, because the loop removes handled keys and later
        // changes to the caller's set must not affect this task.
        this.clearedJoinFileKey.addAll(clearedJoinFileKey);
    }

    @Override
    public void run() {
        if(clearedJoinFileKey.size() == 0) {
            return;
        }
        IGlobalQingSession globalQingSession = QingSessionUtil.getGlobalQingSessionImpl();
        ILock lock;
        for(Iterator<String> iterator = clearedJoinFileKey.iterator(); iterator.hasNext();) {
            String joinFileKey = iterator.next();
            lock = LockFactory.createGlobalLock(joinFileKey);
            try {
                boolean succeed = lock.tryLock();
                // When tryLock fails, the key is left in the set so that the rescheduled run tries
                // it again.
                if(succeed) {
                    SharedJoinFile sharedJoinFile = (SharedJoinFile) globalQingSession.getCache(joinFileKey, SharedJoinFile.class);
                    if(null != sharedJoinFile) {
                        sharedJoinFile.decreaseCount();
                    }
                    if(sharedJoinFile == null || sharedJoinFile.getSharedCount() == 0) {
                        globalQingSession.remove(joinFileKey);
                        if(sharedJoinFile != null) {
                            LogUtil.info("remove shared join file cache info:" + sharedJoinFile.getJoinFileName());
                        }
                    } else {
                        // The decremented count is written back to the global session so that
                        // other holders see the new value.
                        globalQingSession.setCache(sharedJoinFile);
                    }
                    iterator.remove();
                }
            } catch (InterruptedException e) {
                // Interruption stops processing the remaining keys, but because they are still
                // pending, the task is scheduled again below.
                break;
            } catch (QingLockRequireException e) {
                // A lock acquisition failure is logged and the key stays pending for the next run.
                LogUtil.error("", e);
            } finally {
                lock.unlock();
            }
        }
        // 仍有未清理的key时，稍后重试
        if(clearedJoinFileKey.size() > 0) {
            GlobalScheduledExecutor.schedule(this);
        }
    }

    @Override
    public long getDelayTime() {
        // Retries happen 10,000 ms, or 10 seconds, after scheduling.
        return 1000 * 10;
    }
}
