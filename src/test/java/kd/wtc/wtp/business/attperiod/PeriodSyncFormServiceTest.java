/*
 * Exercises PeriodSyncFormService and the helpers around a period sync task. syncFromForm builds a
 * task form for both seeded files, runs it in the background and returns the task id. The tests
 * then read the wtp_periodsynresult row, toggle the wtp_periodtask status or creator, and call the
 * rerun and stop checks, the detail openers and the dispatch-page close callback. Each outcome is
 * read from the standin FormView's notifications, children, refresh count and closed flag.
 */
package kd.wtc.wtp.business.attperiod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.monitor.log.KDException;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtp.business.attperiod.task.PeriodSyncTaskParamService;
import kd.wtc.wtp.business.attperiod.task.model.PeriodTaskRepVo;
import standin.FormView;
import standin.Store;

class PeriodSyncFormServiceTest {

    private static final long FILE_1 = 5000000001L;

    private static final long FILE_2 = 5000000002L;

    /**
     * Statuses passed as acceptable to the rerun and stop check; the task under test starts in one
     * of them.
     */
    private static final List<String> FINAL = List.of("D", "E", "F", "G");

    private final PeriodSyncFormService service = PeriodSyncFormService.getInstance();

    /**
     * A fresh view per test instance collects what the service shows or notifies.
     */
    private final FormView view = new FormView("wtp_periodsynresult", new DynamicObject());

    /** Starts a sync of both files from a form, as its plug-in does; gives the task id. */
    private static long syncFromForm() {
        PeriodSeed.load();
        WTCTaskForm form = PeriodSyncTaskParamService.getInstance().genWTCTaskForm(new HashSet<>(Set.of(FILE_1, FILE_2)),
                Date.valueOf("2024-01-01"), Date.valueOf("2024-02-29"), "from a form", 100L, new IFormPlugin() { });
        PeriodTaskRepVo request = PeriodSyncTaskParamService.getInstance().getPeriodSyncTaskReqVo(form.getCustomParams());
        // The request decoded from the form's custom parameters must carry the same file set and a
        // version matching the caption.
        assertEquals(List.of("wtp_period", "人员考勤期间-" + request.getVersion(), Set.of(FILE_1, FILE_2)),
                List.of(form.getType(), form.getCaption(), request.getAttFileVidSet()));
        // The run writes the wtp_periodsynresult row that the tests read back.
        WTCDistributeTaskHelper.runTaskBackground("wtp_period", form);
        return request.getTaskId();
    }

    private static DynamicObject result(long taskId) {
        // get(0) assumes the run wrote a result row for this task.
        return Store.get().select("wtp_periodsynresult", null, new QFilter[]{new QFilter("periodsyntask", "=", taskId)}, null, false).get(0);
    }

    private static void setTask(long taskId, String property, Object value) {
        DynamicObject task = Store.get().find("wtp_periodtask", taskId);
        task.set(property, value);
        Store.get().save("wtp_periodtask", task);
    }

    @Test
    void aSyncStartedFromAFormShowsItsResultAndGuardsRerun() {
        long taskId = syncFromForm();
        DynamicObject result = result(taskId);
        assertEquals(List.of("2", "2024-01-01", "2024-02-29"), List.of(result.getString("synstatus"),
                String.format("%tF", result.getDate("startdate")), String.format("%tF", result.getDate("enddate"))));
        // Without a filter every file of the task can be rerun; a given set narrows it to those
        // files.
        assertEquals(Set.of(FILE_1, FILE_2), PeriodServiceHelper.getInstance().getReRunFileVidByTaskId(taskId, null));
        assertEquals(Set.of(FILE_2), PeriodServiceHelper.getInstance().getReRunFileVidByTaskId(taskId, Set.of(FILE_2)));

        // Returns false when the check passes: the status is acceptable and the creator is still
        // the current user.
        assertFalse(service.reRunAndStopValidate(result.getPkValue(), view, FINAL, "not finished", true));
        setTask(taskId, "creator", 11L);
        // Once the creator is 11, the last argument decides whether ownership is checked: false
        // skips it, while true fails and posts an error.
        assertFalse(service.reRunAndStopValidate(result.getPkValue(), view, FINAL, "not finished", false));
        assertTrue(service.reRunAndStopValidate(result.getPkValue(), view, FINAL, "not finished", true));
        // A status outside the given list fails and shows the caller's message.
        assertTrue(service.reRunAndStopValidate(result.getPkValue(), view, List.of("B"), "not running", false));
        assertEquals(List.of("error: 只能操作自己创建的考勤期间同步任务。", "error: not running"), view.notifications());
        // An id with no task throws instead of notifying.
        KDException missing = assertThrows(KDException.class, () -> service.reRunAndStopValidate(1L, view, FINAL, "", false));
        assertEquals("考勤期间同步任务未创建。", missing.getMessage());

        // The failed-person field opens the detail page in a new tab on failtab, with a page id
        // built from the view's page id plus the task.
        service.showViewPeriodByTaskId(taskId, "periodsyntask_failedattperson", view);
        FormShowParameter detail = view.children().get(0).getFormShowParameter();
        assertEquals(List.of("wtp_periodsyndetail", view.getPageId() + "wtp_periodtask" + taskId, "考勤期间同步结果-" + result.getString("number"),
                ShowType.MainNewTabPage, "failtab", result.getPkValue(), taskId), List.of(detail.getFormId(), detail.getPageId(),
                detail.getCaption(), detail.getOpenStyle().getShowType(), detail.getCustomParam("tabKey"), detail.getCustomParam("id"),
                detail.getCustomParam("task")));
    }

    @Test
    void noDetailOpensForATaskNotCreatedOrNotEnded() {
        long taskId = syncFromForm();
        // Status B means the task has not ended, so only a tip is shown.
        setTask(taskId, "taskstatus", "B");
        service.showViewPeriodByTaskId(taskId, "number", view);
        // An empty object has no task, which gives the not-created tip.
        service.showTaskDetail(new DynamicObject(), "number", view);
        assertEquals(List.of("tip: 考勤期间同步任务尚未结束，请稍后查看。", "tip: 考勤期间同步任务未创建。"), view.notifications());
        assertTrue(view.children().isEmpty());

        // An empty file set is refused before any form is built.
        KDBizException empty = assertThrows(KDBizException.class, () -> PeriodSyncTaskParamService.getInstance()
                .genWTCTaskForm(new HashSet<>(), null, null, null, 100L, null));
        assertEquals("同步的考勤档案不允许为空。", empty.getMessage());
    }

    @Test
    void theDispatchPageClosingShowsTheResultOrRefreshesOrClosesItsView() {
        long taskId = syncFromForm();
        // The close callback finds the task through the page cache's taskId.
        view.getPageCache().put("taskId", String.valueOf(taskId));
        // For a task that has ended, a plug-in being given opens the modal task-result page, which
        // calls back with showdetailcallback.
        service.periodTaskEndCloseBack(view.getPageCache(), view, new IFormPlugin() { }, true);
        FormShowParameter shown = view.children().get(0).getFormShowParameter();
        assertEquals(List.of("wtbs_taskresult", ShowType.Modal, "showdetailcallback", taskId, "wtp_period"), List.of(shown.getFormId(),
                shown.getOpenStyle().getShowType(), shown.getCloseCallBack().getActionId(), shown.getCustomParam("taskId"),
                shown.getCustomParam("category")));

        setTask(taskId, "taskstatus", "B");
        // While the task is still B, true refreshes the view once and false closes it.
        service.periodTaskEndCloseBack(view.getPageCache(), view, null, true);
        assertEquals(List.of(1, false), List.of(view.refreshes(), view.isClosed()));
        service.periodTaskEndCloseBack(view.getPageCache(), view, null, false);
        assertTrue(view.isClosed());

        FormView dispatched = new FormView("wtp_periodsynresult", new DynamicObject());
        // An errMsg in the cache is shown as a tip, with no refresh and no new page; the earlier
        // view keeps its one child.
        dispatched.getPageCache().put("errMsg", "dispatch failed");
        dispatched.getPageCache().put("taskId", String.valueOf(taskId));
        service.periodTaskEndCloseBack(dispatched.getPageCache(), dispatched, null, true);
        assertEquals(List.of("tip: dispatch failed"), dispatched.notifications());
        assertEquals(List.of(0, 1), List.of(dispatched.refreshes(), view.children().size()));
    }
}
