/*
 * Identifies a field by entity and property name, a null entity meaning a single table; equals and
 * hashCode compare both parts, so keys work in sets and maps.
 */
package com.dornemex.bos.qing.datasource.meta;

import java.util.Objects;

/**
 * 字段键：实体名加属性名，单表时实体名为null
 */
public class DSFieldKey {

    private String entityName;
    private String propertyName;

    public DSFieldKey(String propertyName) {
        this(null, propertyName);
    }

    public DSFieldKey(String entityName, String propertyName) {
        this.entityName = entityName;
        this.propertyName = propertyName;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getPropertyName() {
        return propertyName;
    }

    /**
     * "实体名.属性名"，无实体名时为属性名
     */
    public String toFullName() {
        // ("order", "amount") gives order.amount and (null, "amount") gives amount; (null, "a.b")
        // and ("a", "b") share the full name a.b yet are unequal keys.
        return entityName == null ? propertyName : entityName + "." + propertyName;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DSFieldKey)) {
            return false;
        }
        DSFieldKey other = (DSFieldKey) obj;
        return Objects.equals(entityName, other.entityName)
                && Objects.equals(propertyName, other.propertyName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(entityName, propertyName);
    }
}
