package com.dornemex.bos.qing.workbench.model.gpt;

/**
 * Lowercase constant names are the only strings valueOf() here accepts.
 */
public enum SourceType {
    subject,//代表某个分析主题
    rpt,//代表某个报表cube 集
    metric,// 代表指标
    bill,
}
