package com.dornemex.bos.qing.common.memory;

/**
 * Called at the end of every scan of MemRuntimeMonitor, whatever the level.
 */
public interface IMemScanListener {

    void afterScan(MemWarningLevel warningLevel, double currentOldSpaceRatio);
}
