/*
 * Checks ExConfigService's range validation, category lookups and rule/result texts for exception
 * configuration rows. data parses JSON into a DynamicObject of the named type, and view wraps a
 * wtp_exconfig object in a FormView. The validators read entries through that view's model and
 * report tips to it. Tests change rows between calls, and tips accumulate across the calls of one
 * test.
 */
package kd.wtc.wtp.business.ex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.wtc.wtbs.common.predata.wtbd.PreDataExAttribute;
import kd.wtc.wtp.business.ex.helper.ExKDStringHelper;
import standin.FormView;
import standin.Seed;

class ExConfigServiceTest {

    /**
     * Also used by ExRuleServiceTest. A name such as "wtp_exconfig.entryentity" sets the entity
     * type handed to Seed.toObject.
     */
    static DynamicObject data(String entity, String json) {
        return Seed.toObject(JSON.parseObject(json), new DynamicObjectType(entity));
    }

    private static FormView view(String json) {
        return new FormView("wtp_exconfig", data("wtp_exconfig", json));
    }

    @Test
    void steppedRulesMayNotOverlapAnUnlimitedRule() {
        // Row 0 is unlimited (不限) over [10 min, 30 min). Row 1 starts at 1200 s = 20 min, inside
        // row 0's range, so the check fails with the condition error.
        FormView view = view("""
                {"entryentity": [
                  {"conditionfiltershow": "不限", "are": ">=", "culvalue": 10, "culunit": "minute", "bre": "<", "maxvalue": 30, "maxunit": "minute"},
                  {"conditionfiltershow": "X", "are": ">=", "culvalue": 1200, "culunit": "second", "bre": "<", "maxvalue": 40, "maxunit": "minute"}]}""");
        DynamicObjectCollection rows = view.getModel().getEntryEntity("entryentity");
        assertFalse(ExConfigService.dataCheckCategoryA(view, rows, true, true, null));
        assertEquals(List.of("tip: " + ExKDStringHelper.conditionError()), view.notifications());

        // 1800 s = 30 min only touches row 0's exclusive upper end, so the rows no longer overlap
        // and the check passes.
        rows.get(1).set("culvalue", 1800);
        assertTrue(ExConfigService.dataCheckCategoryA(view, rows, true, true, null));
        rows.get(1).set("culvalue", 1200);
        // The overlap is restored but no row is unlimited, and the check passes. Overlap is
        // rejected only against an unlimited row.
        rows.get(0).set("conditionfiltershow", "Y");
        assertTrue(ExConfigService.dataCheckCategoryA(view, rows, true, true, null), "overlaps pass without an unlimited rule");
    }

    @Test
    void rangeEndsAndCompleteness() {
        // The start of 2 min = 120 s against an end of 100 s under "<" fails. An end of 120 s with
        // "<=" makes equal ends acceptable.
        FormView view = view("""
                {"entryentity": [{"are": ">=", "culvalue": 2, "culunit": "minute", "bre": "<", "maxvalue": 100, "maxunit": "second"}]}""");
        DynamicObject row = view.getModel().getEntryEntity("entryentity").get(0);
        assertFalse(ExConfigService.checkValue(view, row, true));
        row.set("maxvalue", 120);
        row.set("bre", "<=");
        assertTrue(ExConfigService.checkValue(view, row, true));
        // During a save (third argument true), an empty end fails the category B check and adds
        // the compare tip and the condition-check tip.
        row.set("maxvalue", null);
        assertFalse(ExConfigService.dataCheckCategoryB(view, view.getModel().getEntryEntity("entryentity"), true, true, "overlap"));
        assertEquals(List.of("tip: " + ExKDStringHelper.compareValue(), "tip: " + ExKDStringHelper.conditionCheckError()),
                view.notifications());
        // outside a save an unfilled end is not checked yet
        assertTrue(ExConfigService.checkValue(view, row, false));
        // The count stays at 2, so the call outside a save raised no tip.
        assertEquals(2, view.notifications().size());
    }

    @Test
    void unsteppedRulesWithAnUnlimitedConditionAllowOneRow() {
        // Unstepped rows: when one row is unlimited, a second row makes the check fail with the
        // one-row tip.
        FormView view = view("""
                {"entryentity": [{"conditionfiltershow": "不限", "culvalue": 5}, {"conditionfiltershow": "X", "culvalue": 8}],
                 "entry2": [{"dealmethod": "B", "appointvalue": -1}]}""");
        DynamicObjectCollection rows = view.getModel().getEntryEntity("entryentity");
        assertFalse(ExConfigService.dataCheckCategoryA(view, rows, false, true, null));
        // Row 1 now has no culvalue. It passes when the fourth argument is false and fails with
        // the condition-check tip when it is true.
        rows.get(0).set("conditionfiltershow", "Y");
        rows.get(1).set("culvalue", null);
        assertTrue(ExConfigService.dataCheckCategoryA(view, rows, false, false, null));
        assertFalse(ExConfigService.dataCheckCategoryA(view, rows, false, true, null));
        // The original rows pass the duration check. After entryentity is replaced by entry2,
        // whose row uses dealmethod B with appointvalue -1, the check fails with the appoint tip.
        assertTrue(ExConfigService.durationDataCheck(view));
        view.getModel().getDataEntity().set("entryentity", view.getModel().getEntryEntity("entry2"));
        assertFalse(ExConfigService.durationDataCheck(view));
        assertEquals(List.of("tip: " + ExKDStringHelper.oneDataWithConditionError(), "tip: " + ExKDStringHelper.conditionCheckError(),
                "tip: " + ExKDStringHelper.appointError()), view.notifications());
    }

    @Test
    void categoriesOfTheExceptionAttributes() {
        // PD_1010_S is category A and id 0 is not. PD_1060_S is category B. PD_1030_S is category
        // C, not B. entryIndex recovers 3 from getActionId(3) but gives -1 for the abs action id.
        assertTrue(ExConfigService.isCategoryA(PreDataExAttribute.PD_1010_S));
        assertFalse(ExConfigService.isCategoryA(0L));
        assertTrue(ExConfigService.isCategoryB(PreDataExAttribute.PD_1060_S));
        assertFalse(ExConfigService.isCategoryB(PreDataExAttribute.PD_1030_S));
        assertTrue(ExConfigService.isCategoryC(PreDataExAttribute.PD_1030_S));
        assertEquals(3, ExConfigService.entryIndex(ExConfigService.getActionId(3)));
        assertEquals(-1, ExConfigService.entryIndex(ExConfigService.getAbsActionId(3)));
    }

    @Test
    void ruleAndResultTexts() {
        // A stepped row (dealtype B) over [10 minutes, 30 seconds) with appointed 1.50 hours. Its
        // two item names are set after parsing as locale values because the JSON gives none.
        DynamicObject row = data("wtp_exconfig.entryentity", """
                {"dealtype": "B", "originalitem": {"id": 1, "name": "迟到时长"}, "are": ">=", "culvalue": 10, "culunit": "minute",
                 "bre": "<", "maxvalue": 30, "maxunit": "second", "dealmethod": "B", "appointunit": "hour", "appointvalue": 1.50,
                 "roundrule": {"id": 2, "name": "向上取整"}, "attitems": [{"fbasedataid": {"id": 3}}, {"fbasedataid": {"id": 4}}]}""");
        String[] names = {"迟到", "早退"};
        for (int i = 0; i < 2; i++) {
            row.getDynamicObjectCollection("attitems").get(i).getDynamicObject("fbasedataid").set("name", new OrmLocaleValue(names[i]));
        }
        // Each end keeps its own unit in the text, with no conversion, and 1.50 prints as 1.5. A
        // stepped row has no unstepped rule text.
        assertEquals("迟到时长 大于等于 10 分钟，且 小于 30 秒", ExConfigService.getStepRuleStr(row));
        assertEquals("按 向上取整 进行舍入，记入 迟到、早退，时长为 1.5 小时", ExConfigService.getStepResultStr(row));
        assertNull(ExConfigService.getNoStepRuleStr(row));
        // An end of 86401 drops the upper clause from the text.
        row.set("maxvalue", 86401);
        assertEquals("迟到时长 大于等于 10 分钟", ExConfigService.getStepRuleStr(row));

        // With dealtype A the stepped rule text becomes null and the unstepped one appears. The
        // unstepped result lists only the items, joined by 、.
        row.set("dealtype", "A");
        row.set("are", ">");
        row.set("roundrule", null);
        assertNull(ExConfigService.getStepRuleStr(row));
        assertEquals("迟到时长 大于 10 分钟", ExConfigService.getNoStepRuleStr(row));
        assertEquals("记入 迟到、早退", ExConfigService.getNoStepResultStr(row));
    }
}
