/*
 * Spreads join task requests over a fixed set of JoinWorkNode instances that share one
 * GlobalTaskCounter capping the total tasks in flight. submitTask runs the node list through an
 * ordered filter chain, takes a slot on the shared counter, then hands the request to the first
 * node left. Node state changes are handled on the global scheduler. A node turning idle stops
 * being memory-monitored and pulls one waiting task from another node, and a node leaving idle
 * starts being monitored. A fixed-rate job asks every node every ten seconds to check its
 * long-running tasks.
 */
package com.dornemex.bos.qing.datasource.join.worknodes;

import com.dornemex.bos.qing.common.memory.MemRuntimeMonitor;
import com.dornemex.bos.qing.common.thread.DelayedRunnable;
import com.dornemex.bos.qing.common.thread.GlobalScheduledExecutor;
import com.dornemex.bos.qing.datasource.exception.JoinRejectedExecutionException;
import com.dornemex.bos.qing.datasource.join.config.QingJoinConfig;
import com.dornemex.bos.qing.datasource.join.task.JoinTaskRequest;
import com.dornemex.bos.qing.datasource.join.task.JoinTaskRuntime;
import com.dornemex.bos.qing.datasource.join.util.JoinUtil;
import com.dornemex.bos.qing.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 多个JoinWorkNode负责响应并执行join任务
 */
class JoinWorkNodeGroup {

    /** 每个work node执行的执行线程数 */
    private static final int EACH_NODE_POOLSIZE = 4;

    /** 所有的work node */
    private List<JoinWorkNode> workNodes = new ArrayList<JoinWorkNode>();

    /** 全局任务计数器 */
    private GlobalTaskCounter globalTaskCounter;

    /**
     * Applied in insertion order, each filter narrowing the list produced by the one before it;
     * filled by initFilterChain.
     */
    private List<WorkNodeFilter> nodeFilterChain = new ArrayList<WorkNodeFilter>();

    protected JoinWorkNodeGroup() {
        // The counter must exist before initWorkNodes, because every node is built with a
        // reference to it.
        this.globalTaskCounter = new GlobalTaskCounter();
        initWorkNodes();
        initFilterChain();
        // The first check runs 10 seconds after construction, then every 10 seconds on the global
        // scheduler.
        GlobalScheduledExecutor.scheduleAtFixRate(new LongTimeRunTaskChecker(),
                10L, 10L, TimeUnit.SECONDS);
    }

    private void initFilterChain() {
        //第一个filter负责：不能过载
        this.nodeFilterChain.add(new NotFullLoadNodeFilter());

        //第二个filter负责：优先负载轻的任务
        this.nodeFilterChain.add(new NoLargeTaskWorkNodeFilter());

        //第三个filter负责：排除掉任务执行很长时间的work node
        this.nodeFilterChain.add(new NoLongTimeTaskWorkNodeFilter());

        //最后一个filter负责：负载值最小的work node
        this.nodeFilterChain.add(new MinLoadedWorkNodeFilter());
    }

    private void initWorkNodes() {
        //计算work node的数量
        int workNodeSize = calculateWorkNodeSize();
        // Sum of every node's getMaxLimit(). With 9 nodes of limit L the counter starts at 9L, so
        // the group-wide cap equals the combined node limits.
        int maxLimitCount = 0;
        for (int i = 0; i < workNodeSize; i++) {
            JoinWorkNode workNode = new JoinWorkNode(EACH_NODE_POOLSIZE, this.globalTaskCounter);
            this.workNodes.add(workNode);
            maxLimitCount += workNode.getMaxLimit();
        }
        //设置全局任务统计， 用以判断系统内正在执行的任务数
        this.globalTaskCounter.initCount(maxLimitCount);
        // Registered only after all nodes exist, so every node gets the same listener instance.
        registerNodeStateListener(new NodeStateChangeImpl());
    }

    void registerNodeStateListener(NodeStateChangLisener stateChangLisener) {
        for (JoinWorkNode workNode : this.workNodes) {
            workNode.setNodeStateListener(stateChangLisener);
        }
    }

    public void regTaskReleaseListener(TaskReleaseListener releaseListener) {
        this.globalTaskCounter.addTaskReleaseListener(releaseListener);
    }

    /**
     * 配置的数量合法时取配置值，否则取虚拟机可用核数加一
     * @return work node数量
     */
    private int calculateWorkNodeSize() {
        //从配置项获取基础的work node数
        final int configSize = QingJoinConfig.getInstance().getWorkNodeSize();
        int availableProcessors = Runtime.getRuntime().availableProcessors();
        LogUtil.info(JoinUtil.joinLogPrefix() + "current environment cpu processors:" + availableProcessors);
        // The configured size is used only when it lies in 1..availableProcessors. With 8
        // processors a value of 4 gives 4, while 0, a negative value or 12 gives 9.
        if (configSize > 0 && configSize <= availableProcessors) {
            //如果配置的数量合法，则直接取配置的数量
            return configSize;
        }
        return availableProcessors + 1;
    }

    public boolean isFullLoad() {
        //如果整个全局任务总量达到最大值，则返回true
        return this.globalTaskCounter.reachMaxLimit();
    }

    /**
     * Runs under the group's monitor, the same one tryStealWaitingTaskFromOtherNodes uses, so
     * stealing and submitting do not interleave. A request is rejected when no node passes the
     * filters or when the shared counter refuses a slot.
     */
    synchronized JoinTaskRuntime submitTask(JoinTaskRequest joinTaskRequest) throws JoinRejectedExecutionException {
        //需要加上同步，避免并发任务下选择到同一work node的情况
        JoinWorkNode workNode = selectJoinWorkNode();
        if (null == workNode) {
            throw new JoinRejectedExecutionException("system is busy now");
        }
        // A slot is taken only after a node was found, so a rejection for lack of nodes leaves the
        // counter untouched.
        if (!this.globalTaskCounter.aquire()) {
            throw new JoinRejectedExecutionException("system is busy now");
        }
        try {
            return workNode.submitJoin(joinTaskRequest);
        } catch (Exception e) {
            // Pairs with the successful aquire above, so a submission that threw is not left
            // counted on the shared counter.
            this.globalTaskCounter.release(-1);
            throw new JoinRejectedExecutionException(e.getMessage(), e);
        }
    }

    private JoinWorkNode selectJoinWorkNode() {
        //调用filter链
        List<JoinWorkNode> filteredNodes = this.workNodes;
        // An empty result stops the chain early and means no node can take the task; otherwise the
        // first node in the final list is chosen.
        for (WorkNodeFilter nodeFilter : this.nodeFilterChain) {
            filteredNodes = nodeFilter.filter(filteredNodes);
            if (filteredNodes.isEmpty()) {
                //如果任一filter过滤结果为空， 则终止过滤
                break;
            }
        }
        return filteredNodes.isEmpty() ? null : filteredNodes.get(0);
    }

    /**
     * Runs on the global scheduler thread every ten seconds and only delegates; each node does its
     * own check.
     */
    private class LongTimeRunTaskChecker implements Runnable {

        @Override
        public void run() {
            for (JoinWorkNode workNode : workNodes) {
                workNode.checkLongTimeRunningTask();
            }
        }

    }

    private class NodeStateChangeImpl implements NodeStateChangLisener {

        @Override
        public void onNodeStateChanged(NodeStateChangeEvent nodeStateChangeEvent) {
            // The event is not handled on the thread that raised it. It is wrapped and handed to
            // the global scheduler with a delay of 0 (see getDelayTime).
            GlobalScheduledExecutor.schedule(new NodeStateChangeEventRunner(nodeStateChangeEvent));
        }
    }

    private class NodeStateChangeEventRunner implements DelayedRunnable {

        private NodeStateChangeEvent nodeStateChangeEvent;

        public NodeStateChangeEventRunner(NodeStateChangeEvent nodeStateChangeEvent) {
            this.nodeStateChangeEvent = nodeStateChangeEvent;
        }

        @Override
        public void run() {
            NodeStateType source = this.nodeStateChangeEvent.getSourceType();
            NodeStateType target = this.nodeStateChangeEvent.getTargetType();
            // A change to the same state is ignored. A change between two non-idle states falls
            // through both branches below and does nothing.
            if (source == target) {
                return;
            }
            String workNodeID = this.nodeStateChangeEvent.getJoinWorkNodeId();
            // A node becoming idle is unregistered from memory monitoring by its node ID and then
            // tries to take one waiting task from another node.
            if (target == NodeStateType.IDLE) {
                MemRuntimeMonitor.getInstance().unRegister(workNodeID);
                //从其它节点中，获取等待的任务
                tryStealWaitingTaskFromOtherNodes(workNodeID);
                return;
            }
            // A node leaving idle gets a fresh memory observer registered with the monitor.
            if (source == NodeStateType.IDLE) {
                JoinWorkNode idlWorkNode = getWorkNode(workNodeID);
                if (null != idlWorkNode) {
                    MemRuntimeMonitor.getInstance().registerIfAbsent(idlWorkNode.newMemObserver());
                }
                return;
            }
        }

        @Override
        public long getDelayTime() {
            return 0;
        }
    }

    /**
     * Synchronized on the group, like submitTask, and moves at most one task per call. An
     * interrupt while looking for a task is logged and abandons the steal.
     */
    private synchronized void tryStealWaitingTaskFromOtherNodes(String workNodeID) {

        JoinTaskRuntime waitingTask = null;
        try {
            waitingTask = selectWaitingTaskFromOtherNode(workNodeID);
        } catch (InterruptedException e) {
            LogUtil.error("", e);
            return;
        }
        if (null == waitingTask) {
            return;
        }
        JoinWorkNode idlWorkNode = getWorkNode(workNodeID);
        try {
            if (null != idlWorkNode) {
                // The steal time and count are recorded on the task before it is resubmitted to
                // the idle node.
                waitingTask.setPreStolenTime(System.currentTimeMillis());
                waitingTask.increaseStolenCount();
                idlWorkNode.submitJoin(waitingTask);
            }
        } catch (Exception e) {
            // A failed resubmit ends the task with the exception attached instead of returning it
            // to its old node.
            LogUtil.error("steal join work error:" + waitingTask.getTaskId() + "on work node Id:" + workNodeID);
            waitingTask.setException(e);
            waitingTask.end(null);
        }
    }

    /**
     * Linear scan by node ID; returns null when no node has that ID.
     */
    private JoinWorkNode getWorkNode(String workNodeID) {
        for (JoinWorkNode workNode : this.workNodes) {
            if (workNode.getMyWorkNodeId().equals(workNodeID)) {
                return workNode;
            }
        }
        return null;
    }

    /**
     * Nodes are tried in list order and the first one that yields a waiting task wins, so earlier
     * nodes give up tasks first; returns null if none has one.
     */
    private JoinTaskRuntime selectWaitingTaskFromOtherNode(String excluedeWorkNodeID) throws InterruptedException {
        for (JoinWorkNode workNode : this.workNodes) {
            if (workNode.getMyWorkNodeId().equals(excluedeWorkNodeID)) {
                //排除等待任务的work node自身
                continue;
            }
            JoinTaskRuntime waitingTask = workNode.tryRemoveWaitingTask();
            if (null != waitingTask) {
                return waitingTask;
            }
        }
        return null;
    }

    /**
     * Read from the shared counter, so it covers tasks on all nodes.
     */
    public int getCurrentTotalTask() {
        return globalTaskCounter.getCurrentRunningCount();
    }
}
