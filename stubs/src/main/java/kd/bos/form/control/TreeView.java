// Stand-in for the host platform's TreeView control, written from this project's calls: part of the plain
// form stand-in. It keeps the nodes added to it and the node last clicked, which nodes() and clicked() read.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;

public class TreeView extends Control {

    private final List<TreeNode> nodes = new ArrayList<>();

    private String clicked;

    public TreeView(String key) {
        super(key);
    }

    public void addNodes(List<TreeNode> added) {
        nodes.addAll(added);
    }

    public void treeNodeClick(String parentId, String nodeId) {
        clicked = nodeId;
    }

    public List<TreeNode> nodes() {
        return nodes;
    }

    public String clicked() {
        return clicked;
    }
}
