/*
 * Holds join tasks sent back for retry and resubmits them a few at a time, paced by memory
 * warnings. Tasks wait in submitList until the memory observer, registered when the first retry
 * arrives, calls prepareToRetry. That call sorts them smallest first, moves up to the allowed
 * parallelism into pendingList and marks their IDs as retrying. A single worker thread takes from
 * pendingList and resubmits each task to the node it came from. The lock guards submitList,
 * retryingTaskIds and the registration flag, and retryFinish removes the observer and resets the
 * round once nothing is waiting or running.
 */
package com.dornemex.bos.qing.datasource.join.worknodes;

import com.dornemex.bos.qing.common.memory.MemRuntimeMonitor;
import com.dornemex.bos.qing.common.memory.MemWarningLevel;
import com.dornemex.bos.qing.common.memory.MemoryObserver;
import com.dornemex.bos.qing.datasource.join.config.QingJoinConfig;
import com.dornemex.bos.qing.datasource.join.task.JoinTaskRuntime;
import com.dornemex.bos.qing.datasource.join.task.TaskTimeoutListener;
import com.dornemex.bos.qing.datasource.join.util.JoinUtil;
import com.dornemex.bos.qing.datasource.model.AbstractDataSetModel;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.bos.qing.util.ThreadPoolManage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 用于执行join任务的重试
 */
public class TaskRetryExecutor {

    private static final TaskRetryExecutor instance = new TaskRetryExecutor();

    /**
     * Tasks waiting for their turn to retry; guarded by lock and sorted just before each batch is
     * taken.
     */
    private List<RetryTask> submitList = new ArrayList<RetryTask>();

    /**
     * Handoff to the worker thread; a task is only added here after its ID was put in
     * retryingTaskIds.
     */
    private LinkedBlockingQueue<RetryTask> pendingList = new LinkedBlockingQueue<RetryTask>();

    /**
     * Highest retry count among tasks submitted in the current round. It selects the parallelism
     * in getMaxParalise and goes back to 1 when retryFinish finds nothing left.
     */
    private volatile int globalRetryTimes = 1;

    /**
     * IDs of tasks queued or running as a retry; together with submitList it decides whether a
     * retry round is still in progress.
     */
    private Set<String> retryingTaskIds = new HashSet<String>();

    private Object lock = new Object();

    private volatile boolean isObserverRegisterd = false;

    private ExecutorService retryExecutor = Executors
            .newSingleThreadExecutor(new ThreadPoolManage.NamedThreadFactory("Qing-Join-Task-Retry-Thread"));

    /**
     * Configured parallelism; any value above 0 overrides the computed one.
     */
    private int maxRetryParalise;

    private MemWarningLevel retryTriggerLevel;

    /**
     * Reads the parallelism and trigger level once, and starts the worker, which blocks on
     * pendingList until interrupted.
     */
    private TaskRetryExecutor() {
        this.maxRetryParalise = QingJoinConfig.getInstance().getMaxRetryParallise();
        this.retryTriggerLevel = QingJoinConfig.getInstance().getRetryTriggerLevel();
        this.retryExecutor.submit(new RetryWorker());
    }

    public static TaskRetryExecutor getInstance() {
        return instance;
    }

    public void submitRetryTask(JoinWorkNode workNode, JoinTaskRuntime runtime) {
        synchronized (this.lock) {
            // Keeps the maximum. Tasks on their 1st and 3rd retry make the round count 3, which
            // limits parallelism to 1 when none is configured.
            this.globalRetryTimes = this.globalRetryTimes < runtime.getRetryTimes() ?
                    runtime.getRetryTimes() :
                    this.globalRetryTimes;
            // A task coming back for another retry no longer counts as running; it is only waiting
            // again.
            this.retryingTaskIds.remove(runtime.getTaskId());
            this.submitList.add(new RetryTask(workNode, runtime));
            // The observer is registered once per round; retryFinish clears the flag and
            // unregisters it under the ID that getObserverId returns.
            if (!this.isObserverRegisterd) {
                this.isObserverRegisterd = true;
                MemRuntimeMonitor.getInstance().registerIfAbsent(new MemObserverImpl());
            }
        }
    }

    public TaskTimeoutListener timeoutListener() {
        return new TimeoutListenerImpl();
    }

    public void retryFinish(String taskId) {
        synchronized (this.lock) {
            this.retryingTaskIds.remove(taskId);
            // The round closes only when nothing is waiting and nothing is running: the observer
            // is removed and the retry count reset.
            if (submitList.size() == 0 && this.retryingTaskIds.size() == 0) {
                MemRuntimeMonitor.getInstance().unRegister(TaskRetryExecutor.class.getName());
                this.globalRetryTimes = 1;
                isObserverRegisterd = false;
            }
        }
    }

    public boolean hasRetryTask() {
        synchronized (this.lock) {
            return submitList.size() > 0 || this.retryingTaskIds.size() > 0;
        }
    }

    public int getTotalRetryTaskSize() {
        synchronized (this.lock) {
            return submitList.size() + this.retryingTaskIds.size();
        }
    }

    private static class RetryTask implements Comparable<RetryTask> {

        private JoinWorkNode workNode;

        private JoinTaskRuntime runtime;

        public RetryTask(JoinWorkNode workNode, JoinTaskRuntime runtime) {
            this.workNode = workNode;
            this.runtime = runtime;
        }

        /**
         * Smaller work comes first. 5 fields × 1000 rows = 5000 sorts after 10 fields × 200 rows =
         * 2000. If either task has no positive advised row count, only the field counts are
         * compared.
         */
        @Override
        public int compareTo(RetryTask o) {
            //两个任务都有记录数时，按字段数乘记录数排序，否则按字段个数排序，值越小越靠前
            AbstractDataSetModel thisModel = this.runtime.getTaskRequest().getDataSetModel();
            AbstractDataSetModel targetModel = o.runtime.getTaskRequest().getDataSetModel();
            int thisModelFieldSize = thisModel.getMetaInfo().getSize();
            int targetModelFieldSize = targetModel.getMetaInfo().getSize();
            if (this.runtime.getTotalAdviseRow() > 0 && o.runtime.getTotalAdviseRow() > 0) {
                //如果两个任务的记录数都大于0
                return Long.compare(thisModelFieldSize * this.runtime.getTotalAdviseRow(),
                        targetModelFieldSize * o.runtime.getTotalAdviseRow());
            }
            return Integer.compare(thisModelFieldSize, targetModelFieldSize);
        }
    }

    private class TimeoutListenerImpl implements TaskTimeoutListener {

        @Override
        public void timeout(String joinTaskId, JoinTaskRuntime taskRuntime) {
            synchronized (lock) {
                // A task already handed to the worker is left to finish its retry.
                if (retryingTaskIds.contains(taskRuntime.getTaskId())) {
                    //如果任务正在执行忽略超时事件
                    return;
                }
                // A waiting task that timed out is dropped from the queue and its node
                // force-finishes it; a task found in neither collection is ignored.
                Iterator<RetryTask> it = submitList.iterator();
                while (it.hasNext()) {
                    RetryTask rt = it.next();
                    if (rt.runtime.getTaskId().equals(taskRuntime.getTaskId())) {
                        it.remove();
                        rt.workNode.forceFinishRetryTaskOnTimeout(taskRuntime);
                        break;
                    }
                }
            }

        }
    }

    private class RetryWorker implements Runnable {

        /**
         * Set to false only by stop(); otherwise the loop ends when take() is interrupted.
         */
        private boolean running = true;

        @Override
        public void run() {
            try {
                while (running) {
                    // Blocks until prepareToRetry queues a task; tasks run one at a time on this
                    // single thread.
                    RetryTask retryTask = pendingList.take();
                    doRetry(retryTask);
                }
            } catch (InterruptedException e) {
                LogUtil.error(JoinUtil.joinLogPrefix() + " retry thread interrupt", e);
            }
        }

        public void stop() {
            this.running = false;
        }

        private void doRetry(RetryTask retryTask) {
            JoinWorkNode workNode = retryTask.workNode;
            JoinTaskRuntime taskRuntime = retryTask.runtime;
            LogUtil.info(JoinUtil.joinLogPrefix() + "retry join task:" + taskRuntime.getTaskId());
            try {
                // The task goes back to the node it came from, not through the group's node
                // selection.
                workNode.submitJoin(taskRuntime);
            } catch (Exception e) {
                LogUtil.error(JoinUtil.joinLogPrefix() + " retry task error:" + taskRuntime.getTaskId(), e);
                // A failed resubmit ends the task with a null result rather than queueing it
                // again.
                taskRuntime.end(null);
            }
        }
    }

    private void prepareToRetry(int retryTaskSize) {
        synchronized (lock) {
            // Only enough tasks are queued to bring the retrying count up to retryTaskSize.
            if (this.retryingTaskIds.size() >= retryTaskSize) {
                //如果正在执行的重试任务数等于准备要提交的重试任务数， 则不提交
                return;
            }
            // Sorted ascending by compareTo, so the lightest tasks are taken first.
            Collections.sort(this.submitList);
            // Only the gap is filled: a limit of 3 with 1 task already retrying takes up to 2
            // more.
            int toSubmit = retryTaskSize - this.retryingTaskIds.size();
            for (int i = 0; i < toSubmit; i++) {
                if (!this.submitList.isEmpty()) {
                    RetryTask task = this.submitList.remove(0);
                    // A task whose reset fails is removed from the waiting list but is neither
                    // marked as retrying nor queued.
                    if (task.runtime.resetBeforeRetry()) {
                        this.retryingTaskIds.add(task.runtime.getTaskId());
                        this.pendingList.add(task);
                    }
                }
            }
        }
    }

    private int getCurrentSubmitRetryTaskSize() {
        synchronized (this.lock) {
            return submitList.size();
        }
    }

    /**
     * 内存观察者实现，根据内存告警级别触发重试
     */
    private class MemObserverImpl implements MemoryObserver {

        private long waitTimes = 0;

        private static final int MAX_WAIT_TIME = 2;

        /**
         * Parallelism fixed for the first round. It is -1 until first computed and then kept for
         * the life of this observer.
         */
        private int initialParalise = -1;

        @Override
        public void notifyMemoryWarning(MemWarningLevel warningLevel, double currentOldSpaceRatio) {
            // The first two notifications after registration are ignored, so retrying starts from
            // the third.
            if (waitTimes < MAX_WAIT_TIME) {
                //前几次通知先跳过
                waitTimes++;
                return;
            }
            // A level with a higher priority than the configured trigger level skips this
            // notification. With no configured level, every level allows retrying.
            if (null != TaskRetryExecutor.this.retryTriggerLevel &&
                    warningLevel.getPriority() > TaskRetryExecutor.this.retryTriggerLevel.getPriority()) {
                //只有等于或低于配置的告警级，才开始执行重试
                return;
            }
            int paraliseSize = getMaxParalise();
            prepareToRetry(paraliseSize);
        }

        /**
         * Without a configured value: 10 tasks waiting at the first counted notification give 5
         * for the first round, 2 (half of 5) for a second round and 1 for later rounds. Half of 0
         * or 1 is raised to 1, and if initialParalise was never set before round two, half of -1
         * also gives 1.
         */
        private int getMaxParalise() {
            //如果有配置的并发度，则直接返回配置的值
            if (TaskRetryExecutor.this.maxRetryParalise > 0) {
                return TaskRetryExecutor.this.maxRetryParalise;
            }
            if (TaskRetryExecutor.this.globalRetryTimes == 1) {
                //首次重试，则并发度为总重试任务的一半
                if (this.initialParalise == -1) {
                    int totalRetrySize = getCurrentSubmitRetryTaskSize();
                    this.initialParalise = getHalfSize(totalRetrySize);
                }
                return this.initialParalise;
            }
            if (TaskRetryExecutor.this.globalRetryTimes == 2) {
                //如果重试第二次，则并发度为总重试任务的四分之一
                return getHalfSize(this.initialParalise);
            }
            //如果重试超过2次的，则一次只能重试一个任务
            return 1;
        }

        private int getHalfSize(int totalRetrySize) {
            int half = totalRetrySize / 2;
            return half == 0 ? 1 : half;
        }

        @Override
        public MemWarningLevel lowestLevel() {
            return MemWarningLevel.NORMAL;
        }

        @Override
        public int getPriority() {
            return 0;
        }

        @Override
        public String getObserverId() {
            // The same ID that retryFinish passes to unRegister.
            return TaskRetryExecutor.class.getName();
        }

    }

}
