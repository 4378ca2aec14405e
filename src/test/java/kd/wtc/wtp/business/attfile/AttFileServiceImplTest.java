/*
 * Exercises AttFileServiceImpl against the store that AttFileSeed.load() resets at the start of
 * each test. The tests cover adding and updating files, revising stored versions, recutting
 * schedules at version boundaries and renaming. addAttFile and updateAttFile are expected to end
 * in the licence refusal, so those tests assert both the exception and what the store holds
 * afterwards. The row and versions helpers read rows and date ranges back by id or business object
 * id. In the seed, FILE_1 has a single version and FILE_2 has two versions, split between
 * 2024-02-15 and 2024-02-16.
 */
package kd.wtc.wtp.business.attfile;

import static kd.wtc.wtp.business.attfile.AttFileSeed.FILE_1;
import static kd.wtc.wtp.business.attfile.AttFileSeed.FILE_2;
import static kd.wtc.wtp.business.attfile.AttFileSeed.newFile;
import static kd.wtc.wtp.business.attfile.AttFileSeed.row;
import static kd.wtc.wtp.business.attfile.AttFileSeed.versions;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import standin.Store;

class AttFileServiceImplTest {

    /**
     * One shared service instance is safe to reuse because the data it works on lives in the
     * store, which each test reloads.
     */
    private static final AttFileServiceImpl SERVICE = AttFileServiceImpl.getInstance();

    @Test
    void addingAFileSavesItsHistoryThenEndsAtTheLicenceRefusal() {
        // Each test mutates the shared store, so it reseeds first and cannot see another test's
        // writes.
        AttFileSeed.load();
        DynamicObject file = newFile(601, 301, 200, "2024-06-01");
        // The file is given a work schedule so that the empty work-schedule history checked below
        // shows the schedule was not kept, rather than never requested.
        file.set("ws", 901L);

        // The refusal is matched by prefix only, so text after the prefix can change without
        // breaking the test.
        KDBizException refusal = assertThrows(KDBizException.class, () -> SERVICE.addAttFile(new DynamicObject[]{file}, 77L));
        assertTrue(refusal.getMessage().startsWith("No licence is available"), refusal.getMessage());
        // ids and links were set on the file, and its history was saved before the refusal
        assertNotEquals(0L, file.getLong("wtteinfo.id"));
        assertEquals(301L, file.getLong("empposorgrel.id"));
        // The version row is not current and is numbered V0001, and the business object row points
        // back to it through sourcevid.
        DynamicObject version = row("wtp_attfilebase", file.getLong("id"));
        assertEquals(List.of(file.getLong("boid"), false, "V0001"), List.of(version.getLong("boid"), version.getBoolean("iscurrentversion"), version.get("hisversion")));
        assertEquals(file.getLong("id"), row("wtp_attfilebase", file.getLong("boid")).getLong("sourcevid"));
        // what the transaction would have done did not stay: Alice's earlier file is not cut, no schedule, no state info
        assertEquals(Date.valueOf("2999-12-31"), row("wtp_attfilebase", 5000000011L).getDate("enddate"));
        assertEquals(List.of(), versions("wtp_wsschedule", file.getLong("boid"), "bsed", "bsled"));
        // The seed holds two state-info rows, so a third would have come from this add.
        assertEquals(2, Store.get().select("wtp_attstateinfo", "id", null, null, true).size());
    }

    @Test
    void updatingAFileToStopItSavesTheVersionAndSyncsThePersonThenEndsAtTheLicenceRefusal() {
        AttFileSeed.load();
        // 5000000022 is FILE_2's second version, running from 2024-02-16 to 2999-12-31.
        DynamicObject stop = row("wtp_attfilebase", 5000000022L);
        stop.set("atttag", 50003L);
        stop.set("bsed", Date.valueOf("2024-06-01"));
        // This relation id is expected to reach the person row's empposorgrel field.
        stop.set("hrpiempposorgrel", 302L);

        KDBizException refusal = assertThrows(KDBizException.class, () -> SERVICE.updateAttFile(new DynamicObject[]{stop}, 77L, false, false));
        assertTrue(refusal.getMessage().startsWith("No licence is available"), refusal.getMessage());
        // Starting the change on 2024-06-01 splits the second version at 2024-05-31/06-01, which
        // gives three ranges.
        assertEquals(List.of("2024-01-01..2024-02-15 0", "2024-02-16..2024-05-31 0", "2024-06-01..2999-12-31 0"),
                versions("wtp_attfilebase", FILE_2, "bsed", "bsled"));
        DynamicObject saved = row("wtp_attfilebase", stop.getLong("id"));
        // A third version exists, so the saved row is numbered V0003; its enddate is the day
        // before the new bsed.
        assertEquals(List.of("V0003", 50003L, Date.valueOf("2024-05-31")), List.of(saved.get("hisversion"), saved.getLong("atttag.id"), saved.getDate("enddate")));
        assertEquals(stop.getLong("id"), row("wtp_attfilebase", FILE_2).getLong("sourcevid"));
        DynamicObject person = row("wtp_attendperson", 602L);
        assertEquals(List.of("Bob", 302L), List.of(person.getString("name"), person.getLong("empposorgrel")));

        // without a position relation nothing is saved
        AttFileSeed.load();
        DynamicObject noRelation = row("wtp_attfilebase", 5000000022L);
        // With the relation cleared, the update throws the position-relation message, and the
        // history below still has its seeded two ranges.
        noRelation.set("empposorgrel", null);
        noRelation.set("bsed", Date.valueOf("2024-06-01"));
        assertEquals("任职经历数据异常。", assertThrows(KDBizException.class,
                () -> SERVICE.updateAttFile(new DynamicObject[]{noRelation}, 77L, false, false)).getMessage());
        assertEquals(List.of("2024-01-01..2024-02-15 0", "2024-02-16..2999-12-31 0"), versions("wtp_attfilebase", FILE_2, "bsed", "bsled"));
    }

    @Test
    void revisingSavesTheRowsOfTheirOwnBusinessObject() {
        AttFileSeed.load();
        DynamicObject earlier = row("wtp_attfilebase", 5000000021L);
        earlier.set("enddate", Date.valueOf("2024-12-31"));
        // Revising writes enddate onto the existing version row instead of cutting a new version.
        SERVICE.attFileRevise(new DynamicObject[]{earlier});
        assertEquals(Date.valueOf("2024-12-31"), row("wtp_attfilebase", 5000000021L).getDate("enddate"));

        DynamicObject other = row("wtp_attfilebase", 5000000022L);
        // Giving the version FILE_1's boid makes revise reject it as foreign, and the stored row
        // keeps its open end date.
        other.set("boid", FILE_1);
        other.set("enddate", Date.valueOf("2024-12-31"));
        assertEquals("wtp_attfilebase 5000000022 is not a version of business object 5000000001",
                assertThrows(KDBizException.class, () -> SERVICE.attFileRevise(new DynamicObject[]{other})).getMessage());
        assertEquals(Date.valueOf("2999-12-31"), row("wtp_attfilebase", 5000000022L).getDate("enddate"));
    }

    @Test
    void recuttingSplitsTimeAndPlanSchedulesAtTheFileVersions() {
        AttFileSeed.load();
        // A null kind set recuts work, period and plan schedules alike, as the three assertions
        // below show.
        SERVICE.cutAllBaseAndRuleSchedule(AttFileHelper.getAttFileByFileBoId(Set.of(FILE_2), false), null, 77L);

        // Each piece is cut at FILE_2's version boundary and carries the id of the version it
        // falls in.
        assertEquals(List.of("2024-01-01..2024-02-15 5000000021", "2024-02-16..2999-12-31 5000000022"), versions("wtp_wsschedule", 9200L, "bsed", "bsled"));
        assertEquals(List.of("2024-01-01..2024-02-15 5000000021", "2024-02-16..2999-12-31 5000000022"), versions("wtp_periodschedule", 9210L, "bsed", "bsled"));
        // Plan schedules are dated by startdate and enddate rather than bsed and bsled, so they
        // are read directly, filtered to current rows.
        List<String> plans = Store.get().select("wtp_vpschedule", null, new QFilter[]{new QFilter("iscurrentversion", "=", true)}, "startdate", false)
                .stream().map(p -> String.format("%tF..%tF %d %d", p.getDate("startdate"), p.getDate("enddate"), p.getLong("attfilevid"), p.getLong("vp"))).toList();
        assertEquals(List.of("2024-01-01..2024-02-15 5000000021 951", "2024-02-16..2999-12-31 5000000022 951"), plans);
        // Alice's single-version file is left as it is
        SERVICE.cutAllBaseAndRuleSchedule(AttFileHelper.getAttFileByFileBoId(Set.of(FILE_1), false), null, 77L);
        assertEquals(List.of("2024-01-01..2999-12-31 5000000011"), versions("wtp_wsschedule", 9100L, "bsed", "bsled"));
    }

    @Test
    void aScheduleThatStartsInsideAFileVersionKeepsItsStart() {
        AttFileSeed.load();
        DynamicObject later = row("wtp_wsschedule", 9201L);
        // Moving the stored piece's start to 2024-02-20 places it inside FILE_2's second version
        // before only the WS kind is recut.
        later.set("bsed", Date.valueOf("2024-02-20"));
        new HRBaseServiceHelper("wtp_wsschedule").saveOne(later);
        SERVICE.cutAllBaseAndRuleSchedule(AttFileHelper.getAttFileByFileBoId(Set.of(FILE_2), false), Set.of(AttFileScheduleEnum.WS), 77L);
        // it lies inside the version from 2024-02-16 and is not stretched back to that version's start
        assertEquals(List.of("2024-02-20..2999-12-31 5000000021"), versions("wtp_wsschedule", 9200L, "bsed", "bsled"));
    }

    @Test
    void renamingUpdatesOnlyTheNames() {
        AttFileSeed.load();
        // The object carries only id and name, and the number read back afterwards shows
        // updateFileName left other fields alone.
        DynamicObject rename = new HRBaseServiceHelper("wtp_attfilebase").generateEmptyDynamicObject();
        rename.set("id", FILE_2);
        rename.set("name", "Robert");
        SERVICE.updateFileName(List.of(rename));
        assertEquals(List.of("Robert", "F002"), List.of(row("wtp_attfilebase", FILE_2).getString("name"), row("wtp_attfilebase", FILE_2).getString("number")));
    }
}
