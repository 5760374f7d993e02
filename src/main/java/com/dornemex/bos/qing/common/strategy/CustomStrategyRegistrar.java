package com.dornemex.bos.qing.common.strategy;

import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds the host's strategy for an interface through java.util.ServiceLoader (META-INF/services).
 */
public class CustomStrategyRegistrar {

    private static final Object NONE = new Object();

    private static final Map<Class<?>, Object> STRATEGIES = new ConcurrentHashMap<Class<?>, Object>();

    /**
     * The first registered implementation, created once; null when none is registered.
     */
    public static <T> T getStrategy(Class<T> type) {
        Object strategy = STRATEGIES.computeIfAbsent(type, t -> {
            Iterator<?> it = ServiceLoader.load(t).iterator();
            return it.hasNext() ? it.next() : NONE;
        });
        return strategy == NONE ? null : type.cast(strategy);
    }
}
