package com.dornemex.bos.qing.macro.model.vo;

/**
 * A selected entity property and the alias it is shown under.
 */
public class EntityProperty {

    private String name;

    private String alias;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
