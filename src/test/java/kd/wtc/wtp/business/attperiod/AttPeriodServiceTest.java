/*
 * Tests AttPeriodService's lock and unlock flow and its static helpers against data loaded into
 * Store by PeriodSeed or Seed, or built straight from JSON. The lock test traces how each file's
 * lock and unlock changes every entry's quote status, and which period and entry history rows each
 * call leaves. The other tests cover date-range overlap, monthly and half-monthly stepping,
 * building and checking codes and names, checking that entry dates follow one another, batch-add
 * checks and how the loop type decides which fields are required. Each test that reads the store
 * loads its own data first.
 */
package kd.wtc.wtp.business.attperiod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.exception.KDBizException;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.FieldEdit;
import standin.FormView;
import standin.Seed;
import standin.Store;

class AttPeriodServiceTest {

    /**
     * File ids used as the only key of the maps that lockAttPeriod and unLockAttPeriod take.
     */
    private static final long FILE_1 = 5000000001L;

    private static final long FILE_2 = 5000000002L;

    /**
     * Reads the entries of stored period 801 in stored order, so each list index is an entry
     * position in that period.
     */
    private static List<String> quoteStatus() {
        List<String> status = new ArrayList<>();
        Store.get().find("wtp_attperiod", 801L).getDynamicObjectCollection("attperiodentry").forEach(e -> status.add(e.getString("quotestatus")));
        return status;
    }

    /**
     * Builds a one-entry map from a file id to a date, mapping a null string to a null date as at
     * the FILE_2 lock call below.
     */
    private static Map<Long, java.util.Date> to(long file, String date) {
        Map<Long, java.util.Date> map = new HashMap<>();
        map.put(file, date == null ? null : Date.valueOf(date));
        return map;
    }

    @Test
    void lockingQuotesEntriesUpToTheDateAndUnlockingKeepsThoseOtherFilesHold() {
        PeriodSeed.load();
        // Changes state record 702's lockto and saves it back, so the service reads 2024-02-20
        // from the store rather than the seeded value.
        DynamicObject stateInfo = Store.get().find("wtp_attstateinfo", 702L);
        stateInfo.set("lockto", Date.valueOf("2024-02-20"));
        Store.get().save("wtp_attstateinfo", stateInfo);

        // Locking FILE_1 through 2024-01-31 sets only the first entry to "1". The first history
        // snapshot already holds that "1", so it is taken after the change.
        new AttPeriodService().lockAttPeriod(to(FILE_1, "2024-01-31"));
        assertEquals(List.of("1", "0"), quoteStatus());
        List<DynamicObject> snapshots = PeriodSeed.rows("wtp_attperiodhis", "id");
        assertEquals(List.of(801L, "1"), List.of(snapshots.get(0).get("boid"),
                snapshots.get(0).getDynamicObjectCollection("attperiodentry").get(0).getString("quotestatus")));

        // A null date for FILE_2 locks both entries.
        new AttPeriodService().lockAttPeriod(to(FILE_2, null));
        assertEquals(List.of("1", "1"), quoteStatus());
        // Unlocking FILE_1 leaves the first entry at "1" because FILE_2's lock still covers it.
        // Unlocking FILE_2 through 2024-01-15 then frees only the second entry.
        new AttPeriodService().unLockAttPeriod(to(FILE_1, "2024-01-31"));
        assertEquals(List.of("1", "1"), quoteStatus());
        new AttPeriodService().unLockAttPeriod(to(FILE_2, "2024-01-15"));
        assertEquals(List.of("1", "0"), quoteStatus());
        // Each of the four calls writes a period history row. Entry history gets 811 from the
        // first lock and 812 from the second lock, nothing from the FILE_1 unlock, which changed
        // no status, and 812 from the last unlock.
        assertEquals(4, PeriodSeed.rows("wtp_attperiodhis", null).size());
        assertEquals(List.of(811L, 812L, 812L), PeriodSeed.rows("wtp_attperiodentryhis", null).stream().map(h -> h.get("boid")).toList());
    }

    @Test
    void entryHistoryTakesOnlyChangedSavedEntries() {
        PeriodSeed.load();
        DynamicObject period = Store.get().find("wtp_attperiod", 801L);
        DynamicObjectCollection entries = period.getDynamicObjectCollection("attperiodentry");
        // Entry 811 is changed and saved. The entry with id 0 and the entry with no id are new, so
        // they must not produce history, and 812 is unchanged.
        entries.get(0).set("quotestatus", "1");
        entries.addNew().set("id", 0L);
        entries.addNew().set("periodname", "new");
        AttPeriodService.snapEntryHisSaveHis(new DynamicObject[]{period});

        List<DynamicObject> history = PeriodSeed.rows("wtp_attperiodentryhis", null);
        assertEquals(List.of(811L), history.stream().map(h -> h.get("boid")).toList());
    }

    @Test
    void dateSectionsConflictWhenTheyShareADay() {
        Date begin = Date.valueOf("2024-02-01");
        Date end = Date.valueOf("2024-02-29");
        // Any shared day is a conflict and gives false, including ranges that only touch on
        // 2024-02-01. Disjoint ranges give true, and a null begin gives true.
        assertFalse(AttPeriodService.validateBeginEndDateSection(begin, end, Date.valueOf("2024-01-01"), Date.valueOf("2024-03-31")));
        assertFalse(AttPeriodService.validateBeginEndDateSection(begin, end, Date.valueOf("2024-01-01"), Date.valueOf("2024-02-01")));
        assertFalse(AttPeriodService.validateBeginEndDateSection(begin, end, Date.valueOf("2024-02-10"), Date.valueOf("2024-03-31")));
        assertTrue(AttPeriodService.validateBeginEndDateSection(begin, end, Date.valueOf("2024-01-01"), Date.valueOf("2024-01-31")));
        assertTrue(AttPeriodService.validateBeginEndDateSection(begin, end, Date.valueOf("2024-03-01"), Date.valueOf("2024-03-31")));
        assertTrue(AttPeriodService.validateBeginEndDateSection(null, end, begin, end));
    }

    @Test
    void loopsStepByMonthAndHalfMonth() {
        // Each cycleMonth call returns the current begin, moves begin on by one period and sets
        // end to the day before the new begin. From Jan 31 the begins run Jan 31, Feb 29, Mar 31,
        // then Apr 30, which is why the last end is Apr 29.
        Calendar begin = Calendar.getInstance();
        begin.setTime(Date.valueOf("2024-01-31"));
        Calendar end = Calendar.getInstance();
        List<String> periods = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            periods.add(String.format("%tF..", AttPeriodService.cycleMonth(begin, end, true)) + String.format("%tF", end.getTime()));
        }
        assertEquals(List.of("2024-01-31..2024-02-28", "2024-02-29..2024-03-30", "2024-03-31..2024-04-29"), periods);

        // With period days 16 and 1, each call returns begin and moves it to the next of those
        // days, giving Jan 16, Feb 1, Feb 16 and finally Mar 1.
        Map<String, Object> days = Map.of("firstperioddate", "16", "secondperioddate", "1");
        begin.setTime(Date.valueOf("2024-01-16"));
        List<String> begins = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            begins.add(String.format("%tF", AttPeriodService.cycleHalfMonth(days, begin)));
        }
        begins.add(String.format("%tF", begin.getTime()));
        assertEquals(List.of("2024-01-16", "2024-02-01", "2024-02-16", "2024-03-01"), begins);
    }

    @Test
    void namesAndCodesTakePartsAndASerialWithinItsWidth() {
        // The result is prefix, then the main part from the function, then the postfix, then the
        // serial zero-padded to the width. Index 0 gives "01" and index 9 gives "10", so the
        // serial is index plus one, and width 0 drops it. Width 1 with index 9 would need two
        // digits, so it throws.
        assertEquals("P202401-X-01", AttPeriodService.generatePeriodCode("P", "A", "-X", 2, 0, main -> "202401"));
        assertEquals("P202401-X-10", AttPeriodService.generatePeriodCode("P", "A", "-X", 2, 9, main -> "202401"));
        assertEquals("P202401-X", AttPeriodService.generatePeriodCode("P", "A", "-X", 0, 40, main -> "202401"));
        KDBizException error = assertThrows(KDBizException.class, () -> AttPeriodService.generatePeriodCode("P", "A", "", 1, 9, main -> ""));
        assertEquals("超过流水号限制，请重新设置流水号位数", error.getMessage());
        // Surrounding spaces pass and an inner space fails.
        assertTrue(AttPeriodService.validateCodeOrName(" AP-2024_01 "));
        assertFalse(AttPeriodService.validateCodeOrName("AP 2024"));
        // The first call records "AP-01" in seen and reports no duplicate. The same value again
        // reports a duplicate.
        Map<String, Long> seen = new HashMap<>();
        DynamicObject row = new DynamicObject();
        row.set("periodcode", "AP-01");
        assertFalse(AttPeriodService.validateDuplicateNameOrCode(row, "periodcode", seen));
        assertTrue(AttPeriodService.validateDuplicateNameOrCode(row, "periodcode", seen));
    }

    @Test
    void entryDatesMustFollowOneAnother() {
        // A ends Jan 31 and B starts Feb 2, which leaves a one-day gap. C begins on Feb 20, inside
        // B, and even ends before it begins.
        Seed.load("""
                {"entities": {"wtp_attperiod": [{"id": 1, "attperiodentry": [
                  {"id": 11, "periodname": "A", "begindate": "2024-01-01", "enddate": "2024-01-31"},
                  {"id": 12, "periodname": "B", "begindate": "2024-02-02", "enddate": "2024-02-29"},
                  {"id": 13, "periodname": "C", "begindate": "2024-02-20", "enddate": "2024-02-10"}]}]}}""");
        DynamicObjectCollection entries = Store.get().find("wtp_attperiod", 1L).getDynamicObjectCollection("attperiodentry");
        assertEquals("A与B的日期不连续，请重新填写。", AttPeriodService.calculateDateConflict(entries));
        assertFalse(AttPeriodService.validateDate(entries));
        // Removing A leaves B and C, so the overlap is reported next. Removing index 1 then drops
        // C, and a single entry has no conflict.
        entries.remove(0);
        assertEquals("B与C的日期重叠，请重新填写。", AttPeriodService.calculateDateConflict(entries));
        entries.remove(1);
        assertNull(AttPeriodService.calculateDateConflict(entries));
        assertTrue(AttPeriodService.validateDate(entries));
        assertFalse(AttPeriodService.isEmptyEntry(entries.get(0)));
        assertTrue(AttPeriodService.isEmptyEntry(entries.addNew()));
    }

    /**
     * Wraps a wtp_attperiod object built from the JSON in a FormView, so the service can read the
     * model and post notifications.
     */
    private static FormView definition(String json) {
        return new FormView("wtp_attperiod", Seed.toObject(JSON.parseObject(json), new DynamicObjectType("wtp_attperiod")));
    }

    /**
     * Joins the check result, the notifications and the entry row count, so one string shows all
     * three effects.
     */
    private static String batchAdd(String json) {
        FormView view = definition(json);
        return AttPeriodService.validateBeforeBatchAdd(view, view.getModel()) + " " + view.notifications()
                + " " + view.getModel().getEntryEntity("attperiodentry").size();
    }

    @Test
    void batchAddNeedsTheFieldsOfItsLoopTypeAndDatedEntries() {
        // Loop type B reports two problems in one call, so the checks collect messages instead of
        // stopping at the first one.
        assertEquals("false [tip: 请先维护基本信息中的“循环类型”的值。] 0", batchAdd("{}"));
        assertEquals("false [tip: “首期间起始日”、“次期间起始日”的值不能为同一天。, tip: 请先维护基本信息中的“默认日期归属规则”的值。] 0",
                batchAdd("{\"looptype\": \"B\", \"firstperioddate\": \"16\", \"secondperioddate\": \"16\"}"));
        // Loop type C needs a loop begin date and a day count, and then a serial width.
        assertEquals("false [tip: 请先维护基本信息中的“循环基准起始日期”,“期间天数”的值。] 0", batchAdd("{\"looptype\": \"C\", \"defaultmhsa\": 1}"));
        assertEquals("false [tip: 非月循环的考勤周期需要填写流水号位数。] 0",
                batchAdd("{\"looptype\": \"C\", \"defaultmhsa\": 1, \"loopbegindate\": \"2024-01-01\", \"perioddays\": 10}"));
        String month = "{\"looptype\": \"A\", \"perioddate\": \"1\", \"defaultmhsa\": 1, \"attperiodentry\": [{}, ";
        // A row with only a name and no dates fails the check, and both rows are kept.
        assertEquals("false [tip: 请先维护已添加期间的开始日期和结束日期] 2", batchAdd(month + "{\"periodname\": \"2024-01\"}]}"));
        // blank rows are dropped, dated rows stay
        assertEquals("true [] 1", batchAdd(month + "{\"begindate\": \"2024-01-01\", \"enddate\": \"2024-01-31\"}, {}]}"));
    }

    @Test
    void definitionFieldsFollowTheLoopType() {
        // Loop type C with 0 period days is outside the 1-999 range, so the save is cancelled with
        // an error.
        FormView view = definition("{\"looptype\": \"C\", \"perioddays\": 0}");
        BeforeDoOperationEventArgs save = new BeforeDoOperationEventArgs();
        AttPeriodService.checkPeriodDays(save, "save", view);
        assertEquals(List.of(true, "error: 期间天数请输入1-999的正整数。"), List.of(save.isCancel(), view.notifications().get(0)));
        // Under loop type A the submit goes through and perioddays is set to 1.
        view.getModel().setValue("looptype", "A");
        BeforeDoOperationEventArgs submit = new BeforeDoOperationEventArgs();
        AttPeriodService.checkPeriodDays(submit, "submit", view);
        assertEquals(List.of(false, 1), List.of(submit.isCancel(), view.getModel().getDataEntity().getInt("perioddays")));

        FieldEdit[] fields = {new FieldEdit("perioddate"), new FieldEdit("firstperioddate"), new FieldEdit("secondperioddate"),
                new FieldEdit("loopbegindate"), new FieldEdit("perioddays")};
        // For loop type B only the first and second period day fields become required.
        view.with(fields).getModel().setValue("looptype", "B");
        AttPeriodService.setLoopTypeMustInput(view, view.getModel());
        assertEquals(List.of(false, true, true, false, false), Arrays.stream(fields).map(FieldEdit::isMustInput).toList());

        // namedemo is built from createtime with an empty postfix and width 2. Main part A gives
        // year and month, 202401, and D gives the full date, 20240115.
        FormView named = definition("{\"nameprefix\": \"P\", \"namemain\": \"A\", \"namepostfix\": \"\", \"serialnumber\": 2, "
                + "\"createtime\": \"2024-01-15\"}");
        AttPeriodService.generatePeriodNameOrCode(named.getModel());
        named.getModel().setValue("namemain", "D");
        String monthly = named.getModel().getDataEntity().getString("namedemo");
        AttPeriodService.generatePeriodNameOrCode(named.getModel());
        assertEquals(List.of("P202401-01", "P20240115-01"), List.of(monthly, named.getModel().getDataEntity().getString("namedemo")));
    }
}
