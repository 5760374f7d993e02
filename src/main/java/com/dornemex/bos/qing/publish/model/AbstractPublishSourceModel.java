package com.dornemex.bos.qing.publish.model;

/**
 * 发布源的数据模型，由各发布源实现
 */
public abstract class AbstractPublishSourceModel {
}
