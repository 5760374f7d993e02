package com.dornemex.bos.qing.workbench.model;

/**
 * 工作台分组树的节点
 */
public abstract class AbstractMenuNode {
}
