/*
 * Builds, caches and searches the fixed three-level tree that a form shows for coordination
 * configuration types. reloadApiTreeData builds a root, three group nodes and seventeen leaf nodes
 * whose ids are CoordinationConfTypeEnums codes. It stores the list as JSON in the view's page
 * cache, then pushes it to the TreeView and clicks the root. getTreeNodes rebuilds the list from
 * that same cache entry, and matchNodeText walks the result level by level to find a keyword.
 * saveTreeNodesCache and getTreeNodes share one cache key, so changing it in only one place breaks
 * the round trip.
 */
package kd.wtc.wtp.business.coordination;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.TreeView;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.enums.coordination.CoordinationConfTypeEnums;

public class CoordinationConfTreeService {

    /**
     * 获取树节点缓存数据
     */
    public static List<TreeNode> getTreeNodes(IFormView view) {
        // 获取缓存的树节点
        IPageCache pageCache = view.getPageCache();
        // Reads the JSON written by saveTreeNodesCache; the entry is absent until
        // reloadApiTreeData has run for this page.
        String treeNodeJson = pageCache.get("cache_coordination_tree_node_data");
        // A missing or empty entry yields an immutable empty list instead of null, so callers can
        // iterate it but not add to it.
        if (WTCStringUtils.isEmpty(treeNodeJson)) {
            return Collections.emptyList();
        }
        return WTCSerializationUtils.fromJsonStringToList(treeNodeJson, TreeNode.class);
    }

    /**
     * 根据关键字搜索树节点
     */
    public static TreeNode matchNodeText(String searchText, List<TreeNode> treeNodes) {
        // Expects the list written by reloadApiTreeData with the root first; an empty list makes
        // get(0) throw IndexOutOfBoundsException. Matching is case-sensitive substring
        // containment, so an empty searchText returns the root at once.
        TreeNode rootNode = treeNodes.get(0);
        String text1 = rootNode.getText();
        if (text1.contains(searchText)) {
            return rootNode;
        }
        // Checks level by level, not depth first, so a group node wins over any leaf: with the
        // default texts, searching 方案 passes the root and 基本信息 and returns 基础方案 before any leaf is
        // looked at.
        List<TreeNode> children = rootNode.getChildren();
        for (TreeNode child : children) {
            String text = child.getText();
            if (text.contains(searchText)) {
                return child;
            }
        }
        // Only grandchildren of the root are searched here and deeper levels are never visited,
        // which fits the three-level tree built below; null means nothing at these three levels
        // matched.
        for (TreeNode child : children) {
            List<TreeNode> childrenList = child.getChildren();
            for (TreeNode treeNode : childrenList) {
                String treeNodeText = treeNode.getText();
                if (treeNodeText.contains(searchText)) {
                    return treeNode;
                }
            }
        }
        return null;
    }

    /**
     * 保存缓存数据
     */
    public static void saveTreeNodesCache(List<TreeNode> treeNodes, IFormView view) {
        // Serialises the whole list with children, so the single root entry carries the full tree.
        String json = SerializationUtils.toJsonString(treeNodes);
        view.getPageCache().put("cache_coordination_tree_node_data", json);
    }

    /**
     * 初始化api树数据
     */
    public static void reloadApiTreeData(IFormView view, TreeView treeView) {
        // The root is disabled and expanded so it works as a heading; its id root is what the
        // click at the end targets.
        TreeNode rootNode = new TreeNode();
        rootNode.setId("root");
        rootNode.setText(ResManager.loadKDString("新增/变更考勤档案", "CoordinationConfTreeService_0", "wtc-wtp-business", new Object[0]));
        rootNode.setIsOpened(Boolean.TRUE);
        rootNode.setDisabled(true);
        rootNode.setColor("#000000");

        // Group nodes are built disabled (last argument true) while every leaf is built enabled,
        // so only the leaves, whose ids are type codes, are selectable.
        TreeNode node1 = buildNode("basic", ResManager.loadKDString("基本信息", "CoordinationConfTreeService_1", "wtc-wtp-business", new Object[0]), Boolean.TRUE, true);
        TreeNode node11 = buildNode(CoordinationConfTypeEnums.EMPGROUP.getCode(), CoordinationConfTypeEnums.EMPGROUP.getName(), Boolean.TRUE, false);
        TreeNode node12 = buildNode(CoordinationConfTypeEnums.DEPENDENC.getCode(), CoordinationConfTypeEnums.DEPENDENC.getName(), Boolean.TRUE, false);
        TreeNode node13 = buildNode(CoordinationConfTypeEnums.WORKPLACE.getCode(), CoordinationConfTypeEnums.WORKPLACE.getName(), Boolean.TRUE, false);
        TreeNode node14 = buildNode(CoordinationConfTypeEnums.ATTTAG.getCode(), CoordinationConfTypeEnums.ATTTAG.getName(), Boolean.TRUE, false);
        node1.addChild(node11);
        node1.addChild(node12);
        node1.addChild(node13);
        node1.addChild(node14);

        TreeNode node2 = buildNode("basicPlan", ResManager.loadKDString("基础方案", "CoordinationConfTreeService_2", "wtc-wtp-business", new Object[0]), Boolean.TRUE, true);
        TreeNode node21 = buildNode(CoordinationConfTypeEnums.WS.getCode(), CoordinationConfTypeEnums.WS.getName(), Boolean.TRUE, false);
        TreeNode node22 = buildNode(CoordinationConfTypeEnums.PERIOD.getCode(), CoordinationConfTypeEnums.PERIOD.getName(), Boolean.TRUE, false);
        TreeNode node23 = buildNode(CoordinationConfTypeEnums.CARD.getCode(), CoordinationConfTypeEnums.CARD.getName(), Boolean.TRUE, false);
        TreeNode node24 = buildNode(CoordinationConfTypeEnums.MODE.getCode(), CoordinationConfTypeEnums.MODE.getName(), Boolean.TRUE, false);
        TreeNode node25 = buildNode(CoordinationConfTypeEnums.TZ.getCode(), CoordinationConfTypeEnums.TZ.getName(), Boolean.TRUE, false);
        node2.addChild(node21);
        node2.addChild(node22);
        node2.addChild(node23);
        node2.addChild(node24);
        node2.addChild(node25);

        TreeNode node3 = buildNode("rulePlan", ResManager.loadKDString("规则方案", "CoordinationConfTreeService_3", "wtc-wtp-business", new Object[0]), Boolean.TRUE, true);
        TreeNode node31 = buildNode(CoordinationConfTypeEnums.VP.getCode(), CoordinationConfTypeEnums.VP.getName(), Boolean.TRUE, false);
        TreeNode node32 = buildNode(CoordinationConfTypeEnums.QT.getCode(), CoordinationConfTypeEnums.QT.getName(), Boolean.TRUE, false);
        TreeNode node33 = buildNode(CoordinationConfTypeEnums.TP.getCode(), CoordinationConfTypeEnums.TP.getName(), Boolean.TRUE, false);
        TreeNode node34 = buildNode(CoordinationConfTypeEnums.OTP.getCode(), CoordinationConfTypeEnums.OTP.getName(), Boolean.TRUE, false);
        TreeNode node35 = buildNode(CoordinationConfTypeEnums.EX.getCode(), CoordinationConfTypeEnums.EX.getName(), Boolean.TRUE, false);
        TreeNode node36 = buildNode(CoordinationConfTypeEnums.AD.getCode(), CoordinationConfTypeEnums.AD.getName(), Boolean.TRUE, false);
        TreeNode node37 = buildNode(CoordinationConfTypeEnums.IDP.getCode(), CoordinationConfTypeEnums.IDP.getName(), Boolean.TRUE, false);
        TreeNode node38 = buildNode(CoordinationConfTypeEnums.ATT.getCode(), CoordinationConfTypeEnums.ATT.getName(), Boolean.TRUE, false);
        node3.addChild(node31);
        node3.addChild(node32);
        node3.addChild(node33);
        node3.addChild(node34);
        node3.addChild(node35);
        node3.addChild(node36);
        node3.addChild(node37);
        node3.addChild(node38);


        rootNode.addChild(node1);
        rootNode.addChild(node2);
        rootNode.addChild(node3);
        // The list holds only the root, with all other nodes inside it; it is cached before
        // addNodes so the cached copy is in place before the simulated click below.
        List<TreeNode> nodes = new ArrayList<>(1);
        nodes.add(rootNode);
        //保存到缓存
        saveTreeNodesCache(nodes, view);
        treeView.addNodes(nodes);
        TreeNode firstTreeNode = nodes.get(0);
        // Simulates a click on the root id with a null parent id, so click handling runs once for
        // the newly loaded tree.
        treeView.treeNodeClick(null, firstTreeNode.getId());
    }

    /**
     * 构造节点
     *
     * @param id     id
     * @param text   名称
     * @param isOpen 是否展开
     */
    public static TreeNode buildNode(String id, String text, Boolean isOpen, boolean disabled) {
        // Every node gets the same black colour; isOpen is a Boolean passed straight to
        // setIsOpened, while disabled is a primitive.
        TreeNode node = new TreeNode();
        node.setId(id);
        node.setText(text);
        node.setIsOpened(isOpen);
        node.setDisabled(disabled);
        node.setColor("#000000");
        return node;
    }

}
