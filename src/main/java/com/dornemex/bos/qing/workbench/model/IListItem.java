package com.dornemex.bos.qing.workbench.model;

/**
 * @description 列表数据的item类型的顶级接口
 */
public interface IListItem {

}
