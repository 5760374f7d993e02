package com.dornemex.bos.qing.common.memory;

/**
 * Told of the memory level after each scan of MemRuntimeMonitor.
 */
public interface MemoryObserver {

    void notifyMemoryWarning(MemWarningLevel warningLevel, double currentOldSpaceRatio);

    /** The observer is told only of levels at or above this one. */
    MemWarningLevel lowestLevel();

    /** Observers with a higher priority are told first. */
    int getPriority();

    /** One observer is kept per id. */
    String getObserverId();
}
