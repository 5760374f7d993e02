/*
 * Groups catalogue nodes under one name, keeping children in the order added.
 */
package com.dornemex.bos.qing.data.model.vo;

import java.util.ArrayList;
import java.util.List;

public class FolderNode extends AbstractNode {
    private List<AbstractNode> children = new ArrayList<AbstractNode>();

    public void addChild(AbstractNode child) {
        children.add(child);
    }

    public int getChildCount() {
        return children.size();
    }

    /**
     * Returns the live list, so changes made through it show in getChildCount.
     */
    public List<AbstractNode> getChildren() {
        return children;
    }
}
