/*
 * Connection settings compared by value: equals and hashCode cover all six fields, so two models
 * built from the same driver, URL, user, password and properties are interchangeable as map keys.
 * Every field is fixed at construction except the property map.
 */
package com.dornemex.bos.qing.data.domain.source.db;

import java.util.Map;
import java.util.Objects;

/**
 * What a connection is opened with; it is the pool's key, so equal models share connections.
 * The isolated-driver key is the driver class name (see JDBCDriverConfig).
 */
public class JDBCModel {
    private final String driverClassName;
    private final String connectUrl;
    private final String userName;
    private final String password;
    private final String jdbcDriverKey;
    /**
     * The only mutable field, and it is part of the hash, so setting it after the model is stored
     * as a key changes where it hashes.
     */
    private Map<String, String> properties;

    public JDBCModel(String driverClassName, String connectUrl, String userName, String password) {
        this.driverClassName = driverClassName;
        this.connectUrl = connectUrl;
        this.userName = userName;
        this.password = password;
        // The driver key always equals the driver class name, so it never makes two models differ
        // on its own.
        this.jdbcDriverKey = driverClassName;
    }

    public String getDriverClassName() {
        return driverClassName;
    }

    public String getConnectUrl() {
        return connectUrl;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getJdbcDriverKey() {
        return jdbcDriverKey;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof JDBCModel)) {
            return false;
        }
        JDBCModel other = (JDBCModel) obj;
        // Objects.equals treats two nulls as equal, so models with no properties set match each
        // other.
        return Objects.equals(driverClassName, other.driverClassName) && Objects.equals(connectUrl, other.connectUrl)
                && Objects.equals(userName, other.userName) && Objects.equals(password, other.password)
                && Objects.equals(jdbcDriverKey, other.jdbcDriverKey) && Objects.equals(properties, other.properties);
    }

    @Override
    public int hashCode() {
        return Objects.hash(driverClassName, connectUrl, userName, password, jdbcDriverKey, properties);
    }
}
