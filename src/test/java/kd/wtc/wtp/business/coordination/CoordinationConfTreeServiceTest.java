package kd.wtc.wtp.business.coordination;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.wtc.wtp.enums.coordination.CoordinationConfTypeEnums;
import standin.FormView;
import standin.Seed;

class CoordinationConfTreeServiceTest {

    @Test
    void theTreeOffersEveryConfigurableFieldAndIsSearchedFromTheCache() {
        Seed.reset();
        FormView view = new FormView("wtp_coordinationconf", new DynamicObject());
        assertTrue(CoordinationConfTreeService.getTreeNodes(view).isEmpty());
        TreeView tree = new TreeView("treeviewap");
        CoordinationConfTreeService.reloadApiTreeData(view, tree);
        assertEquals("root", tree.clicked());

        List<TreeNode> nodes = CoordinationConfTreeService.getTreeNodes(view);
        TreeNode root = nodes.get(0);
        assertEquals(root.getText(), tree.nodes().get(0).getText());
        assertTrue(root.isDisabled());
        assertEquals(List.of("basic", "basicPlan", "rulePlan"), root.getChildren().stream().map(TreeNode::getId).collect(Collectors.toList()));
        List<TreeNode> leaves = root.getChildren().stream().flatMap(group -> group.getChildren().stream()).collect(Collectors.toList());
        assertEquals(Arrays.stream(CoordinationConfTypeEnums.values()).map(CoordinationConfTypeEnums::getCode).sorted().collect(Collectors.toList()),
                leaves.stream().map(TreeNode::getId).sorted().collect(Collectors.toList()));
        assertTrue(leaves.stream().noneMatch(TreeNode::isDisabled));

        assertEquals("otp", CoordinationConfTreeService.matchNodeText("加班", nodes).getId());
        assertEquals("basicPlan", CoordinationConfTreeService.matchNodeText("方案", nodes).getId());
        assertEquals("root", CoordinationConfTreeService.matchNodeText("考勤档案", nodes).getId());
        assertNull(CoordinationConfTreeService.matchNodeText("薪资", nodes));
    }
}
