package kd.wtc.wtp.business.attperson;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.wtc.wtp.common.model.attperson.WTCPersonOperationResult;
import kd.wtc.wtp.common.model.attperson.WTCPersonValidateResult;
import standin.Seed;
import standin.Store;

class AttPersonOpServiceTest {

    private static final long F1 = 5000000001L;

    private static final long F2 = 5000000002L;

    private static final long F3 = 5000000003L;

    /** Persons 601 and 602, whose onboarding is undone, and 603 who stays; a current file each (F1 also has a version). */
    private static void seed(String moreEntities) {
        Seed.load("""
                {"context": {"userId": 10, "orgId": 100}, "entities": {
                 "wtp_attendperson": [{"id": 601, "name": "A"}, {"id": 602, "name": "B"}, {"id": 603, "name": "C"}],
                 "wtp_attfilebase": [
                  {"id": 5000000001, "boid": 5000000001, "iscurrentversion": true, "datastatus": "1", "attperson": 601, "startdate": "2024-01-01", "enddate": "2999-12-31"},
                  {"id": 5000000011, "boid": 5000000001, "iscurrentversion": false, "datastatus": "1", "attperson": 601, "startdate": "2024-01-01", "enddate": "2999-12-31"},
                  {"id": 5000000002, "boid": 5000000002, "iscurrentversion": true, "datastatus": "1", "attperson": 602, "startdate": "2024-02-01", "enddate": "2999-12-31"},
                  {"id": 5000000003, "boid": 5000000003, "iscurrentversion": true, "datastatus": "1", "attperson": 603, "startdate": "2024-01-01", "enddate": "2999-12-31"}],
                 "wtp_attstateinfo": [{"id": 701, "fileboid": 5000000001, "personid": 601}, {"id": 703, "fileboid": 5000000003, "personid": 603}],
                 "wtp_qtlinedetail": [{"id": 811, "attfilebo": 5000000001}],
                 "wtte_settleinfo": [{"id": 821, "attperson": 601}],
                 "wtte_exrecord": [{"id": 841, "attfileid": 5000000002}],
                """ + moreEntities + "}}");
    }

    private static List<Long> ids(String entity) {
        return Store.get().select(entity, "id", null, "id", true).stream().map(r -> r.getLong("id")).collect(Collectors.toList());
    }

    private static List<Long> entryIds(String entity, long id, String entry) {
        return Store.get().find(entity, id).getDynamicObjectCollection(entry).stream().map(r -> r.getLong("id")).collect(Collectors.toList());
    }

    @Test
    void undoingOnboardingDeletesTheirDataThenTheLicenceReleaseRefuses() {
        seed("""
                "wtis_payattdatainfo": [{"id": 801, "attfilebase": 5000000001, "pushstatus": "0"}],
                "wtabm_vaapply": [{"id": 891, "attfile": 5000000001, "enddate": "2023-12-31"}],
                "wtp_periodschedule": [{"id": 861, "attfileid": 5000000002}, {"id": 863, "attfileid": 5000000003}],
                "wtp_perattperiod": [{"id": 871, "attfileid": 5000000001}],
                "wtp_depempjob": [{"id": 881, "attperson": 601}, {"id": 883, "attperson": 603}],
                "wtte_daydetailtrim": [{"id": 831, "entryentity": [{"id": 8311, "attfilebase": 5000000001}, {"id": 8312, "attfilebase": 5000000003}]}],
                "wtpm_signcardapply": [{"id": 851,
                  "entryentityperson": [{"id": 8511, "exteaattfile": {"id": 5000000011, "boid": 5000000001}}, {"id": 8512, "exteaattfile": {"id": 5000000003, "boid": 5000000003}}],
                  "entryentityorg": [{"id": 8513, "excperson": [{"fbasedataid": {"id": 5000000002, "boid": 5000000002}}, {"fbasedataid": {"id": 5000000003, "boid": 5000000003}}]}]}]
                """);
        WTCPersonOperationResult result = AttPersonOpService.getInstance().deletePersons(List.of(601L, 602L));

        // every step ran: only person 603 and its file and data are left; shared bills lose just the entries of F1 and F2
        assertEquals(List.of(603L), ids("wtp_attendperson"));
        assertEquals(List.of(F3), ids("wtp_attfilebase"));
        assertEquals(List.of(703L), ids("wtp_attstateinfo"));
        assertEquals(List.of(863L), ids("wtp_periodschedule"));
        assertEquals(List.of(883L), ids("wtp_depempjob"));
        for (String gone : new String[]{"wtis_payattdatainfo", "wtabm_vaapply", "wtp_perattperiod", "wtp_qtlinedetail", "wtte_settleinfo", "wtte_exrecord"}) {
            assertEquals(List.of(), ids(gone), gone);
        }
        assertEquals(List.of(8312L), entryIds("wtte_daydetailtrim", 831L, "entryentity"));
        assertEquals(List.of(8512L), entryIds("wtpm_signcardapply", 851L, "entryentityperson"));
        DynamicObject orgEntry = Store.get().find("wtpm_signcardapply", 851L).getDynamicObjectCollection("entryentityorg").get(0);
        assertEquals(List.of(F3), orgEntry.getDynamicObjectCollection("excperson").stream().map(r -> r.getLong("fbasedataid.boid")).toList());
        // the licence seats are released last, and the licence service refuses
        assertFalse(result.isSuccess());
        assertTrue(result.getMessages().get(0).startsWith("No licence is available"), result.getMessages().toString());
    }

    @Test
    void everyCheckRunsAndAnyRefusalKeepsAllData() {
        seed("""
                "wtpm_oncecard": [{"id": 901, "attfilebo": 5000000001, "startdate": "2024-03-01", "enddate": "2024-03-31"},
                                  {"id": 902, "attfilebo": 5000000002, "startdate": "2023-01-01", "enddate": "2023-12-31"}],
                "wtom_overtimeapplybill": [{"id": 911, "attfile": 5000000001, "enddate": "2024-05-01"}],
                "wtabm_vaapply": [{"id": 921, "attfile": 5000000002, "enddate": "2024-05-01"}],
                "wtam_busitripbill": [{"id": 931, "attfile": 5000000002, "enddate": "2024-01-15"}],
                "wtp_attstateinfo": [{"id": 701, "fileboid": 5000000001, "personid": 601, "lockto": "2024-01-31"}],
                "wtis_payattdatainfo": [{"id": 941, "attfilebase": 5000000002, "pushstatus": "1"}, {"id": 942, "attfilebase": 5000000001, "pushstatus": "0"}]
                """);
        WTCPersonOperationResult result = AttPersonOpService.getInstance().deletePersons(List.of(601L, 602L));

        assertFalse(result.isSuccess());
        // in the checks' order; F2's card ended before F2 began, so it does not count, while its trip, ending before F2
        // began, counts: the bill checks look from the earliest start of all the files
        Map<Long, List<Map<String, String>>> errors = result.getValidateResult().getErrorMsgMap();
        assertEquals(List.of("有效卡", "加班单", "锁定的考勤记录"), titles(errors.get(601L)));
        assertEquals(List.of("休假单", "出差单", "推送成功"), titles(errors.get(602L)));
        assertEquals("考勤档案存在推送成功的数据，无法删除，请处理后重试。", errors.get(602L).get(2).get(WTCPersonValidateResult.MESSAGE));
        assertEquals(List.of(601L, 602L, 603L), ids("wtp_attendperson"));
        assertEquals(List.of(F1, F2, F3, 5000000011L), ids("wtp_attfilebase"));
        assertEquals(List.of(811L), ids("wtp_qtlinedetail"));
    }

    private static List<String> titles(List<Map<String, String>> msgMaps) {
        return msgMaps.stream().map(m -> m.get(WTCPersonValidateResult.TITLE)).toList();
    }

    @Test
    void aFailingStepUndoesItsRouteGroupKeepsEarlierGroupsAndStopsTheRest() {
        // a trim bill whose second entry holds no file id: the trim step (60, wtte) throws
        seed("""
                "wtte_daydetailtrim": [{"id": 831, "entryentity": [{"id": 8311, "attfilebase": 5000000001}, {"id": 8312, "attfilebase": "none"}]}]
                """);
        WTCPersonOperationResult result = AttPersonOpService.getInstance().deletePersons(List.of(601L, 602L));

        assertFalse(result.isSuccess());
        // steps 10-40 (wtis, wtp, wtte, wtp) stay done
        assertEquals(List.of(), ids("wtp_qtlinedetail"));
        assertEquals(List.of(703L), ids("wtp_attstateinfo"));
        // the wtte group 50-80 is undone: the settle info of step 50 is back, the exception records of step 80 untouched
        assertEquals(List.of(821L), ids("wtte_settleinfo"));
        assertEquals(List.of(841L), ids("wtte_exrecord"));
        assertEquals(List.of(8311L, 8312L), entryIds("wtte_daydetailtrim", 831L, "entryentity"));
        // no later step ran
        assertEquals(List.of(F1, F2, F3, 5000000011L), ids("wtp_attfilebase"));
        assertEquals(List.of(601L, 602L, 603L), ids("wtp_attendperson"));
    }

    @Test
    void synUpdatesKnownPersonsAndInsertsTheRest() {
        Seed.load("""
                {"entities": {"wtp_attendperson": [{"id": 601, "name": "A", "number": "P601"}]}}""");
        AttPersonOpService service = AttPersonOpService.getInstance();
        service.synOpAttPersonData(new DynamicObject[]{person(601L, "A2"), person(0L, "B"), person(777L, "C")}, "wtp_attendperson");
        service.synOpAttPersonData(new DynamicObject[0], "wtp_attendperson");
        service.synOpAttPersonData(null, "wtp_attendperson");

        DynamicObject updated = Store.get().find("wtp_attendperson", 601L);
        assertEquals(List.of("A2", "P601"), List.of(updated.getString("name"), updated.getString("number")));
        assertEquals("C", Store.get().find("wtp_attendperson", 777L).getString("name"));
        List<DynamicObject> rows = Store.get().select("wtp_attendperson", null, null, "id", false);
        assertEquals(3, rows.size());
        assertEquals("B", rows.stream().filter(r -> r.getLong("id") > 777L).findFirst().orElseThrow().getString("name"));
    }

    private static DynamicObject person(long id, String name) {
        DynamicObject person = new DynamicObject(new DynamicObjectType("wtp_attendperson"));
        person.set("id", id);
        person.set("name", name);
        return person;
    }
}
