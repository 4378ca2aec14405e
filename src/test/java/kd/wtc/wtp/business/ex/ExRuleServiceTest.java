/*
 * Covers ExRuleService's checks and texts for exception rule entries. entry builds an entry with a
 * minute range and one attendance item per given unit, using data from ExConfigServiceTest.
 * checkAttItems records each item's ranges in a map owned by the caller, so later entries are
 * checked against earlier ones. Seeded date ranges drive timeCheck, and the close callbacks write
 * returned values into the view's entry rows.
 */
package kd.wtc.wtp.business.ex;

import static kd.wtc.wtp.business.ex.ExConfigServiceTest.data;
import static kd.wtc.wtp.business.ex.ExConditionFilterServiceTest.conditions;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.wtc.wtp.business.ex.helper.ExKDStringHelper;
import kd.wtc.wtp.common.ex.rule.vo.ExEntryEntityAttItemVo;
import standin.FormView;
import standin.Seed;

class ExRuleServiceTest {

    /**
     * Item ids are 100 plus their position and names are 项目 plus their position, so two units give
     * items 100 and 101.
     */
    private static DynamicObject entry(String rela, int value, String relas, int values, String... units) {
        DynamicObject entry = data("wtp_exrule.entryentity", String.format(
                "{\"rela\": \"%s\", \"value\": %d, \"vunit\": \"minute\", \"relas\": \"%s\", \"values\": %d, \"vunits\": \"minute\"}",
                rela, value, relas, values));
        for (int i = 0; i < units.length; i++) {
            DynamicObject item = entry.getDynamicObjectCollection("attitem").addNew();
            item.set("fbasedataid", data("wtbd_attitem", "{\"id\": " + (100 + i) + ", \"unit\": \"" + units[i] + "\"}"));
            item.getDynamicObject("fbasedataid").set("name", new OrmLocaleValue("项目" + i));
        }
        return entry;
    }

    @Test
    void rangesOfOneItemMayNotOverlapAcrossEntries() {
        FormView view = new FormView("wtp_exrule", new DynamicObject());
        Map<Long, List<ExEntryEntityAttItemVo>> ranges = new HashMap<>();
        // [0,10) and [10,20] meet only at the exclusive end 10, so both are accepted and item 100
        // holds two ranges.
        assertTrue(ExRuleService.checkAttItems(view, entry(">=", 0, "<", 10, "minute"), ranges, true));
        assertTrue(ExRuleService.checkAttItems(view, entry(">=", 10, "<=", 20, "minute"), ranges, true));
        assertEquals(2, ranges.get(100L).size());
        // (15,30) overlaps [10,20], giving the repeat tip.
        assertFalse(ExRuleService.checkAttItems(view, entry(">", 15, "<", 30, "minute"), ranges, true));
        // Items 100 (minute) and 101 (hour) mix units. The entry fails with the unit tip when the
        // last argument is true and passes when it is false.
        assertFalse(ExRuleService.checkAttItems(view, entry(">=", 50, "<", 60, "minute", "hour"), ranges, true));
        assertTrue(ExRuleService.checkAttItems(view, entry(">=", 50, "<", 60, "minute", "hour"), ranges, false));
        assertEquals(List.of("tip: " + ExKDStringHelper.repeatValue(), "tip: " + ExKDStringHelper.unitError()), view.notifications());
        // 2 hours converts to 7200 seconds.
        assertEquals(new BigDecimal("7200"), ExRuleService.getUnitValue(new BigDecimal("2"), "hour"));
    }

    @Test
    void configsOfOneTypeMayNotShareDates() {
        // The workday condition uses DS-0001 and the rest-day condition uses DS-0002 and DS-0003,
        // so they share no date attribute.
        String workday = conditions("T01", new String[]{"T01", "dateattribute", "==", "DS-0001"});
        String restday = conditions("T01", new String[]{"T01", "dateattribute", "in", "DS-0002,DS-0003"});
        Seed.load(String.format("""
                {"entities": {"wtbd_daterange": [
                  {"id": 1, "metanumber": "wtp_exconfig", "basedataid": 11, "conditions": %s},
                  {"id": 2, "metanumber": "wtp_exconfig", "basedataid": 12, "conditions": %s},
                  {"id": 3, "metanumber": "wtp_exconfig", "basedataid": 13, "conditions": ""},
                  {"id": 4, "metanumber": "wtp_other", "basedataid": 14, "conditions": ""}]}}""",
                JSON.toJSONString(workday), JSON.toJSONString(restday)));
        // Type 1 passes with 11, 12 and 14: 11 and 12 do not share dates, and 14 belongs to
        // wtp_other. Type 1 fails with 11 and 13, whose range has empty conditions.
        assertTrue(ExRuleService.timeCheck(Map.of(1L, List.of(11L, 12L, 14L), 2L, List.of(13L))));
        assertFalse(ExRuleService.timeCheck(Map.of(1L, List.of(11L, 13L))));
    }

    @Test
    void showTextsAndDetailCallBacksWriteTheEntry() {
        // Two items render as a sum joined by 、. With one item and an end of 86401, both the sum
        // wording and the upper bound drop out.
        DynamicObject rule = entry(">=", 5, "<", 30, "minute", "minute");
        assertEquals("项目0、项目1，时长之和大于等于 5 分钟，且 小于 30 分钟", ExRuleService.getRuleShow(rule));
        rule.set("values", 86401);
        rule.getDynamicObjectCollection("attitem").remove(1);
        assertEquals("项目0 时长大于等于 5 分钟", ExRuleService.getRuleShow(rule));
        // The result shows the appointed 0.5 day with two decimals as 0.50, followed by the result
        // item with the exception attribute in brackets.
        rule.set("dealtype", "B");
        rule.set("appointunit", "day");
        rule.set("appointvalue", new BigDecimal("0.5"));
        rule.set("exattribute", data("wtbd_exattribute", "{\"id\": 1, \"name\": \"迟到\"}"));
        rule.set("resattitem", data("wtbd_attitem", "{\"id\": 2, \"name\": \"迟到次数\"}"));
        assertEquals("记入 迟到次数（迟到），时长为 0.50 天", ExRuleService.getResultShow(rule));

        // entryentity starts with one row. addDetailClosedCallBack appends a row built from
        // returnData, giving two rows with rela >= in row 1.
        FormView view = new FormView("wtp_exrule", data("wtp_exrule", "{\"entryentity\": [{\"ruleshow\": \"old\"}], \"other\": [{\"x\": 1}]}"));
        Map<String, Object> returnData = new HashMap<>(Map.of("ruleshow", "r", "resultshow", "s", "rela", ">=", "value", 5));
        ExRuleService.addDetailClosedCallBack(returnData, view.getModel(), view);
        DynamicObjectCollection rows = view.getModel().getEntryEntity("entryentity");
        assertEquals(2, rows.size());
        assertEquals(">=", rows.get(1).getString("rela"));
        returnData.put("ruleshow", "edited");
        // editEntryIndex gives the row index that the control key "exruledetail_edit0" refers to,
        // and the edit callback writes returnData into row 0, including value 5.
        ExRuleService.editDetailClosedCallBack(returnData, view.getModel(), view, ExRuleService.editEntryIndex("exruledetail_edit0"));
        assertEquals("edited", rows.get(0).getString("ruleshow"));
        assertEquals(5, rows.get(0).getInt("value"));
    }
}
