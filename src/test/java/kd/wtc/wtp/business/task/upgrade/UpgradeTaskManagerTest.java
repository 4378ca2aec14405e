/*
 * Checks the upgrade task runner end to end. Each test seeds attendance rules or configs, calls
 * runTask on a fresh UpgradeTaskManager, then reads the stored entities and SQL tables back
 * through Store.get() and Sql.query, so the assertions see what the tasks persisted. The first
 * test covers splitting a rule whose entries use different config rules. The second covers the
 * rewrite of attendance day settings. The third checks that a second runTask call leaves data
 * written after the first run alone.
 */
package kd.wtc.wtp.business.task.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Seed;
import standin.Sql;
import standin.Store;

class UpgradeTaskManagerTest {

    /**
     * Returns a stored rule's entry ids in collection order, so comparing the list also checks the
     * order the upgrade left the entries in.
     */
    private static List<Long> entryIds(long ruleId) {
        return Store.get().find("wtp_attendrule", ruleId).getDynamicObjectCollection("attendruleentity").stream()
                .map(entry -> entry.getLong("id")).collect(Collectors.toList());
    }

    @Test
    void splitsEachRuleIntoOneRulePerEntryGroupKeepingTheFirstGroup() {
        // Rule 40 is the current version (sourcevid 41), with entries out of seq order. Entries
        // 4001 and 4003 share config 1010, while 4002 uses config 51 and carries custom time 802.
        // Rule 41 is its history version and rule 47 is in status A. The SQL row gives rule 40 two
        // use orgs, 100 and 200.
        Seed.load("""
                {"entities": {"wtp_attendrule": [
                  {"id": 40, "boid": 40, "iscurrentversion": true, "sourcevid": 41, "status": "C", "number": "AR03", "name": "综合出勤",
                   "enable": "1", "bsed": "2023-01-01", "attendruleentity": [
                    {"id": 4003, "seq": 3, "attendconfig": 1010, "attendancetime": 1010, "attendanceday": 1030},
                    {"id": 4001, "seq": 1, "attendconfig": 1010, "attendancetime": 1010, "attendanceday": 1030},
                    {"id": 4002, "seq": 2, "attendconfig": 51, "attendancetime": 1010, "attendanceday": 1030, "attcustimes": [{"fbasedataid": 802}]}]},
                  {"id": 41, "boid": 40, "iscurrentversion": false, "status": "C", "number": "AR03", "name": "综合出勤", "attendruleentity": [
                    {"id": 4101, "seq": 1, "attendconfig": 1010, "attendancetime": 1010, "attendanceday": 1030},
                    {"id": 4102, "seq": 2, "attendconfig": 51, "attendancetime": 1010, "attendanceday": 1030}]},
                  {"id": 47, "boid": 47, "iscurrentversion": true, "status": "A", "number": "AR07", "name": "暂存规则", "attendruleentity": [
                    {"id": 4701, "seq": 1, "attendconfig": 1010, "attendancetime": 1010, "attendanceday": 1030},
                    {"id": 4702, "seq": 2, "attendconfig": 52, "attendancetime": 1010, "attendanceday": 1030}]}]},
                 "sql": ["insert into t_wtp_attendrule_u(fdataid, fuseorgid) values (40, 100), (40, 200)"]}""");
        new UpgradeTaskManager().runTask();

        // Entry 4002, the only one with config 51, leaves rule 40. The remaining group comes back
        // sorted by seq, 4001 before 4003, not in seed order.
        assertEquals(List.of(4001L, 4003L), entryIds(40L));
        // The history version is split the same way: 4102 with config 51 goes and 4101 stays.
        assertEquals(List.of(4101L), entryIds(41L));
        // every version of the rule takes the first entry's config, time and day rules
        assertEquals(1010L, Store.get().find("wtp_attendrule", 40L).getLong("attendconfigrule.id"));
        assertEquals(1030L, Store.get().find("wtp_attendrule", 41L).getLong("attendancedayrule.id"));
        // the other group becomes a new rule, current version and history version, with the source's use orgs
        List<DynamicObject> created = Store.get().select("wtp_attendrule", null, new QFilter[]{new QFilter("number", "=", "ATUP_1001")}, "id", false);
        assertEquals(2, created.size());
        DynamicObject current = created.get(0);
        assertEquals("1", current.getString("iscurrentversion"));
        // The current version's sourcevid points at the history version, as rule 40 points at 41.
        assertEquals(created.get(1).getLong("id"), current.getLong("sourcevid"));
        // The name is the source name plus a suffix, and the description names the source by both
        // name and number.
        assertEquals("综合出勤_出勤", current.getLocaleString("name").getLocaleValue());
        assertEquals("由出勤规则\"综合出勤\"(AR03)数据升级产生", current.getLocaleString("description").getLocaleValue());
        // The created rule is disabled even though its source rule is enabled.
        assertEquals("0", current.getString("enable"));
        assertEquals(51L, current.getLong("attendconfigrule.id"));
        DynamicObject entry = current.getDynamicObjectCollection("attendruleentity").get(0);
        // The moved entry is renumbered from seq 2 to 1 and keeps its custom time 802.
        assertEquals(1, entry.getInt("seq"));
        assertEquals(802L, entry.getDynamicObjectCollection("attcustimes").get(0).getLong("fbasedataid.id"));
        List<Map<String, Object>> useOrgs = Sql.query("select fdataid, fuseorgid from t_wtp_attendrule_u where fdataid <> 40 order by fdataid, fuseorgid", null);
        // Two created versions times the source's two orgs, 100 and 200, give four rows. Ordered
        // by fdataid, the first row belongs to the current version.
        assertEquals(4, useOrgs.size());
        assertEquals(current.getLong("id"), ((Number) useOrgs.get(0).get("fdataid")).longValue());
        // a rule not in status C only keeps its first group
        assertEquals(List.of(4701L), entryIds(47L));
        // Three seeded rules plus the two created ones, so rule 47 produced no new rule.
        assertEquals(5, Store.get().select("wtp_attendrule", "id", null, null, true).size());
    }

    @Test
    void setsAttendanceDaysToAAndWritesTheWorkdayConditionWhereNoneApplies() {
        // Config 51 has a tag that should be replaced and 52 has no tag. Config 53 already has
        // attenddaysse A and a tag that should survive.
        Seed.load("""
                {"entities": {"wtp_attendconfig": [
                  {"id": 51, "attenddays": "B", "attenddaysse": "C", "shiftconditionjson_tag": "{\\"old\\":1}"},
                  {"id": 52, "attenddays": "A", "attenddaysse": "B"},
                  {"id": 53, "attenddays": "B", "attenddaysse": "A", "shiftconditionjson_tag": "{\\"kept\\":1}"}]}}""");
        new UpgradeTaskManager().runTask();

        for (long id = 51; id <= 53; id++) {
            DynamicObject config = Store.get().find("wtp_attendconfig", id);
            assertEquals("A", config.getString("attenddays"));
            assertEquals("A", config.getString("attenddaysse"));
        }
        // Configs 51 and 52, neither of which had attenddaysse A, get the workday condition, and
        // 51's old tag is overwritten.
        assertTrue(Store.get().find("wtp_attendconfig", 51L).getString("shiftconditionjson_tag").contains("\"value\":\"DS-0001\""));
        assertTrue(Store.get().find("wtp_attendconfig", 52L).getString("shiftconditionjson_tag").contains("\"value\":\"DS-0001\""));
        // Config 53's tag is compared whole, so any rewrite of it fails here.
        assertEquals("{\"kept\":1}", Store.get().find("wtp_attendconfig", 53L).getString("shiftconditionjson_tag"));
    }

    @Test
    void aSecondRunSkipsTheDeployedTasks() {
        Seed.load("""
                {"entities": {"wtp_attendconfig": [{"id": 51, "attenddays": "B", "attenddaysse": "B"}]}}""");
        // The first run converts config 51 and records its tasks as deployed.
        new UpgradeTaskManager().runTask();
        DynamicObject config = new DynamicObject();
        config.set("id", 52L);
        config.set("attenddays", "B");
        // Config 52 is saved only after the first run, so only a second run that repeated the
        // tasks could change it.
        Store.get().save("wtp_attendconfig", config);
        new UpgradeTaskManager().runTask();

        // Still B, so the attendance day task did not run again.
        assertEquals("B", Store.get().find("wtp_attendconfig", 52L).getString("attenddays"));
        // The test expects four deploy tags once both runs are done.
        assertEquals(4, Store.get().select("wtbs_upgradedeploy", "tag", null, null, true).size());
    }
}
