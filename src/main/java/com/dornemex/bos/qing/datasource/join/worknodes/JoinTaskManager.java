/*
 * Routes each join task request through a chain of advisors that decide whether it goes to the
 * work node group now, is retried after a fixed delay, or waits in a blocked queue. Delayed tasks
 * come back to the advice step on a single scheduler thread after five seconds. Blocked tasks wait
 * until the node group reports a released task; the scheduler then takes the oldest blocked task
 * that has not timed out and runs the advice again. A submission the node group rejects becomes a
 * blocked task. One monitor recorder counts submits, delays, blocks and timeouts, and it also
 * listens to task releases and memory scans.
 */
package com.dornemex.bos.qing.datasource.join.worknodes;

import com.dornemex.bos.qing.common.memory.MemRuntimeMonitor;
import com.dornemex.bos.qing.datasource.exception.JoinRejectedExecutionException;
import com.dornemex.bos.qing.datasource.join.task.JoinTaskMonitorRecorder;
import com.dornemex.bos.qing.datasource.join.task.JoinTaskPromise;
import com.dornemex.bos.qing.datasource.join.task.JoinTaskRequest;
import com.dornemex.bos.qing.datasource.join.task.JoinTaskRuntime;
import com.dornemex.bos.qing.datasource.join.taskadvise.MemoryAdvisor;
import com.dornemex.bos.qing.datasource.join.taskadvise.TaskAdvisable;
import com.dornemex.bos.qing.datasource.join.taskadvise.TaskAdvise;
import com.dornemex.bos.qing.datasource.join.taskadvise.WorkNodeStateAdvisor;
import com.dornemex.bos.qing.datasource.join.util.JoinUtil;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.bos.qing.util.ThreadPoolManage;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class JoinTaskManager {
    /**
     * Created eagerly, so the constructor registers its listeners once per class load.
     */
    private static JoinTaskManager instance = new JoinTaskManager();
    
    /**
     * Order matters: selectAdvise asks the memory advisor first and stops at the first advice that
     * is not SUBMIT.
     */
    private List<TaskAdvisable> taskAdvisables = new ArrayList<TaskAdvisable>();
    //用于延迟任务定时递交
    private ScheduledExecutorService schedulor = Executors.newSingleThreadScheduledExecutor(new ThreadPoolManage.NamedThreadFactory("Qing-Join-Task-Schedule-Thread"));
    
    /**
     * FIFO queue guarded by its own monitor, which is separate from the instance lock held by
     * processByAdvise.
     */
    private LinkedList<JoinTaskPromise> blockedTasks = new LinkedList<JoinTaskPromise>();

    //延迟5秒再提交
    private static final int DELAY_SUBMIT_TIME = 5;

    private JoinWorkNodeGroup workNodeGroup = new JoinWorkNodeGroup();

    private JoinTaskMonitorRecorder taskMonitorDataRecorder = new JoinTaskMonitorRecorder();

    private JoinTaskManager() {
        //监控数据收集器同时加入到内存监听器和任务释放监听器中，用于收集系统运行数据
        taskAdvisables.add(new MemoryAdvisor());
        taskAdvisables.add(new WorkNodeStateAdvisor());

        // A release triggers one attempt to run a blocked task.
        workNodeGroup.regTaskReleaseListener(new TaskReleaseListenerImpl());
        // The recorder gets release events and memory scan events so it can collect runtime
        // statistics.
        workNodeGroup.regTaskReleaseListener(taskMonitorDataRecorder);
        MemRuntimeMonitor.getInstance().unSafeAddScanListener(taskMonitorDataRecorder);
    }

    public static JoinTaskManager getInstance() {
        return instance;
    }

    /**
     * 增加一个关联任务
     * @param taskRequest 任务请求
     * @return 该任务的promise
     */
    public JoinTaskPromise addJoinTask(JoinTaskRequest taskRequest) {
        // Counted once per request, before any advice, so later delays or blocks of the same task
        // do not raise it again.
        taskMonitorDataRecorder.incrementTotalSubmitCount();
        JoinTaskPromise joinTaskPromise = new JoinTaskPromise(taskRequest);
        processByAdvise(joinTaskPromise);
        return joinTaskPromise;
    }

    public JoinTaskMonitorRecorder getTaskMonitorDataRecorder() {
        return taskMonitorDataRecorder;
    }

    /**
     * Synchronized so that choosing advice and acting on it cannot interleave with another caller
     * or a scheduler retry on this instance.
     */
    private synchronized void processByAdvise(JoinTaskPromise taskPromise) {
        //根据建议做出延迟、阻塞、提交的操作
        TaskAdvise advise = selectAdvise();
        switch (advise) {
            case BLOCK:
                doBlock(taskPromise);
                break;
            case DELAY:
                doDelay(taskPromise);
                break;
            case SUBMIT:
                doSubmit(taskPromise);
                break;
        }
    }

    /**
     * 阻塞该任务，并在合适的时机提交给WorkNodeGroup。不直接提交是因为要判断是否已经超时，如果已经超时就不再提交了
     * @param taskPromise 待阻塞的任务
     */
    private void doBlock(JoinTaskPromise taskPromise) {
        LogUtil.info(JoinUtil.joinLogPrefix() + "join task is blocked.taskId:" + taskPromise.getTaskRequest().getTaskId());
        synchronized (blockedTasks) {
            blockedTasks.add(taskPromise);
            taskMonitorDataRecorder.incrementBlockedTask();
        }
    }

    private void doDelay(JoinTaskPromise taskPromise) {
        JoinTaskRequest taskConfig = taskPromise.getTaskRequest();
        // The count grows on every pass, so one task can be delayed several times in a row.
        taskConfig.increaseDelay();

        String entityNames = taskConfig.getDataSetModel().getEntityNames().toString();
        LogUtil.info(JoinUtil.joinLogPrefix() + "join task is delayed,entityNames:" + entityNames + " ,delayCount="
                + taskConfig.getDelayCount());
        taskMonitorDataRecorder.incrementDelayedTask();
        // The runner asks for advice again when it fires; it does not force a submit.
        schedulor.schedule(new DelayTaskRunner(taskPromise), DELAY_SUBMIT_TIME, TimeUnit.SECONDS);
    }

    private void doSubmit(JoinTaskPromise taskPromise) {
        try {
            // On success the runtime is attached to the promise so the caller can follow
            // execution.
            JoinTaskRuntime runtime = workNodeGroup.submitTask(taskPromise.getTaskRequest());
            taskPromise.setRuntime(runtime);
        } catch (JoinRejectedExecutionException e) {
            //工作节点拒绝执行时转为阻塞
            doBlock(taskPromise);
        }

    }

    /**
     * 根据当前状态来判断是否能够立即提交
     * @return 能否立即提交
     */
    public boolean isCanSubmitImmediate() {
        // Asks the same advisor chain but does not queue, delay or submit anything.
        TaskAdvise taskAdvise = selectAdvise();
        return taskAdvise == TaskAdvise.SUBMIT;
    }

    private TaskAdvise selectAdvise() {
        //遇到阻塞或延迟建议即停止，否则采用最后一个建议
        TaskAdvise advise = TaskAdvise.SUBMIT;
        for (TaskAdvisable taskAdvisor : taskAdvisables) {
            advise = taskAdvisor.getAdvise();
            if (advise == TaskAdvise.SUBMIT) {
                continue;
            } else if (advise == TaskAdvise.BLOCK) {
                break;
            } else if (advise == TaskAdvise.DELAY) {
                break;
            }
        }
        return advise;
    }

    /**
     * 判断当前工作节点是否处于繁忙状态
     * @return 是否满负载
     */
    public boolean isWorkNodesBusy() {
        return workNodeGroup.isFullLoad();
    }

    /**
     * 任务释放时，调度执行一个阻塞的任务
     */
    private class TaskReleaseListenerImpl implements TaskReleaseListener {

        @Override
        public void taskReleased(int state) {
            // Zero delay, but the work moves onto the scheduler thread, so the thread that
            // reported the release does not run processByAdvise itself.
            schedulor.schedule(new BlockTaskInvoker(), 0, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * 在任务获得释放时，尝试执行一个阻塞的任务
     */
    private class BlockTaskInvoker implements Runnable {

        @Override
        public void run() {
            JoinTaskPromise taskPromise = takeOneBlockedTask();
            if (null != taskPromise) {
                taskMonitorDataRecorder.decrementBlockedTask();

                LogUtil.info(JoinUtil.joinLogPrefix() + "invoke block task, taskID:"
                        + taskPromise.getTaskRequest().getTaskId());
                // The advice can block the task again, which puts it at the tail of the queue.
                processByAdvise(taskPromise);
            }
        }
    }

    private JoinTaskPromise takeOneBlockedTask() {
        synchronized (blockedTasks) {
            // Timed-out entries are removed and recorded as timeouts until a live task is found;
            // returns null when the queue runs empty.
            while (blockedTasks.size() > 0) {
                JoinTaskPromise taskPromise = blockedTasks.removeFirst();
                if (!taskPromise.isTimeoutBeforeSubmit()) {
                    return taskPromise;
                }
                taskMonitorDataRecorder.timeout(taskPromise.getTaskRequest().getTaskId(), null);
            }
            return null;
        }
    }

    private class DelayTaskRunner implements Runnable {

        private JoinTaskPromise taskPromise;

        public DelayTaskRunner(JoinTaskPromise taskPromise) {
            this.taskPromise = taskPromise;
        }

        @Override
        public void run() {
            // Decremented before the timeout check, so a timed-out task also leaves the delayed
            // count.
            taskMonitorDataRecorder.decrementDelayedTask();

            //如果超时一定是要提交失败的，所以这里可以提前判断处理。
            if (this.taskPromise.isTimeoutBeforeSubmit()) {
                taskMonitorDataRecorder.timeout(taskPromise.getTaskRequest().getTaskId(), null);
                return;
            }

            processByAdvise(taskPromise);
        }
    }

    /**
     * 工作节点中当前的任务总数
     * @return 任务总数
     */
    public int getTotalRunningTask() {
        // Counts tasks currently held by the work nodes; blocked or delayed tasks are not
        // included.
        return this.workNodeGroup.getCurrentTotalTask();
    }
}
