/*
 * Drives AttFileSchedulePageService and the page-opening methods of AttFileServiceImpl against
 * FormView objects that record the child forms they open. The shown helper reads back the show
 * parameter of the n-th child, numbered in opening order. That is how each test checks form ids,
 * target containers, statuses and custom parameters. File lookups by boid, day and person read the
 * seeded store.
 */
package kd.wtc.wtp.business.attfile.schedule;

import static kd.wtc.wtp.business.attfile.AttFileSeed.FILE_1;
import static kd.wtc.wtp.business.attfile.AttFileSeed.FILE_2;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.cache.PageCache;
import kd.bos.mvc.list.ListView;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtp.business.attfile.AttFileHelper;
import kd.wtc.wtp.business.attfile.AttFileSeed;
import kd.wtc.wtp.business.attfile.AttFileServiceImpl;
import standin.FormView;

class AttFileSchedulePageServiceTest {

    private static FormShowParameter shown(FormView view, int index) {
        // Children are numbered in the order the view opened them, so indexes depend on the order
        // of the calls.
        return view.children().get(index).getFormShowParameter();
    }

    @Test
    void filesAreLookedUpByBoidDayAndPerson() {
        AttFileSeed.load();
        assertEquals(5000000021L, AttFileSchedulePageService.getAttFileVid(FILE_2, Date.valueOf("2024-02-15")));
        assertEquals(5000000022L, AttFileSchedulePageService.getAttFileVid(FILE_2, Date.valueOf("2024-02-16")));
        // 2023-12-31 precedes FILE_2's first version, so no version id is found and 0 is returned.
        assertEquals(0L, AttFileSchedulePageService.getAttFileVid(FILE_2, Date.valueOf("2023-12-31")));
        assertEquals(FILE_2, AttFileSchedulePageService.queryAttFileDyByBoid(FILE_2).getPkValue());
        // A version id is not a business object id, so the lookup by boid finds nothing.
        assertNull(AttFileSchedulePageService.queryAttFileDyByBoid(5000000021L));
        assertEquals(List.of(5000000021L, 5000000022L), AttFileHelper.getAttFileByFileBoId(Set.of(FILE_2), false).stream().map(f -> f.getLong("id")).toList());
        // A person's list holds the business object row followed by its versions.
        assertEquals(List.of(FILE_2, 5000000021L, 5000000022L), AttFileHelper.queryAttListByPersonIdSet(Set.of(602L)).stream().map(f -> f.getLong("id")).toList());
    }

    @Test
    void theFilePageOpensItsHeaderSchedulesAndScheduleLists() {
        AttFileSeed.load();
        FormView page = new FormView("wtp_attfile", new DynamicObject());
        page.getFormShowParameter().setCustomParam("filetype", "2");
        page.getFormShowParameter().setCustomParam("boid", FILE_2);
        page.getFormShowParameter().setCustomParam("attfileid", 5000000022L);
        // The header opens as child 0 and the schedule panel as child 1.
        AttFileServiceImpl.getInstance().openFileHeader(page, 302L, 5000000022L, "headerflex");
        AttFileServiceImpl.getInstance().openFileSchedule(page, new HashMap<>(Map.of("boid", FILE_2)), "scheduleflex");
        // custom parameters come back through JSON, small numbers as Integer
        assertEquals(List.of("wtp_attfilesummary", "headerflex", OperationStatus.VIEW, 302),
                List.of(shown(page, 0).getFormId(), shown(page, 0).getOpenStyle().getTargetKey(), shown(page, 0).getStatus(),
                        ((Map<?, ?>) shown(page, 0).getCustomParam("customvariables")).get("empposorgrel")));
        // The schedule panel gets the boid passed in plus the page's filetype.
        assertEquals(Map.of("boid", FILE_2, "filetype", "2"), shown(page, 1).getCustomParams());

        // a vacation file shows the periods but not the work schedules
        AttFileSchedulePageService.genShowScheduleDetails(page, new AttFileScheduleEnum[]{AttFileScheduleEnum.WS, AttFileScheduleEnum.PERIOD});
        assertFalse(page.isVisible("wsoutflex"));
        assertEquals(List.of("wtp_schedulerimlesslist", "periodinnerflex", "wtp_commonschedulecard", "periodcardflex"),
                List.of(shown(page, 2).getFormId(), shown(page, 2).getOpenStyle().getTargetKey(), shown(page, 3).getFormId(), shown(page, 3).getOpenStyle().getTargetKey()));
        assertEquals("考勤周期", shown(page, 3).getCustomParam("name"));
        ListView list = (ListView) page.children().get(2);
        // The page cache maps the entity to the list's page id, and the JSON of the shown kinds to
        // "true".
        assertEquals(List.of(list.getPageId(), "true"), List.of(page.getPageCache().get("wtp_periodschedule"), page.getPageCache().get("[\"WS\",\"PERIOD\"]")));

        // from the list: add a row, edit one, change its rule and see its history
        AttFileSchedulePageService.addOp(list, null, "true", null, null);
        // Given a primary key, addOp opens that row for edit with isAddNew "false", even though
        // "true" is passed.
        AttFileSchedulePageService.addOp(list, 9210L, "true", 9211L, null);
        AttFileSchedulePageService.modifyOp(list, 9211L);
        list.getFormShowParameter().setCaption("考勤周期列表");
        AttFileSchedulePageService.showHisVersion(list, 9211L);
        BillShowParameter add = (BillShowParameter) shown(list, 0);
        BillShowParameter edit = (BillShowParameter) shown(list, 1);
        BillShowParameter rule = (BillShowParameter) shown(list, 2);
        assertEquals(List.of("wtp_periodschedule", OperationStatus.ADDNEW, "true", FILE_2),
                List.of(add.getFormId(), add.getStatus(), add.getCustomParam("isAddNew"), add.getCustomParam("attfileid")));
        assertEquals(List.of(9210L, OperationStatus.EDIT, "false", 9211), List.of(edit.getPkId(), edit.getStatus(), edit.getCustomParam("isAddNew"), edit.getCustomParam("rowid")));
        assertEquals(List.of(9211L, "editrule", FILE_2), List.of(rule.getPkId(), rule.getCustomParam("operation"), rule.getCustomParam("attfileid")));
        ListShowParameter history = (ListShowParameter) shown(list, 3);
        // History is filtered by the schedule's boid 9210, not by row 9211.
        assertEquals(List.of("考勤周期变更记录", "wtp_periodschedule", "[(boid = 9210)]", FILE_2), List.of(history.getCaption(), history.getBillFormId(),
                history.getListFilterParameter().getQFilters().toString(), (Object) history.getCustomParam("boid")));

        // a list with the common search on top takes the file the caller gives
        list.getFormShowParameter().setCustomParam("is_show_top_common_search", true);
        // The list was opened for FILE_2, so FILE_1 showing up here proves the caller's file is
        // used.
        AttFileSchedulePageService.addOp(list, null, "true", null, FILE_1);
        assertEquals((Object) FILE_1, shown(list, 4).getCustomParam("attfileid"));
    }

    @Test
    void aSelectionListCachesTheUsersPermittedOrgs() {
        AttFileSeed.load();
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("wtp_attfilebase");
        PageCache cache = new PageCache("list");
        AttFileServiceImpl.getInstance().genPermOrgResultWithSubCache(parameter, true, "org", cache);
        // A list that is not a lookup writes nothing to the cache.
        assertNull(cache.get("perm_org_result_withsub"));
        parameter.setLookUp(true);
        AttFileServiceImpl.getInstance().genPermOrgResultWithSubCache(parameter, true, "org", cache);
        // As a lookup, the list caches the permission result as JSON under
        // perm_org_result_withsub.
        assertEquals("{\"hasAllOrgPerm\":true,\"hasPermOrgs\":[]}", cache.get("perm_org_result_withsub"));
    }
}
