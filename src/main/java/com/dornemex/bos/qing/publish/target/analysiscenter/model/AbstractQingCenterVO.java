/*
 * Shared fields of a tree node, whether directory or publish.
 */
package com.dornemex.bos.qing.publish.target.analysiscenter.model;

/**
 * 分析中心树上的一个节点：目录或发布
 */
public abstract class AbstractQingCenterVO {
    private String id;
    private String name;
    private String parentId;
    //由根到本节点的id路径，如 a/b/c；发布为其自身id
    private String orderPath;
    private boolean preset;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getOrderPath() {
        return orderPath;
    }

    public void setOrderPath(String orderPath) {
        this.orderPath = orderPath;
    }

    public void setPreset(boolean preset) {
        this.preset = preset;
    }
}
