package com.dornemex.bos.qing.workbench.model.gpt;

/**
 * 工作台的一个数据源
 */
public class WorkbenchDataSource {
}
