package com.dornemex.bos.qing.data.model.designtime.source;

import java.util.Map;

/**
 * An openLooKeng source, reached by its full JDBC URL and connection properties.
 */
public class OpenLookengDBSource extends DBSource {
    private String url;
    private Map<String, String> properties;

    public String getUrl() {
        return url;
    }

    public Map<String, String> getProperties() {
        return properties;
    }
}
