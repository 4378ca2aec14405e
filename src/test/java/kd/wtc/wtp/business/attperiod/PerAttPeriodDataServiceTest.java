/*
 * Drives PerAttPeriodDataService against the shared period seed. Runs go through
 * processPerAttPeriod, which computes now for a null type or queues files in
 * wtp_perattperiodjobdata for a given type, or through processAndSavePerAttPeriodData. The results
 * are read back as compact period strings. The wtp_sysparamrecord row's JSON and the
 * wtp_periodtaskdetail cache entry steer the runs: the cache lists files being synced, and the
 * JSON sets how a period split by a version change is assigned. Each test reloads the seed first,
 * so the tests do not depend on each other's writes.
 */
package kd.wtc.wtp.business.attperiod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import standin.Seed;
import standin.Store;

class PerAttPeriodDataServiceTest {

    private static final long FILE_1 = 5000000001L;

    private static final long FILE_2 = 5000000002L;

    /**
     * Pairs each file id with a person id, the map shape both service entry points take.
     */
    private static Map<Long, Long> files() {
        Map<Long, Long> files = new HashMap<>();
        files.put(FILE_1, 601L);
        files.put(FILE_2, 602L);
        return files;
    }

    /**
     * Rewrites the data JSON of sysparam record 1101; the iscult, belong and customday keys it
     * sets change where a February with a version change lands.
     */
    private static void setSysParams(String data) {
        DynamicObject record = Store.get().find("wtp_sysparamrecord", 1101L);
        record.set("data", data);
        Store.get().save("wtp_sysparamrecord", record);
    }

    /**
     * The distributed cache entry holding the JSON array of file ids that are mid-sync; "[]" when
     * none are.
     */
    private static String cache() {
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("wtp_periodtaskdetail").get("wtp_periodtaskdetail");
    }

    @Test
    void computesPeriodsOfGivenFilesOrQueuesThemByType() {
        PeriodSeed.load();
        PerAttPeriodDataService.getInstance().processPerAttPeriod(null, files());

        // With the seeded parameters, file 2's February, during which it moves from version 21 to
        // 22, is kept whole on version 22.
        assertEquals(List.of("1/11/811 2024-01-01..2024-01-31 1", "1/11/812 2024-02-01..2024-02-15 0",
                "1/11/812 2024-02-01..2024-02-29 1", "2/21/812 2023-11-01..2023-11-30 0", "2/21/811 2023-12-01..2023-12-31 0",
                "2/21/811 2024-01-01..2024-01-31 1", "2/22/812 2024-02-01..2024-02-29 1"), PeriodSeed.periods());
        // Both files are released from the syncing list once the run finishes.
        assertEquals("[]", cache());

        Store.get().delete("wtp_perattperiodjobdata", new QFilter[]{new QFilter("attfileid", "=", FILE_1)});
        // A non-null type queues the files instead of computing them; after two identical calls
        // the queue holds types 2, 5 and 3 in id order.
        PerAttPeriodDataService.getInstance().processPerAttPeriod("3", files());
        PerAttPeriodDataService.getInstance().processPerAttPeriod("3", files());
        assertEquals(List.of("2", "5", "3"), PeriodSeed.column("wtp_perattperiodjobdata", "type"));
    }

    @Test
    void filesAlreadySyncingAreLeftAloneAndFailuresReleaseTheRest() {
        PeriodSeed.load();
        // File 1 is marked as already syncing, so the run must leave it alone.
        CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("wtp_periodtaskdetail").put("wtp_periodtaskdetail", "[" + FILE_1 + "]");
        // Belong "4" lies outside the values the other tests exercise (1 to 3), which makes file
        // 2's split February fail.
        setSysParams("{\"iscult\":false,\"belong\":\"4\"}");

        KDBizException error = assertThrows(KDBizException.class, () -> PerAttPeriodDataService.getInstance().processAndSavePerAttPeriodData(files()));
        assertEquals("PerAttPeriod syn error", error.getMessage());
        // file 2 (a February split by a version change, with an unknown belong type) failed and is released;
        // file 1 was left alone and stays marked as syncing
        assertEquals("[" + FILE_1 + "]", cache());
        // No period rows are added for either file.
        assertEquals(4, PeriodSeed.periods().size());
    }

    @Test
    void aPeriodWithAVersionChangeBelongsByTheSystemParameters() {
        // Worked outcomes for file 2's February: belong 1 gives the new version 22 and belong 2
        // the old version 21. Belong 3 decides by customday, with 15 giving 22 and 16 giving 21.
        // With iscult true the month is cut at the change, 02-01..02-15 on 21 and 02-16..02-29 on
        // 22.
        String[][] cases = {{"\"iscult\":false,\"belong\":\"1\"", "2/22/812 2024-02-01..2024-02-29 1"},
                {"\"iscult\":false,\"belong\":\"2\"", "2/21/812 2024-02-01..2024-02-29 1"},
                {"\"iscult\":false,\"belong\":\"3\",\"customday\":15", "2/22/812 2024-02-01..2024-02-29 1"},
                {"\"iscult\":false,\"belong\":\"3\",\"customday\":16", "2/21/812 2024-02-01..2024-02-29 1"},
                {"\"iscult\":true", "2/21/812 2024-02-01..2024-02-15 1, 2/22/812 2024-02-16..2024-02-29 1"}};
        for (String[] oneCase : cases) {
            // Reloading per case stops one case's rows from leaking into the next.
            PeriodSeed.load();
            setSysParams("{" + oneCase[0] + "}");
            PerAttPeriodDataService.getInstance().processAndSavePerAttPeriodData(Map.of(FILE_2, 602L));
            // Keeps file 2's rows whose end date falls in February 2024; the case's parameters
            // double as the failure message.
            assertEquals(oneCase[1], String.join(", ", PeriodSeed.periods().stream().filter(p -> p.startsWith("2/") && p.contains("..2024-02")).toList()), oneCase[0]);
        }
    }

    @Test
    void storageAndLockDatesMarkAndGuardPeriods() {
        PeriodSeed.load();
        DynamicObject stateInfo = Store.get().find("wtp_attstateinfo", 701L);
        // Storage through 2024-01-31 makes January the last stored period of file 1.
        stateInfo.set("storageto", java.sql.Date.valueOf("2024-01-31"));
        Store.get().save("wtp_attstateinfo", stateInfo);
        PerAttPeriodDataService.getInstance().processAndSavePerAttPeriodData(Map.of(FILE_1, 601L));

        // the stored January is the last stored period (its existing row is updated), February the first not stored
        List<DynamicObject> rows = Store.get().select("wtp_perattperiod", null, new QFilter[]{new QFilter("attfileid", "=", FILE_1),
                new QFilter("busistatus", "=", "1")}, "startdate", false);
        // Row 1201 is the seeded January row, updated in place rather than replaced.
        assertEquals(List.of(1201L, true, false), List.of(rows.get(0).getPkValue(), rows.get(0).getBoolean("laststorage"), rows.get(0).getBoolean("firstnotstorage")));
        assertEquals(List.of(false, true), List.of(rows.get(1).getBoolean("laststorage"), rows.get(1).getBoolean("firstnotstorage")));
    }

    @Test
    void aPeriodDefinitionChangeQueuesTheFilesScheduledOnIt() {
        PeriodSeed.load();
        Store.get().delete("wtp_perattperiodjobdata", null);
        // Each file scheduled on period definition 801 is queued with type 1. After the second
        // identical call there is still exactly one row per file.
        PerAttPeriodDataService.getInstance().saveJobDataForAttPeriodUpdate(List.of(801L));
        PerAttPeriodDataService.getInstance().saveJobDataForAttPeriodUpdate(List.of(801L));

        assertEquals(List.of("1", "1"), PeriodSeed.column("wtp_perattperiodjobdata", "type"));
        assertEquals(List.of(FILE_1, FILE_2), PeriodSeed.column("wtp_perattperiodjobdata", "attfileid").stream().map(Long::valueOf).toList());
    }

    @Test
    void aFileLeavingMidPeriodGetsItsLastDaysAndAScheduleStartingOnItsLastDay() {
        // one version (its current row stored after it), leaving 05-15; 26th-to-25th periods, calendar months from 05-15
        Seed.load("""
                {"entities": {
                  "wtp_attfilebase": [
                    {"id": 5000000011, "boid": 5000000001, "iscurrentversion": false, "datastatus": "1", "bsed": "2024-04-10", "bsled": "2999-12-31", "enddate": "2024-05-15"},
                    {"id": 5000000001, "boid": 5000000001, "iscurrentversion": true, "datastatus": "1", "bsed": "2024-04-10", "bsled": "2999-12-31", "enddate": "2024-05-15"}],
                  "wtp_attperiodentry": [
                    {"id": 811, "masterid": 801, "begindate": "2024-03-26", "enddate": "2024-04-25"},
                    {"id": 812, "masterid": 801, "begindate": "2024-04-26", "enddate": "2024-05-25"},
                    {"id": 821, "masterid": 802, "begindate": "2024-05-01", "enddate": "2024-05-31"}],
                  "wtp_periodschedule": [
                    {"id": 901, "attfileid": 5000000001, "period": 801, "iscurrentversion": false, "datastatus": "1", "bsed": "2024-04-10", "bsled": "2024-05-14"},
                    {"id": 902, "attfileid": 5000000001, "period": 802, "iscurrentversion": false, "datastatus": "1", "bsed": "2024-05-15", "bsled": "2999-12-31"}],
                  "wtp_attstateinfo": [{"id": 701, "fileboid": 5000000001, "personid": 601, "allowreaccounttime": "2024-01-01"}]}}""");
        // Schedule 901 uses definition 801 until 05-14, and 902 uses 802 from 05-15. Entry 811 is
        // clipped to start at the version's 04-10 start and entry 812 to end at 05-14. Entry 821
        // shrinks to the single day 05-15 because of the leave date. The version shows as 11, the
        // non-current row.
        PerAttPeriodDataService.getInstance().processAndSavePerAttPeriodData(Map.of(FILE_1, 601L));

        assertEquals(List.of("1/11/811 2024-04-10..2024-04-25 1", "1/11/812 2024-04-26..2024-05-14 1", "1/11/821 2024-05-15..2024-05-15 1"),
                PeriodSeed.periods());
    }
}
