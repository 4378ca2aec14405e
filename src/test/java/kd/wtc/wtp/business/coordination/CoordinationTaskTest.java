package kd.wtc.wtp.business.coordination;

import static kd.wtc.wtp.business.coordination.CoordinationSeed.change;
import static kd.wtc.wtp.business.coordination.CoordinationSeed.load;
import static kd.wtc.wtp.business.coordination.CoordinationSeed.row;
import static kd.wtc.wtp.business.coordination.CoordinationSeed.rows;
import static kd.wtc.wtp.business.coordination.CoordinationSeed.task;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtp.business.coordination.helper.CoordinationHelper;
import kd.wtc.wtp.common.model.coordination.CoordinationTaskResponse;
import standin.Store;

class CoordinationTaskTest {

    private static final CoordinationTask TASKS = CoordinationTask.getInstance();

    /** Runs the task of a log again, as a user does from the task list. */
    private static CoordinationTaskResponse rerun(long logId) {
        DynamicObject log = row("wtis_coordinationlog", logId);
        CoordinationTaskResponse response = TASKS.createTask(log, true);
        TASKS.execute(response, log);
        return response;
    }

    @Test
    void aRerunResetsTheTaskAndRunsItsCoordinationAgain() {
        load();
        CoordinationHelper.getInstance().createExecute(row("wtis_coordinationlog", 8103), false);
        DynamicObject task = task(8103);
        change("wtp_coordinationtask", task.getLong("id"), "executionstatus", "C");
        change("wtp_coordinationtask", task.getLong("id"), "taskrunmsg", "earlier failure");
        change("wtp_attendperson", 601, "empposorgrel", null);

        CoordinationTaskResponse response = rerun(8103);
        assertEquals(task.getLong("id"), response.getTaskId());
        assertEquals("B", response.getExecutionStatus());
        DynamicObject rerun = task(8103);
        assertEquals(List.of("B", "B", "1"), List.of(rerun.get("executionstatus"), rerun.get("executionmode"), rerun.get("taskstatus")));
        assertNull(rerun.get("taskrunmsg"));
        assertEquals(1, rows("wtp_coordinationtask").size());
        assertEquals(3000000301L, row("wtp_attendperson", 601).getLong("empposorgrel"));
    }

    /** Dan's resignation-revoke log as createExecute leaves it once its checks have passed. */
    private static void revertable() {
        load();
        DynamicObject log = row("wtis_coordinationlog", 8105);
        log.set("org", 100L);
        log.set("taskcreatestatus", "1");
        log.set("contextobject", "{\"msgActionId\":1110,\"msgSubNo\":\"wtc_resignrevoke\",\"personId\":604,\"newOrgId\":100,"
                + "\"revertAttFileBoId\":5000000004,\"revertAttFileEndDate\":\"2024-06-30\",\"effectTime\":\"2024-07-01\"}");
        Store.get().save("wtis_coordinationlog", log);
    }

    @Test
    void aResignationRevertIsRefusedWhileTheLastPeriodIsLockedOrPushed() {
        revertable();
        CoordinationTaskResponse response = rerun(8105);
        assertEquals("C", response.getExecutionStatus());
        assertEquals("考勤档案的最后一个考勤期间2024-06考勤记录已锁定，无法撤回，请处理后重试。", response.getTaskMsg());

        DynamicObject pushed = row("wtp_attstateinfo", 704);
        pushed.set("lockto", Date.valueOf("2024-05-31"));
        Store.get().save("wtp_attstateinfo", pushed);
        DynamicObject payroll = new DynamicObject();
        payroll.set("attfilebase", 5000000004L);
        payroll.set("attperiod", 812L);
        payroll.set("pushstatus", "1");
        payroll.set("id", 9901L);
        Store.get().save("wtis_payattdatainfo", payroll);
        assertEquals("考勤档案的最后一个考勤期间2024-06考勤数据已推送，无法撤回，请处理后重试。", rerun(8105).getTaskMsg());
        change("wtp_attstateinfo", 704, "lockto", Date.valueOf("2024-06-30"));
        assertEquals("考勤档案的最后一个考勤期间2024-06考勤记录已锁定、考勤数据已推送，无法撤回，请处理后重试。", rerun(8105).getTaskMsg());
    }

    @Test
    void anUnlockedResignationRevertReopensTheFileAndRevertsItsEvents() {
        revertable();
        change("wtp_attstateinfo", 704, "lockto", null);
        CoordinationTaskResponse response = rerun(8105);
        assertEquals("B", response.getExecutionStatus());
        assertEquals(50001L, row("wtp_attfilebase", 5000000004L).getLong("atttag.id"));
        assertEquals(Date.valueOf("2999-12-31"), row("wtp_attfilebase", 5000000041L).getDate("bsled"));
        assertEquals("0", row("wtbs_hisevent", 8801).getString("status"));
    }

    @Test
    void discardingTasksResetsTheLogOfEach() {
        load();
        CoordinationHelper.getInstance().createExecute(row("wtis_coordinationlog", 8102), false);
        CoordinationHelper.getInstance().createExecute(row("wtis_coordinationlog", 8103), false);
        TASKS.discardTask(List.of(task(8102).getPkValue(), task(8103).getPkValue()));
        for (long logId : new long[]{8102, 8103}) {
            assertEquals("0", task(logId).getString("taskstatus"));
            DynamicObject log = row("wtis_coordinationlog", logId);
            assertEquals("0", log.getString("taskcreatestatus"));
            assertNull(log.get("org"));
            assertNull(log.get("contextobject"));
        }
    }

    @Test
    void aFileUpdateThatFailsAfterTheScheduleWritesRollsThemBack() {
        load();
        change("wtp_attfilebase", 5000000002L, "empposorgrel", null);
        change("wtp_attfilebase", 5000000021L, "empposorgrel", null);
        CoordinationHelper.getInstance().createExecute(row("wtis_coordinationlog", 8102), false);
        assertEquals("任职经历数据异常。", task(8102).getString("taskrunmsg"));
        List<DynamicObject> plans = rows("wtp_vpschedule");
        assertEquals(1, plans.size());
        assertEquals(Date.valueOf("2999-12-31"), plans.get(0).getDate("enddate"));
    }
}
