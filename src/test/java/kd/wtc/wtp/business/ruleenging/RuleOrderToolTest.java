/*
 * Checks how RuleOrderTool keeps rule order numbers in the page cache with gaps between
 * neighbours, so a rule can be inserted or moved by renumbering only that row. orders renders each
 * row as number:order+gap, where max marks the last row's unbounded gap.
 */
package kd.wtc.wtp.business.ruleenging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IPageCache;
import standin.FormView;

class RuleOrderToolTest {

    private final RuleOrderTool tool = new RuleOrderTool();

    private List<String> orders(IPageCache cache) {
        return tool.getEntryRowList(cache).stream().map(row -> row.getRuleNumber() + ":" + row.getOrder() + "+"
                + (row.getBackwardSpace() == Integer.MAX_VALUE ? "max" : row.getBackwardSpace())).collect(Collectors.toList());
    }

    private static DynamicObject rule(String number) {
        DynamicObject rule = new DynamicObject();
        rule.set("rulenumber", number);
        return rule;
    }

    @Test
    void rulesKeepTheirOrderNumbersAndGaps() {
        FormView view = new FormView("wtp_ruleenging", RuleEngingServiceTest.data("wtp_ruleenging", """
                {"entryrulelist": [{"rulenumber": "A", "ruleorder": 100}, {"rulenumber": "B", "ruleorder": 200}, {"rulenumber": "C", "ruleorder": 300}]}"""));
        IPageCache cache = view.getPageCache();
        // init reads orders 100, 200 and 300; each gap is the distance to the next order.
        tool.init(view.getModel().getEntryEntity("entryrulelist"), cache);
        assertEquals(List.of("A:100+100", "B:200+100", "C:300+max"), orders(cache));
        // Appending takes the last order plus 100. Inserting at an index takes the midpoint of its
        // neighbours, so 100 and 200 give 150; inserting at the front takes half the first order,
        // 50.
        assertEquals(400, tool.addNewRuleOrder(rule("D"), cache));
        assertEquals(150, tool.insertNewRuleOrder(1, rule("E"), cache));
        assertEquals(50, tool.insertNewRuleOrder(0, rule("F"), cache));
        assertEquals(List.of("F:50+50", "A:100+50", "E:150+50", "B:200+100", "C:300+100", "D:400+max"), orders(cache));
        // Moving row 3 (B, at 200) up places it at 125, the midpoint of A and E. Moving row 4 (C)
        // down places it past D, at 400 plus 100.
        tool.moveUpRuleOrder(3, cache);
        assertEquals(List.of("F:50+50", "A:100+25", "B:125+25", "E:150+150", "C:300+100", "D:400+max"), orders(cache));
        tool.moveDownRuleOrder(4, cache);
        assertEquals(List.of("F:50+50", "A:100+25", "B:125+25", "E:150+250", "D:400+100", "C:500+max"), orders(cache));
        // Deleting rows 0 and 3 leaves the other orders untouched and only widens B's gap to D, to
        // 275.
        tool.deleteRuleOrder(new int[]{0, 3}, cache);
        assertEquals(List.of("A:100+25", "B:125+275", "D:400+100", "C:500+max"), orders(cache));
        assertTrue(tool.checkAllRowOrder(cache));

        // Inserts at index 1 split the 25-wide gap between A and B again and again until
        // checkAllRowOrder rejects the orders. Resetting then renumbers every row in its current
        // order in steps of 100.
        for (int i = 0; i < 4; i++) {
            tool.insertNewRuleOrder(1, rule("G" + i), cache);
        }
        assertFalse(tool.checkAllRowOrder(cache), "the gaps have run out");
        tool.resetAllRowOrder(cache);
        assertEquals(List.of("A:100+100", "G3:200+100", "G2:300+100", "G1:400+100", "G0:500+100", "B:600+100", "D:700+100", "C:800+max"),
                orders(cache));
    }
}
