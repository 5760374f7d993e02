package com.dornemex.bos.qing.common.memory;

/**
 * How full the old generation of the heap is; a higher priority is a graver level.
 */
public enum MemWarningLevel {

    NORMAL(0, 0d), WARNING(1, 0.75d), CRITICAL(2, 0.9d);

    private final int priority;

    /** The lowest old space ratio that gives this level. */
    private final double minRatio;

    MemWarningLevel(int priority, double minRatio) {
        this.priority = priority;
        this.minRatio = minRatio;
    }

    public int getPriority() {
        return priority;
    }

    static MemWarningLevel of(double oldSpaceRatio) {
        MemWarningLevel result = NORMAL;
        for (MemWarningLevel level : values()) {
            if (oldSpaceRatio >= level.minRatio) {
                result = level;
            }
        }
        return result;
    }
}
