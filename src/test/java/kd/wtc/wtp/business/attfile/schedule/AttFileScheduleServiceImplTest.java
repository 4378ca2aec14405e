/*
 * Exercises AttFileScheduleServiceImpl on schedule rows in the seeded store. saveAttFileSchedule
 * turns a file's work schedule, period, mode and card fields into schedule rows of each kind, and
 * writes a roster sync record. It first refuses unusable work schedules or periods. The tests also
 * add, change and delete schedule rows directly. addedFile runs addAttFile up to its licence
 * refusal so the file already has the ids that saveAttFileSchedule needs.
 */
package kd.wtc.wtp.business.attfile.schedule;

import static kd.wtc.wtp.business.attfile.AttFileSeed.FILE_1;
import static kd.wtc.wtp.business.attfile.AttFileSeed.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.business.attfile.AttFileSeed;
import kd.wtc.wtp.business.attfile.AttFileServiceImpl;
import standin.Store;

class AttFileScheduleServiceImplTest {

    private static final AttFileScheduleServiceImpl SERVICE = AttFileScheduleServiceImpl.getInstance();

    /** A file for Alice from 2024-06-01, saved by addAttFile up to its licence refusal. */
    private static DynamicObject addedFile(long workSchedule, long period) {
        DynamicObject file = new HRBaseServiceHelper("wtp_attfilebase").generateEmptyDynamicObject();
        file.set("number", "F003");
        file.set("person", 601L);
        file.set("attperson", 601L);
        file.set("org", 200L);
        file.set("atttag", 50001L);
        file.set("hrpiempposorgrel", 301L);
        file.set("startdate", Date.valueOf("2024-06-01"));
        file.set("bsed", Date.valueOf("2024-06-01"));
        file.set("bsled", Date.valueOf("2999-12-31"));
        file.set("ws", workSchedule);
        file.set("period", period);
        file.set("mode", "1");
        file.set("card", "C601");
        // The refusal is expected; by then the file has its id and boid, and those are what the
        // schedule save uses.
        assertThrows(KDBizException.class, () -> AttFileServiceImpl.getInstance().addAttFile(new DynamicObject[]{file}, 77L));
        return file;
    }

    private static List<DynamicObject> rows(String entity, long fileBoId) {
        // Rows are matched by attfileid, which holds the file's boid, and ordered by id.
        return Store.get().select(entity, null, new QFilter[]{new QFilter("attfileid", "=", fileBoId)}, "id", false);
    }

    @Test
    void aNewFileGetsOneScheduleOfEachKindItHoldsAndItsRosterSynced() {
        AttFileSeed.load();
        DynamicObject file = addedFile(901L, 801L);
        SERVICE.saveAttFileSchedule(new DynamicObject[]{file}, 0L);

        long boid = file.getLong("boid");
        // The non-current row is the work schedule version, tied to the file's version through
        // attfilevid.
        DynamicObject ws = rows("wtp_wsschedule", boid).stream().filter(r -> !r.getBoolean("iscurrentversion")).findFirst().orElseThrow();
        assertEquals(List.of(901L, file.getLong("id"), "1", Date.valueOf("2024-06-01"), Date.valueOf("2999-12-31"), 200L),
                List.of(ws.getLong("ws.id"), ws.getLong("attfilevid"), ws.getString("attendstatus"), ws.getDate("bsed"), ws.getDate("bsled"), ws.getLong("org")));
        assertEquals("C601", rows("wtp_cardschedule", boid).get(0).getString("card"));
        // The one period assignment leaves two stored rows.
        assertEquals(2, rows("wtp_periodschedule", boid).size());
        DynamicObject mode = rows("wtp_modeschedule", boid).get(0);
        assertEquals(List.of("1", "1", Date.valueOf("2024-06-01")), List.of(mode.getString("mode"), mode.getString("busistatus"), mode.getDate("startdate")));
        // The file sets no time zone, so no time-zone schedule is made.
        assertEquals(List.of(), rows("wtp_tzschedule", boid));
        DynamicObject sync = Store.get().select("wts_rostersync", null, null, null, false).get(0);
        // The roster sync stores its values as strings, and async is false.
        assertEquals(List.of(String.valueOf(boid), "200", "901", "2024-06-01", false),
                List.of(sync.get("attFileBoId"), sync.get("orgId"), sync.get("workSchId"), sync.get("startDate"), sync.get("async")));
    }

    @Test
    void aFileWithAnUnusableWorkScheduleOrPeriodIsRefused() {
        AttFileSeed.load();
        DynamicObject disabled = new HRBaseServiceHelper("wtbd_workschedule").generateEmptyDynamicObject();
        disabled.set("id", 903L);
        disabled.set("enable", "0");
        new HRBaseServiceHelper("wtbd_workschedule").saveOne(disabled);
        DynamicObject file = addedFile(903L, 801L);
        // Disabled work schedule 903 is refused with the file number prefixed, and no roster sync
        // is written.
        assertEquals("F003：work schedule 903 does not exist or is disabled",
                assertThrows(KDBizException.class, () -> SERVICE.saveAttFileSchedule(new DynamicObject[]{file}, 0L)).getMessage());
        assertEquals(List.of(), Store.get().select("wts_rostersync", null, null, null, false));

        AttFileSeed.load();
        DynamicObject unplanned = addedFile(901L, 802L);
        // Cycle 802 has no periods, so the save is refused.
        assertEquals("attendance cycle data does not exist ",
                assertThrows(KDBizException.class, () -> SERVICE.saveAttFileSchedule(new DynamicObject[]{unplanned}, 0L)).getMessage());
    }

    @Test
    void scheduleRowsAreAddedChangedAndDeleted() {
        AttFileSeed.load();
        DynamicObject change = new HRBaseServiceHelper("wtp_wsschedule").generateEmptyDynamicObject();
        change.set("boid", 9100L);
        change.set("attfileid", FILE_1);
        change.set("ws", 901L);
        change.set("bsed", Date.valueOf("2024-04-01"));
        // Adding a change from 2024-04-01 to schedule 9100 cuts stored row 9101 to end 2024-03-31,
        // and the new row runs open-ended.
        SERVICE.addAttFileBaseSchedule(new DynamicObject[]{change}, 77L);
        assertEquals(Date.valueOf("2024-03-31"), row("wtp_wsschedule", 9101L).getDate("bsled"));
        assertEquals(List.of(901L, Date.valueOf("2999-12-31")), List.of(row("wtp_wsschedule", change.getLong("id")).getLong("ws"),
                row("wtp_wsschedule", change.getLong("id")).getDate("bsled")));

        DynamicObject plan = new HRBaseServiceHelper("wtp_vpschedule").generateEmptyDynamicObject();
        plan.set("attfileid", FILE_1);
        plan.set("vp", 951L);
        plan.set("startdate", Date.valueOf("2024-01-01"));
        plan.set("enddate", Date.valueOf("2999-12-31"));
        SERVICE.addAttFileRuleSchedule(new DynamicObject[]{plan}, 77L, "true", null);
        DynamicObject current = rows("wtp_vpschedule", FILE_1).get(0);
        current.set("enddate", Date.valueOf("2024-06-30"));
        // With "false", the current row is edited rather than added. It ends 2024-06-30, the old
        // version keeps 2999-12-31, and a new version with the new end is added.
        SERVICE.addAttFileRuleSchedule(new DynamicObject[]{current}, 77L, "false", null);
        List<DynamicObject> plans = rows("wtp_vpschedule", FILE_1);
        assertEquals(List.of("true 2024-06-30", "false 2999-12-31", "false 2024-06-30"),
                plans.stream().map(p -> String.format("%s %tF", p.getBoolean("iscurrentversion"), p.getDate("enddate"))).toList());

        // Deleting version 9101 leaves no work schedule row for FILE_1, the row added above
        // included.
        SERVICE.deleteOp(new DynamicObject[]{row("wtp_wsschedule", 9101L)});
        assertEquals(List.of(), rows("wtp_wsschedule", FILE_1));
    }
}
