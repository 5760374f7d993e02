/*
 * One instance, built when the class loads, schedules scan() on GlobalScheduledExecutor every
 * second, starting one second after it is built. Each scan turns the old-generation fill ratio
 * into a MemWarningLevel. It tells the observers whose lowestLevel the level reaches, in
 * descending getPriority order, and then calls every scan listener. Observers sit in a concurrent
 * map keyed by id and listeners in a copy-on-write list, so adding them during a scan is allowed.
 */
package com.dornemex.bos.qing.common.memory;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.lang.management.MemoryUsage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import com.dornemex.bos.qing.common.thread.GlobalScheduledExecutor;
import com.dornemex.bos.qing.util.LogUtil;

/**
 * Scans the heap once a second on the global scheduler and tells the observers and scan
 * listeners the level found.
 */
public class MemRuntimeMonitor {

    private static final long SCAN_PERIOD_MS = 1000L;

    /**
     * Building the instance during class initialization is what starts the periodic scan.
     */
    private static final MemRuntimeMonitor INSTANCE = new MemRuntimeMonitor();

    private final ConcurrentMap<String, MemoryObserver> observers = new ConcurrentHashMap<String, MemoryObserver>();

    private final List<IMemScanListener> scanListeners = new CopyOnWriteArrayList<IMemScanListener>();

    private MemRuntimeMonitor() {
        GlobalScheduledExecutor.scheduleAtFixRate(new Runnable() {
            @Override
            public void run() {
                // A failure is only logged: a periodic task that throws is never run again.
                try {
                    scan();
                } catch (RuntimeException e) {
                    LogUtil.error("memory scan failed", e);
                }
            }
        }, SCAN_PERIOD_MS, SCAN_PERIOD_MS, TimeUnit.MILLISECONDS);
    }

    public static MemRuntimeMonitor getInstance() {
        return INSTANCE;
    }

    public void registerIfAbsent(MemoryObserver observer) {
        // The first observer registered for an id stays; a later one with the same id is ignored
        // until unRegister removes the first.
        observers.putIfAbsent(observer.getObserverId(), observer);
    }

    public void unRegister(String observerId) {
        observers.remove(observerId);
    }

    /** Listeners are never removed, and the same listener added twice is called twice. */
    public void unSafeAddScanListener(IMemScanListener listener) {
        scanListeners.add(listener);
    }

    private void scan() {
        double ratio = getOldSpaceRatio();
        MemWarningLevel level = MemWarningLevel.of(ratio);
        // For example, a ratio of 0.8 gives WARNING (priority 1): observers whose lowestLevel is
        // NORMAL or WARNING are told, those at CRITICAL are not.
        List<MemoryObserver> toNotify = new ArrayList<MemoryObserver>();
        for (MemoryObserver observer : observers.values()) {
            if (level.getPriority() >= observer.lowestLevel().getPriority()) {
                toNotify.add(observer);
            }
        }
        Collections.sort(toNotify, new Comparator<MemoryObserver>() {
            @Override
            public int compare(MemoryObserver o1, MemoryObserver o2) {
                // Comparing o2 with o1 sorts by descending priority: priorities 5 and 2 give 5
                // first. Collections.sort is stable, so equal priorities keep the map's order.
                return Integer.compare(o2.getPriority(), o1.getPriority());
            }
        });
        for (MemoryObserver observer : toNotify) {
            observer.notifyMemoryWarning(level, ratio);
        }
        // Listeners run after all observers, on every scan, whatever the level.
        for (IMemScanListener listener : scanListeners) {
            listener.afterScan(level, ratio);
        }
    }

    /** Used over max of the old generation pool; the whole heap when the JVM names no such pool. */
    private static double getOldSpaceRatio() {
        for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans()) {
            String name = pool.getName();
            // The first heap pool whose name holds "Old" or "Tenured" wins, such as "G1 Old Gen"
            // or "Tenured Gen".
            if (pool.getType() == MemoryType.HEAP && (name.contains("Old") || name.contains("Tenured"))) {
                MemoryUsage usage = pool.getUsage();
                // getMax is -1 when the pool has no limit, so the committed size is used instead.
                // For example, 300 MB used of a 400 MB max gives 0.75, which is WARNING.
                long max = usage.getMax() > 0 ? usage.getMax() : usage.getCommitted();
                // A zero size gives 0, so the level is NORMAL rather than a division by zero.
                return max > 0 ? (double) usage.getUsed() / max : 0d;
            }
        }
        Runtime runtime = Runtime.getRuntime();
        // Used heap is total minus free memory, taken over the heap's maximum.
        return (double) (runtime.totalMemory() - runtime.freeMemory()) / runtime.maxMemory();
    }
}
