/*
 * Exercises OverworkRuleUtil and OtSubService for the overtime rule calculation form. It covers
 * copying item fields between the view and a ChildInfo in both directions, and filling preset
 * attendance items from a preset overtime type. It also covers the required-item check, limiting
 * the item selectors by the form's effective date, and checking the start/end spans of entry rows.
 * The view helper seeds the reference fields with ids 1 to 7 and a conversion factor of 1.5, so
 * each copied value can be traced back to its field.
 */
package kd.wtc.wtp.business.overtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.exception.KDBizException;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.predata.wtbd.PreDataAttItem;
import kd.wtc.wtbs.common.predata.wtbd.PreDataOtType;
import kd.wtc.wtp.common.ot.ChildInfo;
import standin.FormView;
import standin.Seed;

class OverworkRuleUtilTest {

    private static FormView view() {
        return new FormView("wtp_otrulecal", Seed.toObject(JSON.parseObject("""
                {"bsed": "2024-03-01", "originalprj": {"id": 1}, "originalcalprj": {"id": 2}, "subprj": {"id": 3}, "resultprj": {"id": 4},
                 "otcompenmode": {"id": 5}, "overtimesub": {"id": 6}, "bfroundingrule": {"id": 7}, "originalconf": 1.5}"""),
                new DynamicObjectType("wtp_otrulecal")));
    }

    @Test
    void childItemsSyncWithTheViewAndPresetTypesFillTheItems() {
        FormView view = view();
        ChildInfo info = new ChildInfo();
        // The expected list follows the order of the getters, not of the fields: compensation mode
        // 5, original 1, original calc 2, overtime sub 6, sub 3, rounding 7, result 4, factor 1.5.
        OverworkRuleUtil.synViewValToChildInfo(view, info);
        assertEquals(List.of(5L, 1L, 2L, 6L, 3L, 7L, 4L, new BigDecimal("1.5")), List.of(info.getoTCompenMode(), info.getOriginalPrj(),
                info.getOriginalCalPrj(), info.getOverTimeSub(), info.getSubPrj(), info.getBfRoundingRule(), info.getResultPrj(), info.getOriginalConf()));

        // The preset type PD_1020_S overwrites the result item with PD_OT_1110_S. After that, the
        // required-item check passes for the field set given.
        OverworkRuleUtil.setDefaultVal(view, PreDataOtType.PD_1020_S);
        assertEquals(PreDataAttItem.PD_OT_1110_S, ((DynamicObject) view.getModel().getValue("resultprj")).getLong("id"));
        assertTrue(OverworkRuleUtil.vailMustInputAttItem("加班：", view, Set.of("otcompenmode")));

        // A zero factor and a zero overtime-sub id are written back to the view as null rather
        // than zero. Nonzero ids, such as the original item's 1, stay set as references.
        info.setOriginalConf(BigDecimal.ZERO);
        info.setOverTimeSub(0L);
        OverworkRuleUtil.synChildInfoToView(view.getModel(), info);
        assertEquals(1L, ((DynamicObject) view.getModel().getValue("originalprj")).getLong("id"));
        assertNull(view.getModel().getValue("originalconf"));
        assertNull(view.getModel().getValue("overtimesub"));

        // After an unknown type id the check fails and posts one tip naming one of the four
        // duration items. A null view is rejected with a business exception.
        OverworkRuleUtil.setDefaultVal(view, 99L);
        assertFalse(OverworkRuleUtil.vailMustInputAttItem("加班：", view, null));
        assertTrue(view.notifications().get(0).matches("tip: 加班：(原始时长|起算时长|扣减时长|结果时长)不能为空。"), view.notifications().toString());
        assertThrows(KDBizException.class, () -> OverworkRuleUtil.vailMustInputAttItem("", null, null));

        // A fresh view with only a date gets the preset items of PD_1010_S. Copying them out gives
        // 21010, 21020, 21030 and 21100 in original, original calc, sub, result order.
        FormView fresh = new FormView("wtp_otrulecal", Seed.toObject(JSON.parseObject("{\"bsed\": \"2024-02-10\"}"), new DynamicObjectType("wtp_otrulecal")));
        OverworkRuleUtil.setDefaultVal(fresh, PreDataOtType.PD_1010_S);
        OverworkRuleUtil.synViewValToChildInfo(fresh, info);
        assertEquals(List.of(21010L, 21020L, 21030L, 21100L), List.of(info.getOriginalPrj(), info.getOriginalCalPrj(), info.getSubPrj(), info.getResultPrj()));
    }

    @Test
    void itemSelectorsNeedTheRuleDate() {
        // Registers one filter handler on both selectors. Opening the sub selector adds a filter
        // that keeps items whose first effective date is on or before the form's date.
        FormView view = view().with(new BasedataEdit("originalprj"), new BasedataEdit("subprj"));
        Set<String> fields = Set.of("originalprj", "subprj");
        OverworkRuleUtil.listenF7(fields, view, event -> OverworkRuleUtil.setFilter(fields, view, event));
        BeforeF7SelectEvent event = new BeforeF7SelectEvent("subprj", new ListShowParameter());
        assertTrue(((BasedataEdit) view.getControl("subprj")).openSelector(event));
        QFilter filter = ((ListShowParameter) event.getFormShowParameter()).getListFilterParameter().getFilter();
        assertEquals("(firstbsed <= " + view.getModel().getValue("bsed") + ")", filter.toString());

        // With no date, opening a selector is refused and a single tip asks for the effective date
        // first.
        view.getModel().setValue("bsed", null);
        assertFalse(((BasedataEdit) view.getControl("originalprj")).openSelector(new BeforeF7SelectEvent("originalprj", new ListShowParameter())));
        assertEquals(List.of("tip: 请先填写“生效日期“。"), view.notifications());
    }

    @Test
    void entryRowsNeedAnOrderedSpanThatNoOtherRowMeets() {
        // Five rows: 10–20, 20–30, 40–35, -1–5 and 31–39. Each check below takes a row index.
        DynamicObjectCollection rows = Seed.toObject(JSON.parseObject("""
                {"e": [{"starttime": 10, "endtime": 20}, {"starttime": 20, "endtime": 30}, {"starttime": 40, "endtime": 35},
                       {"starttime": -1, "endtime": 5}, {"starttime": 31, "endtime": 39}]}"""), new DynamicObjectType("x")).getDynamicObjectCollection("e");
        // Row 0 passes with start before end. Row 2 fails because start 40 is after end 35. Row 3
        // passes despite its negative start.
        assertEquals(List.of(true, false, true), List.of(OtSubService.checkEachEntryRowStartAndEndTime(rows, 0),
                OtSubService.checkEachEntryRowStartAndEndTime(rows, 2), OtSubService.checkEachEntryRowStartAndEndTime(rows, 3)));
        // Row 0 counts as repeated because its end, 20, equals row 1's start, so touching spans
        // overlap. Rows 4 (31–39) and 3 (-1–5) are reported as meeting no other row.
        assertEquals(List.of(false, true, true), List.of(OtSubService.checkNotRepeat(rows, 0), OtSubService.checkNotRepeat(rows, 4),
                OtSubService.checkNotRepeat(rows, 3)));
        // A row whose span wholly contains another row's span (5–25 around 10–20) also counts as a
        // repeat.
        DynamicObjectCollection wrapping = Seed.toObject(JSON.parseObject("""
                {"e": [{"starttime": 10, "endtime": 20}, {"starttime": 5, "endtime": 25}]}"""), new DynamicObjectType("x")).getDynamicObjectCollection("e");
        assertFalse(OtSubService.checkNotRepeat(wrapping, 1));
    }
}
