package com.dornemex.bos.qing.data.model.vo;

/**
 * A node of the catalogue tree a source answers when browsed.
 */
public abstract class AbstractNode {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
