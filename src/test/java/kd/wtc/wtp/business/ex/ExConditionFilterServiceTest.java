/*
 * Exercises the static condition-JSON helpers: rendering a condition expression as text,
 * validating it against a form view, and deciding whether a condition set is empty. The conditions
 * helper builds the JSON that all three tests feed in. FormView collects every tip raised, so one
 * list is checked after all the failing calls.
 */
package kd.wtc.wtp.business.ex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtp.business.ex.helper.ExKDStringHelper;
import standin.FormView;

class ExConditionFilterServiceTest {

    /** A condition JSON: each condition as {name, displayParam, operator, value}, joined by the expression. */
    static String conditions(String express, String[]... conditions) {
        // Each array is read as name, displayParam, operator, value. Value and displayValue both
        // take the fourth field.
        List<String> list = new ArrayList<>();
        for (String[] c : conditions) {
            // param gets the "p." prefix only when displayParam is non-empty, so a row with an
            // empty second field has no param at all. The emptiness test relies on this.
            list.add(String.format("{\"name\": \"%s\", \"param\": \"%s\", \"displayParam\": \"%s\", \"operators\": \"%s\","
                    + " \"value\": \"%s\", \"displayValue\": \"%s\"}", c[0], c[1].isEmpty() ? "" : "p." + c[1], c[1], c[2], c[3], c[3]));
        }
        // With no arrays and an empty expression the result is a JSON with an empty conditionList
        // and an empty conditionExpressStr.
        return "{\"conditionList\": [" + String.join(", ", list) + "], \"conditionExpressStr\": \"" + express + "\"}";
    }

    @Test
    void conditionTextFollowsTheExpression() {
        // T1 and T2 are bracketed and joined to T3 by "or". The expected text keeps that grouping
        // and renders each condition as 【param】 followed by the operator text. is_null takes no
        // value.
        String json = conditions("(T1 and T2) or T3", new String[]{"T1", "部门", "==", "研发部"},
                new String[]{"T2", "职级", "is_null", ""}, new String[]{"T3", "地点", "in", "上海,北京"});
        assertEquals("(【部门】等于 \"研发部\" 并且 【职级】为空) 或者 【地点】在...之中 \"上海,北京\"",
                ExConditionFilterService.getStrOfSettingCondition(json));
        // An empty string and a JSON with no conditions both render as 不限.
        assertEquals("不限", ExConditionFilterService.getStrOfSettingCondition(""));
        assertEquals("不限", ExConditionFilterService.getStrOfSettingCondition(conditions("")));
    }

    @Test
    void conditionJsonIsChecked() {
        FormView view = new FormView("wtp_exconfig", new DynamicObject());
        // A single complete condition passes, and so do null and "{}".
        assertTrue(ExConditionFilterService.checkConditionJson(conditions("T1", new String[]{"T1", "部门", "==", "A"}), view, "e:", "t"));
        assertTrue(ExConditionFilterService.checkConditionJson(null, view, "e:", "t"));
        assertTrue(ExConditionFilterService.checkConditionJson("{}", view, "e:", "t"));
        // The is_or_isSub operator fails, and its tip carries only the last argument, "type".
        assertFalse(ExConditionFilterService.checkConditionJson(conditions("T1", new String[]{"T1", "部门", "is_or_isSub", "A"}), view, "e:", "type"));
        // An empty value and a T2 that is missing from the list fail together, giving one tip that
        // joins both messages with a comma after the "e:" prefix.
        assertFalse(ExConditionFilterService.checkConditionJson(conditions("T1 and T2", new String[]{"T1", "部门", "==", ""}), view, "e:", "t"));
        // Eleven complete conditions exceed the maximum count and raise the max-condition tip.
        String[][] eleven = new String[11][];
        for (int i = 0; i < 11; i++) {
            eleven[i] = new String[]{"T" + i, "部门", "==", "A"};
        }
        assertFalse(ExConditionFilterService.checkConditionJson(conditions("T0", eleven), view, "e:", "t"));
        assertEquals(List.of("tip: type", "tip: e:“T1”的值不能为空。,条件表达式中的条件“T2”不存在。", "tip: " + ExKDStringHelper.getMaxConditionNum()),
                view.notifications());
    }

    @Test
    void conditionsWithNothingSetCountAsEmpty() {
        // Rows with neither param nor value, or no conditions at all, count as empty and return
        // false. A set param, unparsable text or an empty string returns true.
        assertFalse(ExConditionFilterService.emptyConditionJsonDeal(conditions("T1", new String[]{"T1", "", "", ""})));
        assertFalse(ExConditionFilterService.emptyConditionJsonDeal(conditions("")));
        assertTrue(ExConditionFilterService.emptyConditionJsonDeal(conditions("T1", new String[]{"T1", "部门", "", ""})));
        assertTrue(ExConditionFilterService.emptyConditionJsonDeal("not json"));
        assertTrue(ExConditionFilterService.emptyConditionJsonDeal(""));
    }
}
