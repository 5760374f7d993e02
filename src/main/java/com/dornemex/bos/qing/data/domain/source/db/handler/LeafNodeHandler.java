/*
 * Turns every row into a LeafNode whose name and display name are both the text of column 1 and
 * whose type is the fixed string given to the constructor; nodes keep the result order.
 */
package com.dornemex.bos.qing.data.domain.source.db.handler;

import com.dornemex.bos.qing.data.domain.source.db.query.ResultSetHandler;
import com.dornemex.bos.qing.data.model.vo.LeafNode;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A leaf of the given type per row, named by the first column.
 */
public class LeafNodeHandler implements ResultSetHandler<List<LeafNode>> {
    private final String leafNodeType;

    public LeafNodeHandler(String leafNodeType) {
        this.leafNodeType = leafNodeType;
    }

    @Override
    public List<LeafNode> handle(ResultSet rs) throws SQLException {
        List<LeafNode> nodes = new ArrayList<LeafNode>();
        while (rs.next()) {
            // A NULL first column gives a node with a null name and display name; no row is
            // skipped.
            String name = rs.getString(1);
            LeafNode leafNode = new LeafNode();
            leafNode.setName(name);
            leafNode.setDisplayName(name);
            leafNode.setType(leafNodeType);
            nodes.add(leafNode);
        }
        return nodes;
    }
}
