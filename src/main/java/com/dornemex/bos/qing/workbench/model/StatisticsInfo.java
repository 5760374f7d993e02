package com.dornemex.bos.qing.workbench.model;

/**
 * 工作台的统计信息，由 IWorkbenchDataSource 的实现给出
 */
public class StatisticsInfo {
}
