/*
 * A strategy from the host that tells whether isCosmicEnv holds and gives the domain context URL.
 */
package com.dornemex.bos.qing.common.strategy.environment;

import com.dornemex.bos.qing.common.strategy.ICustomStrategy;

public interface IEnvironmentStrategy extends ICustomStrategy {

    boolean isCosmicEnv();

    String getDomainContextUrl();
}
