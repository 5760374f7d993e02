package com.dornemex.bos.qing.data.model.vo;

/**
 * A table, view or stored procedure; type tells which ("table", "storedProcedure").
 */
public class LeafNode extends AbstractNode {
    private String displayName;
    private String type;
    private String commentInfo;

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCommentInfo(String commentInfo) {
        this.commentInfo = commentInfo;
    }
}
