package com.dornemex.bos.qing.workbench.model;

/**
 * 工作台的页签
 */
public abstract class AbstractPinTab {
}
