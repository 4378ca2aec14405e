/*
 * Tests the IncDecConfService instance on FormViews over wtp_incdecconf objects built with
 * IncDecRuleServiceTest.data, checking results through notifications, child views and entry rows.
 * One test opens the condition dialog and feeds its add and edit results back into entry rows.
 * Another opens regular-time sub pages in a flex container and checks and saves them into the
 * entry. The last covers view-status display, serialLimit lookup, building time sub pages and
 * checking date-range conditions.
 */
package kd.wtc.wtp.business.incrdecrrules;

import static kd.wtc.wtp.business.incrdecrrules.IncDecRuleServiceTest.data;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.IFormPlugin;
import kd.wtc.wtp.business.ex.helper.ExKDStringHelper;
import standin.FormView;
import standin.Seed;

class IncDecConfServiceTest {

    /**
     * One instance from getInstance is shared by every test.
     */
    private final IncDecConfService service = IncDecConfService.getInstance();

    @Test
    void conditionDialogOpensWithTheRowAndItsResultWritesTheEntry() {
        FormView view = new FormView("wtp_incdecconf", data("wtp_incdecconf", """
                {"suittype": "2", "entryentity": [{"logictype": "1", "logicstr": "T01", "seriallimit": false,
                  "condsubentryentity": [{"limitno": "T01", "condrel": ">=", "condvalue": 2}],
                  "resultsubentryentity": [{"resultrel": "A", "resultvalue": 1}]}]}"""));
        // Without a createorg the call only posts an error, so the first child view checked below
        // comes from the second call.
        service.openItemPage(view, true, "condadd");
        assertEquals(List.of("error: " + IncDecConfKDStringHelper.createOrg()), view.notifications());

        view.getModel().setValue("createorg", data("bos_org", "{\"id\": 7}"));
        // Opening in view mode shows the condition form as a modal with org 7 passed as the string
        // "7". The row's condition lines go along as a JSON array under load_cond_sub_view.
        service.openItemPage(view, false, "condsee");
        FormShowParameter shown = view.children().get(0).getFormShowParameter();
        assertEquals(List.of("wtp_incdeccond", ShowType.Modal, "wtp_incdeccond0", OperationStatus.VIEW, "7", "D", false),
                List.of(shown.getFormId(), shown.getOpenStyle().getShowType(), shown.getCloseCallBack().getActionId(),
                        shown.getStatus(), shown.getCustomParam("createorg"), shown.getCustomParam("triggertype"), shown.getCustomParam("isAdd")));
        assertEquals(2, ((JSONArray) shown.getCustomParam("load_cond_sub_view")).getJSONObject(0).getIntValue("condvalue"));

        DynamicObjectCollection conditions = data("wtp_incdeccond", """
                {"conddata": [{"limitno": "T01", "condrel": ">=", "condvalue": 5}, {"limitno": "T02", "condrel": "<=", "condvalue": 9}]}""")
                .getDynamicObjectCollection("conddata");
        Map<String, Object> result = new HashMap<>(Map.of("triggertype", "A", "seriallimit", true, "indecrvalue", new BigDecimal("3"),
                "conditionstr", "c", "conddata", conditions));
        // The add callback appends a new row after the existing one, copying the flags, value and
        // condition string. The copied condition lines are numbered from 0, so the second one has
        // seq 1.
        service.closedCallBackOfAdd(result, view.getModel(), view);
        DynamicObjectCollection entry = view.getModel().getEntryEntity("entryentity");
        DynamicObject added = entry.get(1);
        assertEquals(List.of(true, "3", "c", 1), List.of(added.getBoolean("seriallimit"), added.getString("indecrvalue"),
                added.getString("conditionstr"), added.getDynamicObjectCollection("condsubentryentity").get(1).getInt("seq")));

        result = new HashMap<>(Map.of("triggertype", "D", "resultdata", List.of(data("wtp_incdecresult", "{\"resultrel\": \"B\", \"resultvalue\": 4}"))));
        // An edit result for trigger type D rewrites row 0: its value becomes zero, its result
        // lines are replaced and its condition lines are cleared.
        service.closedCallBackOfEdit(result, view.getModel(), view, "wtp_incdeccond0");
        assertEquals(BigDecimal.ZERO, entry.get(0).getBigDecimal("indecrvalue"));
        assertEquals("B", entry.get(0).getDynamicObjectCollection("resultsubentryentity").get(0).getString("resultrel"));
        assertTrue(entry.get(0).getDynamicObjectCollection("condsubentryentity").isEmpty());
    }

    @Test
    void regularTimeSubPagesAreCheckedAndSavedIntoTheEntry() {
        // Item 2 has a firstbsed of 2024-05-01, later than the form's bsed of 2024-02-01, and the
        // first failing check below rests on that.
        Seed.load("""
                {"entities": {"wtbd_attitem": [{"id": 1, "name": "加班", "unit": "hour", "bsed": "2024-01-01"},
                                               {"id": 2, "name": "迟到", "unit": "minute", "bsed": "2024-01-01", "firstbsed": "2024-05-01"}]}}""");
        FormView view = new FormView("wtp_incdecconf", data("wtp_incdecconf", "{\"createorg\": {\"id\": 7}, \"bsed\": \"2024-02-01\"}"))
                .with(new Container("regulartimeaddflex"));
        // Each call adds a sub page to the flex, keyed regulartimeactionid plus a running index.
        // Only a page opened as new carries the "new" custom parameter.
        service.openRegularTimePage(view, true);
        service.openRegularTimePage(view, false);
        Container flex = view.getControl("regulartimeaddflex");
        assertEquals(List.of("regulartimeactionid0", "regulartimeactionid1"), flex.getItems().stream().map(Control::getKey).collect(Collectors.toList()));
        assertEquals("new", view.children().get(0).getFormShowParameter().getCustomParam("new"));
        assertNull(view.children().get(1).getFormShowParameter().getCustomParam("new"));
        // Each row holds the regular time in seconds, the item id, the relation and the value for
        // one sub page.
        Object[][] pages = {{3600, 1L, "A", "1.5"}, {90061, 2L, "C", "-1"}};
        for (int i = 0; i < 2; i++) {
            String[] keys = {"regulartime", "curattitem", "indecrrel", "indecrvalue"};
            for (int k = 0; k < 4; k++) {
                view.children().get(i).getModel().setValue(keys[k], k == 3 ? new BigDecimal((String) pages[i][k]) : pages[i][k]);
            }
        }
        // The first check fails on item 2's date. After switching to item 1 it fails on the value
        // -1. With value 2 it passes, and the two errors stay in order.
        assertFalse(service.checkAndSave(view, "regulartimecache", true));
        view.children().get(1).getModel().setValue("curattitem", 1L);
        assertFalse(service.checkAndSave(view, "regulartimecache", true));
        view.children().get(1).getModel().setValue("indecrvalue", new BigDecimal("2"));
        assertTrue(service.checkAndSave(view, "regulartimecache", true));
        assertEquals(List.of("error: " + IncDecConfKDStringHelper.itemBsEd("迟到"), "error: " + IncDecConfKDStringHelper.incValue()),
                view.notifications());
        DynamicObjectCollection entry = view.getModel().getEntryEntity("entryentity");
        // Seconds are shown as hours, minutes and seconds with hours past 24 allowed: 90061 =
        // 25·3600 + 60 + 1 gives 25:01:01. Relations A and C show different words, and the unit
        // comes from the item.
        assertEquals(List.of("当天打卡时段包含 01:00:00", "加班 增加 1.5 小时", "当天打卡时段包含 25:01:01", "加班 重置为 2 小时"),
                List.of(entry.get(0).getString("conditionstr"), entry.get(0).getString("resultstr"),
                        entry.get(1).getString("conditionstr"), entry.get(1).getString("resultstr")));
        assertFalse(service.checkAndSave(view, "notcondcache", false), "no sub pages");
        // Three more pages with 120, 180 and 240 seconds are added to the two existing ones.
        for (int i = 2; i < 5; i++) {
            service.openRegularTimePage(view, false);
            String[] keys = {"regulartime", "curattitem", "indecrrel", "indecrvalue"};
            Object[] values = {60 * i, 1L, "A", BigDecimal.ONE};
            for (int k = 0; k < 4; k++) {
                view.children().get(i).getModel().setValue(keys[k], values[k]);
            }
        }
        // The saved entry has five rows, not seven, so each save rebuilds the entry from all
        // pages.
        assertTrue(service.checkAndSave(view, "regulartimecache", true));
        assertEquals(List.of(3600, 90061, 120, 180, 240), view.getModel().getEntryEntity("entryentity").stream()
                .map(row -> row.getInt("regulartime")).collect(Collectors.toList()), "rows keep the pages' order");
    }

    @Test
    void lockedFormsShowTheirPagesReadOnly() {
        Seed.load("""
                {"entities": {"wtbd_attitem": [{"id": 1, "name": "加班"}],
                  "wtp_incdecconf": [{"id": 11, "boid": 1, "datastatus": "1", "entryentity": [{"seriallimit": false}, {"seriallimit": true}]},
                                     {"id": 12, "boid": 2, "datastatus": "1", "entryentity": [{"seriallimit": false}]},
                                     {"id": 13, "boid": 3, "datastatus": "-1", "entryentity": [{"seriallimit": true}]}]}}""");
        // Only boid 1 has a seriallimit row set in a record with datastatus 1. Boid 3 has a set
        // row, but its datastatus is -1, so it gives false.
        assertEquals(List.of(true, false, false), List.of(service.serialLimit(1), service.serialLimit(2), service.serialLimit(3)));

        FormView view = new FormView("wtp_incdecconf", data("wtp_incdecconf", "{\"createorg\": {\"id\": 7}, \"entryentity\": [{}, {}]}"))
                .with(new Container("regulartimeaddflex"), new TargetCondition("targetconditionap"));
        // In view status the see column shows, the edit column hides and the target condition
        // control is put in VIEW state.
        view.getFormShowParameter().setStatus(OperationStatus.VIEW);
        service.setOpColumnShow(view);
        service.setFormStatus(view);
        service.setFormStatusOfEdit(view);
        assertEquals(List.of(true, false, "VIEW"), List.of(view.isVisible("operationcolumnapsee"), view.isVisible("operationcolumnap"),
                ((TargetCondition) view.getControl("targetconditionap")).getPageState()));
        IFormPlugin plugin = new IFormPlugin() { };
        // The first call builds one sub page per entry row, and the second adds none.
        service.loadTimeSub(plugin, view);
        service.loadTimeSub(plugin, view);
        assertEquals(2, view.children().size(), "sub pages are built once");

        // Opens a time page as new with org "7" and a timecache map, then binds it as a locked
        // page.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtp_incdecconftime");
        parameter.setCustomParams(Map.of("new", "new", "createorg", "7",
                "timecache", Map.of("regulartime", 60, "curattitem", Map.of("id", 1), "indecrvalue", 2, "indecrrel", "B")));
        view.showForm(parameter);
        FormView sub = (FormView) view.getView(parameter.getPageId());
        IncDecConfCommonService.getInstance().beforeBindData(sub, sub.getModel(), "timecache", true);
        // Binding hides delete and copy and disables the value and time fields. It turns the org
        // into 7L and resolves item id 1 to the seeded item.
        assertEquals(List.of(false, false, false, false, 7L, "加班", 60), List.of(sub.isVisible("delete"), sub.isVisible("copy"),
                sub.isEnabled("indecrvalue"), sub.isEnabled("regulartime"), sub.getModel().getValue("createorg"),
                sub.getModel().getDataEntity().getDynamicObject("curattitem").getString("name"), sub.getModel().getValue("regulartime")));

        // A DATE_RANGE that is unchanged or empty passes. Swapping its operator fails with the
        // grade error, and blanking its value fails with the range-date error naming T01.
        assertTrue(service.checkDataTime(view, IncDecConfCondServiceTest.DATE_RANGE));
        assertTrue(service.checkDataTime(view, "{}"));
        assertFalse(service.checkDataTime(view, IncDecConfCondServiceTest.DATE_RANGE.replace("==", "is_or_isSub")));
        assertFalse(service.checkDataTime(view, IncDecConfCondServiceTest.DATE_RANGE.replace("DS-0001", "")));
        assertEquals(List.of("tip: " + ExKDStringHelper.gradeError(), "tip: " + IncDecConfKDStringHelper.rangeDateError() + "“T01”的值不能为空。"),
                view.notifications());
    }
}
