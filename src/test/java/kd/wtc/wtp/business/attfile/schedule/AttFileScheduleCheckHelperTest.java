/*
 * Calls the static checks of AttFileScheduleCheckHelper on schedule rows built against the seeded
 * store. Each check returns a message when a rule is broken and null or an empty map when it is
 * not. A few checks throw instead. The rules covered are shift overlap across midnight, card
 * format and uniqueness, date overlap and order, attendance period coverage, frozen and locked
 * ranges, and file start dates. The instance methods cover gaps in plan schedules and period
 * coverage across a file's stored rows.
 */
package kd.wtc.wtp.business.attfile.schedule;

import static kd.wtc.wtp.business.attfile.AttFileSeed.FILE_1;
import static kd.wtc.wtp.business.attfile.AttFileSeed.FILE_2;
import static kd.wtc.wtp.business.attfile.AttFileSeed.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.business.attfile.AttFileHelper;
import kd.wtc.wtp.business.attfile.AttFileSeed;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.common.kdstring.AttFileKDString;
import standin.Store;

class AttFileScheduleCheckHelperTest {

    /**
     * VP is the only entity here dated by startdate and enddate; the others use bsed and bsled,
     * which is the split schedule() relies on.
     */
    private static final String WS = "wtp_wsschedule";

    private static final String PERIOD = "wtp_periodschedule";

    private static final String CARD = "wtp_cardschedule";

    private static final String VP = "wtp_vpschedule";

    /** A schedule row being saved: its entity, file, the value of its kind and its dates. */
    private static DynamicObject schedule(String entity, long file, String key, Object value, String start, String end) {
        DynamicObject row = new HRBaseServiceHelper(entity).generateEmptyDynamicObject();
        row.set("attfileid", file);
        row.set(key, value);
        // Plan schedules take startdate/enddate, and every other kind takes bsed/bsled.
        boolean timeHis = !VP.equals(entity);
        row.set(timeHis ? "bsed" : "startdate", Date.valueOf(start));
        // A null end is stored as null, leaving the row open-ended.
        row.set(timeHis ? "bsled" : "enddate", end == null ? null : Date.valueOf(end));
        return row;
    }

    @Test
    void aNightShiftOverTheFirstStoredScheduleIsCheckedAgainstTheDayShiftAfterIt() {
        AttFileSeed.load();
        DynamicObject first = row(WS, 9101L);
        first.set("ws", 901L);
        first.set("bsled", Date.valueOf("2024-02-29"));
        // The stored row is cut to end on 2024-02-29 before it is reused.
        Store.get().save(WS, first);
        // The id is changed before the second save so that it writes a new row 9102 from
        // 2024-03-01 instead of overwriting 9101.
        first.set("id", 9102L);
        first.set("bsed", Date.valueOf("2024-03-01"));
        first.set("bsled", Date.valueOf("2999-12-31"));
        Store.get().save(WS, first);
        DynamicObject night = schedule(WS, FILE_1, "ws", 902L, "2024-01-01", "2024-02-29");
        // checkShiftOverlap collects results for the rows against the stored schedules, and
        // checkShiftOverLapEntity turns them into the message for one row.
        Map<String, Boolean> overlaps = AttFileScheduleCheckHelper.checkShiftOverlap(WS, List.of(night), List.of(row("wtp_attfilebase", FILE_1)));
        assertEquals("2024-02-29与2024-03-01的班次时段存在重叠，请修改工作日历。", AttFileScheduleCheckHelper.checkShiftOverLapEntity(overlaps, night));
    }

    @Test
    void anImportOfSchedulesReportsAFileWithoutVersionsAndChecksTheOthers() {
        AttFileSeed.load();
        DynamicObject alice = schedule(WS, FILE_1, "ws", 901L, "2024-03-01", null);
        DynamicObject bob = schedule(WS, FILE_2, "ws", 901L, "2024-03-01", null);
        // Only FILE_1's version is passed, so FILE_2 has no version to cover its row and is the
        // single entry reported.
        assertEquals(Map.of(FILE_2, AttFileKDString.getNonAttFileAnyVersionDateRangeAuth()),
                AttFileHelper.checkAttFileVersionAuth(new DynamicObject[]{alice, bob}, List.of(row("wtp_attfilebase", 5000000011L)), 1, true));
    }

    @Test
    void scheduleRowsAreCheckedForShiftsCardsOverlapsPeriodsFreezesLocksAndStart() {
        AttFileSeed.load();
        // a day shift after Alice's night shift overlaps it across midnight; night after night does not
        DynamicObject day = schedule(WS, FILE_1, "ws", 901L, "2024-03-01", "2999-12-31");
        // The day shift 901 from 2024-03-01 is compared with the night shift stored up to
        // 2024-02-29, and the two overlap across that midnight.
        Map<String, Boolean> overlaps = AttFileScheduleCheckHelper.checkShiftOverlap(WS, List.of(day), List.of(row("wtp_attfilebase", FILE_1)));
        assertEquals("2024-02-29与2024-03-01的班次时段存在重叠，请修改工作日历。", AttFileScheduleCheckHelper.checkShiftOverLapEntity(overlaps, day));
        DynamicObject night = schedule(WS, FILE_1, "ws", 902L, "2024-03-01", "2999-12-31");
        overlaps = AttFileScheduleCheckHelper.checkShiftOverlap(WS, List.of(night), List.of(row("wtp_attfilebase", FILE_1)));
        assertNull(AttFileScheduleCheckHelper.checkShiftOverLapEntity(overlaps, night));

        // Alice holds card C601; Bob may not take it, and a card must be letters and digits
        assertEquals(Map.of("0", "您填写的“考勤卡号”与其他考勤人员存在数据重复，请仔细核对。", "1", "The attendance card number C 6! may hold only letters, digits, - and _, at most 30."),
                AttFileScheduleCheckHelper.checkCard(CARD, List.of(schedule(CARD, FILE_2, "card", "C601", "2024-03-01", null),
                        schedule(CARD, FILE_2, "card", "C 6!", "2024-03-01", null)), true));
        // FILE_1 giving its own card again produces no entry.
        assertEquals(Map.of(), AttFileScheduleCheckHelper.checkCard(CARD, List.of(schedule(CARD, FILE_1, "card", "C601", "2024-03-01", null)), false));

        Map<Long, List<DynamicObject>> plans = Map.of(FILE_2, List.of(row(VP, 9230L)));
        DynamicObject march = schedule(VP, FILE_2, "vp", 951L, "2024-03-01", "2024-03-31");
        // Stored plan 9230 spans 2024-01-01..2999-12-31, so a March plan overlaps it, while the
        // stored row itself is not flagged against itself.
        assertEquals("与已有数据的日期范围“2024-01-01至2999-12-31”发生重叠，数据之间不允许重叠，请修正。", AttFileScheduleCheckHelper.checkDateScope(plans, march, VP));
        assertNull(AttFileScheduleCheckHelper.checkDateScope(plans, row(VP, 9230L), VP));
        assertEquals("开始日期不能晚于结束日期。", AttFileScheduleCheckHelper.checkBeginDateAndEndDate(schedule(VP, FILE_2, "vp", 951L, "2024-03-01", "2024-02-01"), VP));

        Map<Long, DynamicObject> periods = Map.of(801L, row("wtp_attperiod", 801L), 802L, row("wtp_attperiod", 802L));
        // Cycle 801's earliest period starts 2024-01-01, so a start of 2023-12-01 leaves December
        // uncovered and is reported.
        assertTrue(AttFileScheduleCheckHelper.checkPeriod(periods, schedule(PERIOD, FILE_2, "period", 801L, "2023-12-01", null), PERIOD)
                .startsWith("所选考勤周期最早的考勤期间开始日期为2024-01-01，本次输入的开始日期早于2024-01-01，会导致2023-12-01至2023-12-31期间"));
        assertTrue(AttFileScheduleCheckHelper.checkPeriod(periods, schedule(PERIOD, FILE_2, "period", 801L, "2025-01-01", null), PERIOD)
                .startsWith("所选考勤周期最晚的考勤期间结束日期为2024-12-31"));
        assertNull(AttFileScheduleCheckHelper.checkPeriod(periods, schedule(PERIOD, FILE_2, "period", 801L, "2024-05-01", null), PERIOD));
        // Cycle 802 exists but has no periods, and 999 is not in the map at all; each gets its own
        // message.
        assertEquals("所选考勤周期没有期间，请先去维护考勤周期，或换个考勤周期试试",
                AttFileScheduleCheckHelper.checkPeriod(periods, schedule(PERIOD, FILE_2, "period", 802L, "2024-05-01", null), PERIOD));
        assertEquals("所选考勤周期不存在，请先去维护考勤周期，或换个考勤周期试试",
                AttFileScheduleCheckHelper.checkPeriod(periods, schedule(PERIOD, FILE_2, "period", 999L, "2024-05-01", null), PERIOD));

        Map<Long, kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO> states = new HashMap<>();
        AttStateInfoService.getInstance().queryAttStateInfoByBoid(List.of(FILE_1, FILE_2)).forEach(s -> states.put(s.getFileBoid(), s));
        // FILE_2 is frozen for April 2024, so 04-15..05-15 touches it while 05-01..05-15 does not.
        assertEquals("已冻结的日期范围内不允许编辑档案信息，已冻结范围：2024-04-01至2024-04-30。",
                AttFileScheduleCheckHelper.checkFrozeDate(states, schedule(WS, FILE_2, "ws", 901L, "2024-04-15", "2024-05-15"), WS));
        assertNull(AttFileScheduleCheckHelper.checkFrozeDate(states, schedule(WS, FILE_2, "ws", 901L, "2024-05-01", "2024-05-15"), WS));

        Map<Long, java.util.Date> locks = Map.of(FILE_1, states.get(FILE_1).getLockTo());
        // FILE_1 is locked to 2024-01-31, and a start on that same day is refused because it must
        // be later.
        assertEquals("开始日期只能晚于该人员的已锁定至2024-01-31。", AttFileScheduleCheckHelper.checkStorageToDateNoTime(locks, schedule(WS, FILE_1, "ws", 901L, "2024-01-31", null), WS));
        Map<Long, DynamicObject> stored = Map.of(9101L, row(WS, 9101L));
        DynamicObject locked = row(WS, 9101L);
        locked.set("bsled", Date.valueOf("2024-12-31"));
        // Stored row 9101 with only its end moved to 2024-12-31 passes.
        assertNull(AttFileScheduleCheckHelper.checkStorageToDate(stored, locks, locked, WS));
        locked.set("bsed", Date.valueOf("2024-01-10"));
        // Moving its start to 2024-01-10 inside the locked range is refused.
        assertEquals("人员已锁定至2024-01-31，仅允许编辑结束日期、描述，且结束日期不允许早于已锁定至。", AttFileScheduleCheckHelper.checkStorageToDate(stored, locks, locked, WS));
        // A new row with no stored counterpart gets the message for new rows instead.
        assertEquals("开始日期只能晚于所选人员的已锁定至2024-01-31。",
                AttFileScheduleCheckHelper.checkStorageToDate(stored, locks, schedule(WS, FILE_1, "ws", 901L, "2024-01-20", null), WS));

        Map<Long, DynamicObject> files = Map.of(FILE_1, row("wtp_attfilebase", FILE_1));
        ExtendedDataEntity early = new ExtendedDataEntity(schedule(WS, FILE_1, "ws", 901L, "2023-12-01", null));
        assertEquals("开始日期不能早于该档案的档案开始日期2024-01-01。", AttFileScheduleCheckHelper.checkStartDate(files, early, new OperateOption()));
        // FILE_2 is missing from the files map, so checkStartDate has no start date to compare and
        // throws.
        assertEquals("未获取到档案最早生效日期", assertThrows(KDBizException.class, () -> AttFileScheduleCheckHelper.checkStartDate(files,
                new ExtendedDataEntity(schedule(WS, FILE_2, "ws", 901L, "2024-03-01", null)), new OperateOption())).getMessage());

        // one card schedule a file: Bob's first one passes, his second and any for Alice do not
        Map<Long, List<DynamicObject>> cards = Map.of(FILE_1, List.of(row(CARD, 9121L)));
        // seen records files given a card during this run, so FILE_2's second card in the same run
        // is refused.
        Map<Long, Long> seen = new HashMap<>();
        assertNull(AttFileScheduleCheckHelper.checkHaveBeenSet(cards, schedule(CARD, FILE_2, "card", "C602", "2024-03-01", null), CARD, seen));
        assertEquals("该人员已存在考勤卡号。", AttFileScheduleCheckHelper.checkHaveBeenSet(cards, schedule(CARD, FILE_2, "card", "C603", "2024-03-01", null), CARD, seen));
        assertTrue(AttFileScheduleCheckHelper.checkCardExists(cards, schedule(CARD, FILE_1, "card", "C601", "2024-03-01", null)));
        assertFalse(AttFileScheduleCheckHelper.checkCardExists(cards, schedule(CARD, FILE_2, "card", "C602", "2024-03-01", null)));
    }

    @Test
    void gapsAroundAPlanScheduleAreFound() {
        AttFileSeed.load();
        DynamicObject march = schedule(VP, FILE_1, "vp", 951L, "2024-03-01", "2024-03-31");
        // The id keys the returned map of gaps.
        march.set("id", 9999L);
        Map<Long, List<kd.bos.dataentity.Tuple<java.util.Date, java.util.Date>>> gaps =
                AttFileScheduleCheckHelper.getInstance().checkFileScheduleInterruptDate(List.of(march), false);
        assertEquals(List.of("2024-01-01..2024-02-29", "2024-04-01..2999-12-31"),
                gaps.get(9999L).stream().map(t -> String.format("%tF..%tF", t.getKey(), t.getValue())).toList());
        assertEquals(List.of("2024-03-01..2024-03-31"), AttFileScheduleCheckHelper.getInstance().checkFileScheduleInterruptDate(List.of(march), true)
                .get(9999L).stream().map(t -> String.format("%tF..%tF", t.getKey(), t.getValue())).toList());
    }

    @Test
    void periodAssignmentsMustBeCoveredByAttendancePeriods() {
        AttFileSeed.load();
        HRBaseServiceHelper helper = new HRBaseServiceHelper(PERIOD);
        DynamicObject first = row(PERIOD, 9211L);
        first.set("bsed", Date.valueOf("2023-12-01"));
        first.set("bsled", Date.valueOf("2024-03-31"));
        helper.saveOne(first);
        // The schedule now starts 2023-12-01, before cycle 801's first period on 2024-01-01, so
        // the check throws with file number F002 and the cycle name.
        assertEquals("F002：2023-12-01至2024-03-31日期范围内，Half-year未生成人员考勤期间，将导致核算报错，请修改。",
                assertThrows(KDBizException.class, () -> AttFileScheduleCheckHelper.getInstance().attPeriodCheck(Set.of(FILE_2))).getMessage());

        // a period without entries is passed over, wherever it stands
        first.set("bsed", Date.valueOf("2024-01-01"));
        helper.saveOne(first);
        DynamicObject unplanned = schedule(PERIOD, FILE_2, "period", 802L, "2024-04-01", "2999-12-31");
        unplanned.set("boid", 9212L);
        unplanned.set("iscurrentversion", false);
        unplanned.set("datastatus", "1");
        helper.saveOne(unplanned);
        // Cycle 802 has no entries and is skipped on a non-current stored row; after the swap
        // below it is also skipped on the current row.
        AttFileScheduleCheckHelper.getInstance().attPeriodCheck(Set.of(FILE_2));
        first.set("period", 802L);
        unplanned.set("period", 801L);
        helper.save(new DynamicObject[]{first, unplanned});
        AttFileScheduleCheckHelper.getInstance().attPeriodCheck(Set.of(FILE_2));
        // FILE_1's work schedule row adds nothing, so only FILE_2 comes back.
        assertEquals(Set.of(FILE_2), AttFileScheduleCheckHelper.getInstance().getCheckParam(new DynamicObject[]{first, row("wtp_wsschedule", 9101L)}));
    }
}
