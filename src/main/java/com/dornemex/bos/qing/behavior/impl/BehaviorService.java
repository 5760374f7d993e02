package com.dornemex.bos.qing.behavior.impl;

/**
 * Base of the services whose use the platform records in its usage statistics.
 */
public abstract class BehaviorService {
}
