package com.dornemex.bos.qing.common.strategy;

/**
 * Marker of the strategies the host platform provides.
 */
public interface ICustomStrategy {
}
