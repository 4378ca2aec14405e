package kd.wtc.wtp.business.coordination.helper;

import static kd.wtc.wtp.business.coordination.CoordinationSeed.LICENCE_REFUSED;
import static kd.wtc.wtp.business.coordination.CoordinationSeed.change;
import static kd.wtc.wtp.business.coordination.CoordinationSeed.load;
import static kd.wtc.wtp.business.coordination.CoordinationSeed.row;
import static kd.wtc.wtp.business.coordination.CoordinationSeed.rows;
import static kd.wtc.wtp.business.coordination.CoordinationSeed.task;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import standin.Store;

class CoordinationHelperTest {

    private static final CoordinationHelper HELPER = CoordinationHelper.getInstance();

    private static String createExecute(long logId, boolean manual) {
        return HELPER.createExecute(row("wtis_coordinationlog", logId), manual);
    }

    /** The version rows of a person's files. */
    private static List<DynamicObject> versions(long person) {
        return rows("wtp_attfilebase", new QFilter("person", "=", person), new QFilter("iscurrentversion", "=", false));
    }

    @Test
    void anEntryBuildsTheFileTheRulesDecideAndEndsAtTheLicence() {
        load();
        assertNull(createExecute(8101, false));
        DynamicObject log = row("wtis_coordinationlog", 8101);
        assertEquals("1", log.getString("taskcreatestatus"));
        assertEquals(100L, log.getLong("org"));
        assertTrue(log.getString("contextobject").contains("\"configId\":95"));
        DynamicObject task = task(8101);
        assertEquals("C", task.getString("executionstatus"));
        assertEquals("A", task.getString("executionmode"));
        assertTrue(task.getString("taskrunmsg").startsWith(LICENCE_REFUSED));
        // the history save before the licence refusal stays: the file the rules decided
        DynamicObject file = versions(603).get(0);
        assertEquals(901L, file.getLong("ws"));
        assertEquals("P603", file.getString("card"));
        assertEquals(50001L, file.getLong("atttag.id"));
        assertEquals(100L, file.getLong("org.id"));
        assertEquals(31L, file.getLong("dependencytype.id"));
        assertEquals(3000000303L, file.getLong("hrpiempposorgrel.id"));
        assertEquals(Date.valueOf("2024-07-01"), file.getDate("startdate"));
        assertTrue(rows("wtp_attstateinfo", new QFilter("fileboid", "=", file.getLong("boid"))).isEmpty());
    }

    @Test
    void aRuleThatMatchesNoConditionGivesThePolicyDefault() {
        load();
        DynamicObject relation = row("hrpi_empposorgrel", 3000000303L);
        relation.getDynamicObject("adminorg").set("id", 403L);
        Store.get().save("hrpi_empposorgrel", relation);
        Store.get().save("hrcs_strategy", strategy(403L, 100L));
        createExecute(8101, false);
        assertEquals(902L, versions(603).get(0).getLong("ws"));
    }

    @Test
    void aRuleOnTheCompanyEmploymentReadsThePersonsRecord() {
        load();
        DynamicObject cmpemp = new DynamicObject();
        cmpemp.set("id", 213L);
        cmpemp.set("person", 603L);
        cmpemp.set("managingscope", 541L);
        cmpemp.set("startdate", Date.valueOf("2024-07-01"));
        cmpemp.set("enddate", Date.valueOf("2999-12-31"));
        Store.get().save("hrpi_cmpemp", cmpemp);
        DynamicObject scene = row("brm_scene", 70005);
        DynamicObject input = scene.getDynamicObjectCollection("inputparams").addNew();
        input.set("number", "hrpi_cmpemp");
        input.set("inputobject", "hrpi_cmpemp");
        input.set("inputdynprop", "managingscope");
        Store.get().save("brm_scene", scene);
        DynamicObject policy = row("brm_policy_edit", 6101);
        policy.getDynamicObjectCollection("entryrulelist").get(0).set("filtercondition", "{\"conditionList\": [{\"index\": 0, \"name\": \"T01\", "
                + "\"param\": \"hrpi_cmpemp.hrpi_cmpemp.managingscope\", \"operators\": \"==\", \"value\": \"541\"}], \"conditionExpressStr\": \"T01\"}");
        Store.get().save("brm_policy_edit", policy);
        createExecute(8101, false);
        assertEquals(901L, versions(603).get(0).getLong("ws"));
    }

    private static DynamicObject strategy(long adminOrg, long hrBu) {
        DynamicObject row = new HRBaseServiceHelper("hrcs_strategy").generateEmptyDynamicObject();
        row.set("id", Store.get().nextId());
        row.set("adminorg", adminOrg);
        row.set("businesstype", 104010L);
        row.set("hrbu", hrBu);
        return row;
    }

    @Test
    void aTransferToAnotherOrgSavesTheFileFromTheChangeWithTheNewOrgsRules() {
        load();
        assertNull(createExecute(8106, false));
        assertEquals(200L, row("wtis_coordinationlog", 8106).getLong("org"));
        assertTrue(task(8106).getString("taskrunmsg").startsWith(LICENCE_REFUSED));
        DynamicObject moved = versions(602).stream().filter(v -> v.getLong("org.id") == 200L).findFirst().orElseThrow();
        assertEquals(Date.valueOf("2024-07-01"), moved.getDate("startdate"));
        assertEquals(901L, moved.getLong("ws.id"));
        assertEquals(951L, moved.getLong("vp"));
        assertEquals(3000000312L, moved.getLong("hrpiempposorgrel.id"));
        assertNull(moved.get("number"));
    }

    @Test
    void aResignationEndsAtTheLicenceAndLeavesTheFileAsItWas() {
        load();
        assertNull(createExecute(8102, false));
        assertTrue(task(8102).getString("taskrunmsg").startsWith(LICENCE_REFUSED));
        assertEquals(1, versions(602).size());
        assertEquals(50001L, row("wtp_attfilebase", 5000000002L).getLong("atttag.id"));
        assertEquals(1, rows("wtp_vpschedule").size());
    }

    @Test
    void aPersonInfoChangeKeepingTheNameSyncsTheAttendancePerson() {
        load();
        assertNull(createExecute(8103, false));
        assertEquals("B", task(8103).getString("executionstatus"));
        assertNull(task(8103).get("taskrunmsg"));
        assertEquals(3000000301L, row("wtp_attendperson", 601).getLong("empposorgrel"));
        assertEquals(601L, row("wtp_depempjob", 3000000301L).getLong("attperson"));
        assertEquals(541L, row("wtp_managescope", 211).getLong("managingscope"));
        DynamicObject consumed = rows("hrcs_msgconsume").get(0);
        assertEquals(List.of(9103L, "wtc_personinfomodify", "1"),
                List.of(consumed.getLong("msgcenterid"), consumed.get("msgsubno"), consumed.get("handlestatus")));
    }

    @Test
    void aChangedNameUpdatesTheFileInstead() {
        load();
        change("hrpi_person", 601, "name", "Alice Li");
        createExecute(8103, false);
        assertTrue(task(8103).getString("taskrunmsg").startsWith(LICENCE_REFUSED));
        assertNull(row("wtp_depempjob", 3000000301L));
        assertTrue(rows("hrcs_msgconsume").isEmpty());
    }

    @Test
    void anOnboardingRevokedByHandDeletesThePersonThenTheLicenceRefuses() {
        load();
        assertNull(createExecute(8104, false));
        assertEquals("0", row("wtis_coordinationlog", 8104).getString("taskcreatestatus"));
        assertNull(task(8104));

        assertNull(createExecute(8104, true));
        assertEquals("B", task(8104).getString("executionmode"));
        assertTrue(task(8104).getString("taskrunmsg").startsWith(LICENCE_REFUSED));
        assertNull(row("wtp_attendperson", 602));
        assertTrue(rows("wtp_attfilebase", new QFilter("person", "=", 602L)).isEmpty());
    }

    @Test
    void aResignationRevokedIsCheckedAgainstTheLatestFileAndTheLicence() {
        load();
        KDBizException refused = assertThrows(KDBizException.class, () -> createExecute(8105, true));
        assertTrue(refused.getMessage().startsWith(LICENCE_REFUSED));
        assertNull(task(8105));

        new HRBaseServiceHelper("wtp_attfilebase").delete(new Object[]{5000000042L});
        assertEquals("人员最晚的考勤档案未停止考勤，无需执行。", createExecute(8105, true));
        assertEquals("2", row("wtis_coordinationlog", 8105).getString("taskcreatestatus"));
        assertNull(task(8105));
    }

    private static OperationResult updateAttFile(DynamicObject... files) {
        return WTCServiceHelper.invokeWtcWtpBizService("IAttFileAndPersonOperateService", "updateAttFile", new Object[]{List.of(files)});
    }

    @Test
    void theOfferedFileUpdateSavesTheVersionsAndSyncsThePersonsThenEndsAtTheLicence() {
        load();
        DynamicObject alice = row("wtp_attfilebase", 5000000011L);
        DynamicObject bob = row("wtp_attfilebase", 5000000021L);
        for (DynamicObject file : List.of(alice, bob)) {
            file.set("bsed", Date.valueOf("2024-08-01"));
            file.set("card", "C" + file.getLong("person.id"));
        }
        OperationResult result = updateAttFile(alice, bob);
        assertTrue(result.getMessage().startsWith(LICENCE_REFUSED), result.getMessage());
        // the history save and person sync before the refusal stay
        for (long person : new long[]{601, 602}) {
            assertEquals(List.of("2024-01-01..2024-07-31 null", "2024-08-01..2999-12-31 C" + person),
                    versions(person).stream().map(v -> String.format("%tF..%tF %s", v.getDate("bsed"), v.getDate("bsled"), v.get("card"))).toList());
        }
        assertEquals(List.of(3000000301L, 3000000302L), List.of(row("wtp_attendperson", 601).getLong("empposorgrel"), row("wtp_attendperson", 602).getLong("empposorgrel")));

        load();
        DynamicObject noRelation = row("wtp_attfilebase", 5000000021L);
        noRelation.set("empposorgrel", null);
        noRelation.set("bsed", Date.valueOf("2024-08-01"));
        assertEquals("任职经历数据异常。", updateAttFile(noRelation).getMessage());
        assertEquals(1, versions(602).size());
    }

    @Test
    void aLogIsRefusedBeforeATaskWhenItCannotBeCoordinated() {
        load();
        createExecute(8103, false);
        assertEquals("该消息已存在协作任务，无法重复创建。", createExecute(8103, false));

        load();
        Store.get().delete("hrcs_strategy", null);
        assertEquals("无法映射考勤管理组织，无法生成任务。", createExecute(8103, false));
        assertEquals("无法映射考勤管理组织，无法生成任务。", row("wtis_coordinationlog", 8103).getString("taskcreatefailcause"));

        load();
        change("wtp_coordinationconf", 95, "enable", "0");
        assertEquals("未找到已启用的协同规则配置，无法生成任务。", createExecute(8101, false));

        load();
        change("wtis_coordinationlog", 8102, "msgcontent", row("wtis_coordinationlog", 8105).get("msgcontent"));
        assertEquals("未找到相应的考勤档案，无需执行。", createExecute(8102, false));
        assertNull(task(8102));

        Store.get().delete("hpfs_chgrecord", new QFilter[]{new QFilter("id", "=", 7001L)});
        assertEquals("核心人力返回的changContent为空，事务无法执行",
                assertThrows(KDBizException.class, () -> createExecute(8101, false)).getMessage());
    }

    @Test
    void aRuleIsUniquePerOrgAndSubscriptionAmongEnabledRules() {
        load();
        DynamicObject rule = new HRBaseServiceHelper("wtp_coordinationconf").generateEmptyDynamicObject();
        rule.set("org", 100L);
        rule.set("msgsubscriber", 91L);
        assertEquals("不可创建重复的已订阅业务事件。", HELPER.orgAndMsgSubscriberUniqueValidate(rule));
        assertNull(HELPER.orgAndMsgSubscriberUniqueValidate(row("wtp_coordinationconf", 95)));
        rule.set("msgsubscriber", 92L);
        assertNull(HELPER.orgAndMsgSubscriberUniqueValidate(rule));
        rule.set("msgsubscriber", 91L);
        change("wtp_coordinationconf", 95, "enable", "0");
        assertNull(HELPER.orgAndMsgSubscriberUniqueValidate(rule));
    }
}
