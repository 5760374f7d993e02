/*
 * Takes each scanned row's values and signals through isBreak when to stop.
 */
package com.dornemex.bos.qing.datasource.spec;

import java.util.Map;

/**
 * 查重时收集字段的不同值
 */
public interface IDistinctValueCollecter {

    /**
     * 为true时停止扫描
     */
    boolean isBreak();

    void collect(Map<String, Object> value);
}
