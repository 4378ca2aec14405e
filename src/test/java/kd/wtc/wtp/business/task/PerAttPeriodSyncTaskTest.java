/*
 * Runs PerAttPeriodSyncTask over PeriodSeed data and checks the per-file periods it writes, the
 * job rows left behind, the task and its sync result, and the task detail rows. Some tests make
 * one file fail by deleting or locking its state info or by nulling allowreaccounttime, and show
 * that the other file still runs. The last test queues work through saveJobDataForAttPeriodUpdate
 * instead of the seeded job rows.
 */
package kd.wtc.wtp.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtp.business.attperiod.PerAttPeriodDataService;
import kd.wtc.wtp.business.attperiod.PeriodSeed;
import kd.wtc.wtp.business.attperiod.task.model.PeriodTaskDetail;
import standin.Store;

class PerAttPeriodSyncTaskTest {

    @Test
    void syncsFilesWithJobRowsThroughTheTaskFramework() {
        PeriodSeed.load();
        // The task runs with an empty parameter map.
        new PerAttPeriodSyncTask().execute(RequestContext.get(), new HashMap<>());

        assertEquals(List.of(
                "1/11/811 2024-01-01..2024-01-31 1",
                "1/11/812 2024-02-01..2024-02-15 0",
                "1/11/812 2024-02-01..2024-02-29 1",
                "2/21/812 2023-11-01..2023-11-30 0",
                "2/21/811 2023-12-01..2023-12-31 0",
                "2/21/811 2024-01-01..2024-01-31 1",
                "2/22/812 2024-02-01..2024-02-29 1"), PeriodSeed.periods());
        // file 2 has a version boundary inside February: it stays queued as a cut file (type 5)
        assertEquals(List.of("5"), PeriodSeed.column("wtp_perattperiodjobdata", "type"));
        // With every file done the task status is "E" and the sync result status is "2". The
        // result's span, Jan 1 to Feb 29, covers the periods written.
        DynamicObject task = PeriodSeed.rows("wtp_periodtask", null).get(0);
        assertEquals("E", task.getString("taskstatus"));
        DynamicObject result = Store.get().select("wtp_periodsynresult", null, new QFilter[]{new QFilter("periodsyntask", "=", task.getPkValue())}, null, false).get(0);
        assertEquals("2", result.getString("synstatus"));
        assertEquals("2024-01-01..2024-02-29", String.format("%tF..%tF", result.getDate("startdate"), result.getDate("enddate")));
        assertEquals(List.of("1", "1"), PeriodSeed.column("wtp_periodtaskdetail", "state"));
        // The detail counts loaded through the task framework must equal the stored runperiod and
        // runsuccess columns.
        PeriodTaskDetail loaded = (PeriodTaskDetail) WTCTaskServiceHelper.batchLoadTaskDetailByTaskIdAndSubTaskId("wtp_period", task.getLong("id"), 0L, null).get(0);
        assertEquals(PeriodSeed.column("wtp_periodtaskdetail", "runperiod").get(0), String.valueOf(loaded.getPerAttPeriodTotal()));
        assertEquals(PeriodSeed.column("wtp_periodtaskdetail", "runsuccess").get(0), String.valueOf(loaded.getPerAttPeriodSuccess()));
    }

    @Test
    void failedFilesKeepTheirJobRowsAndPartlyFinishTheTask() {
        PeriodSeed.load();
        // File 2 loses its state info and state record 701 gets a lockto of Feb 10, so each file
        // fails for its own reason. The task ends as "G", only 4 periods exist and 3 job rows are
        // kept.
        Store.get().delete("wtp_attstateinfo", new QFilter[]{new QFilter("fileboid", "=", 5000000002L)});
        DynamicObject stateInfo = Store.get().find("wtp_attstateinfo", 701L);
        stateInfo.set("lockto", java.sql.Date.valueOf("2024-02-10"));
        Store.get().save("wtp_attstateinfo", stateInfo);
        new PerAttPeriodSyncTask().execute(RequestContext.get(), new HashMap<>());

        assertEquals(List.of("期间2024-02已锁定。", "核算信息不完整。"),
                PeriodSeed.column("wtp_periodtaskdetail", "exinfo"));
        assertEquals("G", PeriodSeed.rows("wtp_periodtask", null).get(0).getString("taskstatus"));
        assertEquals(4, PeriodSeed.rows("wtp_perattperiod", null).size());
        assertEquals(3, PeriodSeed.rows("wtp_perattperiodjobdata", null).size());
    }

    @Test
    void aFileWhoseGenerationThrowsFailsAndTheOtherStillRuns() {
        PeriodSeed.load();
        DynamicObject stateInfo = Store.get().find("wtp_attstateinfo", 701L);
        // Nulling allowreaccounttime on record 701 makes one file's generation throw. The detail
        // states "2" and "1" show the other file still finished.
        stateInfo.set("allowreaccounttime", null);
        Store.get().save("wtp_attstateinfo", stateInfo);
        new PerAttPeriodSyncTask().execute(RequestContext.get(), new HashMap<>());

        assertEquals(List.of("2", "1"), PeriodSeed.column("wtp_periodtaskdetail", "state"));
    }

    @Test
    void aDefinitionChangeQueuesCutFilesTooAndBothAreRecomputed() {
        PeriodSeed.load();
        // file 2 holds only its cut row (type 5), which the task does not read
        Store.get().delete("wtp_perattperiodjobdata", new QFilter[]{new QFilter("type", "!=", "5")});
        // After two calls for period 801 the table holds the kept type 5 row and two type 1 rows.
        PerAttPeriodDataService.getInstance().saveJobDataForAttPeriodUpdate(List.of(801L));
        PerAttPeriodDataService.getInstance().saveJobDataForAttPeriodUpdate(List.of(801L));
        assertEquals(List.of("5", "1", "1"), PeriodSeed.column("wtp_perattperiodjobdata", "type"));

        new PerAttPeriodSyncTask().execute(RequestContext.get(), new HashMap<>());
        // Both files succeed, and file 2's current periods are recomputed for January and
        // February.
        assertEquals(List.of("1", "1"), PeriodSeed.column("wtp_periodtaskdetail", "state"));
        assertEquals(List.of("2/21/811 2024-01-01..2024-01-31 1", "2/22/812 2024-02-01..2024-02-29 1"),
                PeriodSeed.periods().stream().filter(p -> p.startsWith("2/") && p.endsWith(" 1")).toList());
    }
}
