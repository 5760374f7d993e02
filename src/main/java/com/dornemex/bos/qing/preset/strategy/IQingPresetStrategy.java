/*
 * Host hooks for preset resources: getJarUrls finds the URL of the config at the given resource
 * path in each jar, and verifyProductName accepts or rejects a product name.
 */
package com.dornemex.bos.qing.preset.strategy;

import com.dornemex.bos.qing.common.strategy.ICustomStrategy;

import java.io.IOException;
import java.net.URL;
import java.util.List;

/**
 * 预置资源的宿主策略：找出各 jar 中的预置配置文件，并判断产品名
 */
public interface IQingPresetStrategy extends ICustomStrategy {

    List<URL> getJarUrls(String resourcePath) throws IOException;

    boolean verifyProductName(String productName);
}
