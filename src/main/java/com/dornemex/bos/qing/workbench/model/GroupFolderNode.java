package com.dornemex.bos.qing.workbench.model;

/**
 * 分组树的目录节点，T 为其下的节点类型
 */
public class GroupFolderNode<T> {
}
