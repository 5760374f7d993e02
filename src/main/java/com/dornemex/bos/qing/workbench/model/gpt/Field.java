package com.dornemex.bos.qing.workbench.model.gpt;

/**
 * 工作台数据源的字段
 */
public class Field {
}
