/*
 * Exercises the attendance-file checks and the core-data filling against the seed that AttFileSeed
 * loads. The tests cover add checks per new file, edit checks on dates, locks, freezes and stops,
 * copying the primary position relation onto files, and card uniqueness. Each test reloads the
 * seed first, because the checks read stored rows and the tests change rows in place.
 */
package kd.wtc.wtp.business.attfile;

import static kd.wtc.wtp.business.attfile.AttFileSeed.FILE_2;
import static kd.wtc.wtp.business.attfile.AttFileSeed.row;
import static kd.wtc.wtp.business.attfile.AttFileSeed.newFile;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtp.common.model.file.FileSaveDto;
import standin.FormView;

class AttFileCheckServiceTest {

    @Test
    void newFilesAreCheckedAgainstOrgEmploymentAndExistingFiles() {
        AttFileSeed.load();
        Map<Long, FileSaveDto> coreData = AttFileCoreDataService.getInstance().getFileSaveDtoMapByEmpIds(List.of(301L, 302L));
        DynamicObject stranger = newFile(603, 303, 300, "2024-01-01");
        stranger.set("affiliateadminorg", 402L);
        DynamicObject noStart = newFile(603, 303, 300, "2024-01-01");
        noStart.set("startdate", null);

        // The result is keyed by each file's list index as a string. Rows 0 to 2 get past the
        // basic checks and so also carry the showNewConfirm marker, while rows 3 and 4 get only
        // their errors.
        Map<String, Set<String>> result = AttFileCheckService.getInstance().checkAddAttFile(coreData, List.of(
                newFile(601, 301, 200, "2024-06-01"), newFile(602, 302, 100, "2024-07-01"), newFile(601, 301, 100, "2024-01-01"), stranger, noStart), true);
        assertEquals(Set.of("showNewConfirm"), result.get("0"));
        // Row 1: person 602 already has a file and the seeded employment has ended, so the add is
        // refused.
        assertEquals(Set.of("该人员已存在档案且用工已终止，不允许新增。", "showNewConfirm"), result.get("1"));
        // Row 2: person 601 in org 100 repeats an existing file there, and its start of 2024-01-01
        // is not after that date.
        assertEquals(Set.of("人员在该考勤组织已存在考勤档案。", "档案开始日期只能晚于2024-01-01。", "showNewConfirm"), result.get("2"));
        // Row 3: admin org 402 takes effect only on 2024-03-01, and relation 303 has no core data
        // entry, which is why the person data is reported as incomplete.
        assertEquals(Set.of("生效日期2024-01-01不能早于所属行政组织的生效日期2024-03-01。", "组织人信息不完整，请重新选择人员或岗位。"), result.get("3"));
        // Row 4: a null start date stops the checks at the data error, so no other message or
        // marker appears.
        assertEquals(Set.of("档案数据有误，档案开始日期或者考勤组织为空。"), result.get("4"));
        // a batch holding a stored file is an edit, not an add
        assertEquals(Map.of(), AttFileCheckService.getInstance().checkAddAttFile(coreData, List.of(row("wtp_attfilebase", FILE_2), stranger), true));
    }

    @Test
    void editsAreCheckedAgainstDatesLocksFreezesAndStops() {
        AttFileSeed.load();
        DynamicObject alice = row("wtp_attfilebase", 5000000011L);
        alice.set("bsed", Date.valueOf("2024-03-01"));
        // An empty string means the edit passes.
        assertEquals("", AttFileHelper.checkModifyFile(alice));
        alice.set("bsled", Date.valueOf("2024-02-01"));
        // An end date before the start date is reported before any other rule.
        assertEquals("失效日期不允许早于生效日期。", AttFileHelper.checkModifyFile(alice));
        alice.set("bsled", null);
        alice.set("bsed", Date.valueOf("2024-01-15"));
        // With the end cleared, a start of 2024-01-15 falls inside the lock that runs up to
        // 2024-01-31.
        assertEquals("生效日期只能晚于该人员的已锁定至2024-01-31。", AttFileHelper.checkModifyFile(alice));
        alice.set("bsed", Date.valueOf("2022-12-01"));
        // A start of 2022-12-01 lies before the 2023-01-01 employment start in the admin org.
        assertEquals("生效日期不能早于所在行政组织的任职开始日期2023-01-01", AttFileHelper.checkModifyFile(alice));
        alice.set("bsed", Date.valueOf("2024-03-01"));
        alice.set("atttag", 50003L);
        // Tag 50003 stops attendance, which the assertion shows is refused while Alice's
        // employment has not ended.
        assertEquals("该人员没有用工终止，不允许停止考勤。", AttFileHelper.checkModifyFile(alice));

        DynamicObject bob = row("wtp_attfilebase", 5000000022L);
        bob.set("bsed", Date.valueOf("2024-04-10"));
        // Bob's 2024-04-10 falls inside the frozen range from 2024-04-01 to 2024-04-30.
        assertEquals("已冻结的日期范围内不允许编辑档案信息，已冻结范围：2024-04-01至2024-04-30。", AttFileHelper.checkModifyFile(bob));
        bob.set("atttag", 50003L);
        bob.set("bsed", Date.valueOf("2024-05-20"));
        // For a stop, 2024-05-20 lies before the employment end of 2024-05-31.
        assertEquals("停止考勤的生效日期只能晚于用工结束日期2024-05-31。", AttFileHelper.checkModifyFile(bob));
        bob.set("bsed", Date.valueOf("2024-06-01"));
        // 2024-06-01 passes the date rule, but a leave bill still exists after it.
        assertEquals("该员工自2024-06-01停止考勤后仍存在休假单，导致信息异常，请处理。", AttFileHelper.checkModifyFile(bob));
    }

    @Test
    void aFileIsFilledFromThePrimaryPositionRelation() {
        AttFileSeed.load();
        // Three employment ids go in but only two entries come back, keyed 221 and 222, so the
        // third id yields no entry.
        Map<Long, FileSaveDto> coreData = AttFileCoreDataService.getInstance().getFileSaveDtoMapByEmpIds(List.of(301L, 302L, 303L));
        assertEquals(Set.of(221L, 222L), coreData.keySet());
        FileSaveDto alice = coreData.get(221L);
        assertEquals(List.of(601L, "P601", 401L, 541L, 531L, 301L, Date.valueOf("2023-01-01")), List.of(alice.getPersonId(), alice.getPersonNumber(),
                alice.getAdminOrgId(), alice.getManagingScopeId(), alice.getAgreedLocation(), alice.getEmpPosOrgRelId(), alice.getEmpStartDate()));
        assertEquals(0L, coreData.get(222L).getAgreedLocation());
        // An empty id list gives an empty map.
        assertEquals(Map.of(), AttFileCoreDataService.getInstance().getFileSaveDtoMapByEmpIds(List.of()));

        DynamicObject file = newFile(601, 0, 100, "2024-01-01");
        // The work place is cleared so that the assertion below shows it being filled from the DTO
        // (521).
        file.set("workplace", null);
        // A null model means the values are written straight onto this new, unsaved file.
        AttFileCoreDataService.getInstance().initFileByFileSaveDto(alice, file, null);
        assertEquals(List.of(601L, "P601", 301L, 301L, 521L, Date.valueOf("2023-01-01")), List.of(file.getLong("person.id"), file.getString("personnum"),
                file.getLong("hrpiempposorgrel.id"), file.getLong("empposorgrel.id"), file.getLong("workplace.id"), file.getDate("startdate")));
        // a stored file shown on a form keeps its work place and validity
        DynamicObject stored = row("wtp_attfilebase", 5000000011L);
        stored.set("workplace", 599L);
        FormView view = new FormView("wtp_attfilebase", stored);
        // With a form model the stored file keeps work place 599, start 2024-01-01 and effective
        // date 2023-06-01, while the person and relation become those of entry 222.
        AttFileCoreDataService.getInstance().initFileByFileSaveDto(coreData.get(222L), stored, view.getModel());
        assertEquals(List.of(602L, 599L, 302L, Date.valueOf("2024-01-01"), Date.valueOf("2023-06-01")), List.of(stored.getLong("person.id"),
                stored.getLong("workplace"), stored.getLong("hrpiempposorgrel.id"), stored.getDate("startdate"), stored.getDate("bsed")));
    }

    @Test
    void cardsOfNewFilesMayNotRepeatOrBelongToAnotherPerson() {
        AttFileSeed.load();
        DynamicObject alice = newFile(601, 301, 200, "2024-06-01");
        alice.set("card", "C601");
        DynamicObject bob = newFile(602, 302, 200, "2024-06-01");
        bob.set("card", "C777");
        DynamicObject again = newFile(603, 303, 200, "2024-06-01");
        again.set("card", "C777");
        Map<String, String> errors = new HashMap<>();
        // C601 raises nothing for Alice, while the repeated C777 is reported under index 1, Bob's
        // row, rather than index 2.
        AttFileHelper.checkCard(List.of(alice, bob, again), errors, true, true);
        assertEquals(Map.of("1", "您填写的“考勤卡号”与其他考勤人员存在数据重复，请仔细核对。"), errors);
        // Bob may not take Alice's card
        bob.set("card", "C601");
        // The errors map is reused: Bob alone now holds C601, which another person's file already
        // uses, so he is flagged at his index 0.
        AttFileHelper.checkCard(List.of(bob), errors, true, true);
        assertEquals("您填写的“考勤卡号”与其他考勤人员存在数据重复，请仔细核对。", errors.get("0"));
    }
}
