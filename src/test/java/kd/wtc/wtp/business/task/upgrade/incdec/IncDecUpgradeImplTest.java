/*
 * Checks IncDecUpgradeImpl.execute on increase and decrease configs. Old columns in
 * t_wtp_incdecconf and its limit and item tables are turned into entry rows with condition and
 * result text. A preset config is copied once per date range of the rule versions that use it.
 * Each plan version gets a single rule holding its rules' configs. The second test runs the
 * upgrade twice and checks that converted configs are not converted again.
 */
package kd.wtc.wtp.business.task.upgrade.incdec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import standin.Seed;
import standin.Sql;
import standin.Store;

class IncDecUpgradeImplTest {

    /**
     * Items 901 and 902 count in times and 904 in hours. Config 65 is a preset whose history
     * version is 66, and 61, 63, 64 and 67 are ordinary configs.
     */
    private static final String CONFIGS = """
            "wtbd_attitem": [{"id": 901, "name": "迟到扣款", "unit": "time"}, {"id": 902, "name": "迟到次数", "unit": "time"},
              {"id": 904, "name": "调休时长", "unit": "hour"}],
            "wtp_incdecconf": [
              {"id": 61, "boid": 61, "iscurrentversion": true, "number": "IDC01", "triggertype": "A", "issyspreset": false, "enable": "1"},
              {"id": 63, "boid": 63, "iscurrentversion": true, "number": "IDC02", "triggertype": "B", "issyspreset": false, "enable": "1"},
              {"id": 64, "boid": 64, "iscurrentversion": true, "number": "IDC03", "triggertype": "B", "issyspreset": false, "enable": "1"},
              {"id": 67, "boid": 67, "iscurrentversion": true, "number": "IDC04", "triggertype": "A", "issyspreset": false, "enable": "1"},
              {"id": 65, "boid": 65, "iscurrentversion": true, "number": "IDC_PRE", "name": "预置", "issyspreset": true, "enable": "1", "sourcevid": 66},
              {"id": 66, "boid": 65, "iscurrentversion": false, "number": "IDC_PRE", "name": "预置", "issyspreset": true, "enable": "1"}]""";

    /**
     * Config 61 has condition T01 且 T02 and value 50. Config 63 has trigger time 64800, and 64 has
     * trigger time 0 with relation C. Config 67 targets item 999, which is not seeded. The limit
     * rows define T01 as at least 3 and T02 as at most 10, both on item 902.
     */
    private static final String OLD_ROWS = """
            "insert into t_wtp_incdecconf(fid, fissyspreset, ftriggertime, ftarattitem, fincdecrelation, fcombofield, fcondition, fincdecvalue, fcheckboxfield) values (61, '0', 0, 901, 'A', '1', 'T01 且 T02', 50, '0'), (63, '0', 64800, 904, 'A', '1', '', 1, '1'), (64, '0', 0, 904, 'C', '1', '', 0, '0'), (67, '0', 0, 999, 'A', '1', '', 1, '0'), (65, '1', 0, 901, 'A', '1', '', 1, '0')",
            "insert into t_wtp_incdeclimentry(fentryid, fid, fseq, flimitindex, ffloorlogic, ffloorvalue) values (6101, 61, 1, 'T01', '>=', 3), (6102, 61, 2, 'T02', '<=', 10)",
            "insert into t_wtp_incdecattitems(fentryid, fbasedataid) values (6101, 902), (6102, 902)\"""";

    private static void run() {
        new IncDecUpgradeImpl().execute(RequestContext.get(), new HashMap<>());
    }

    /**
     * Returns the config id held by the rule-setting entry at the given position of a stored rule.
     */
    private static long config(long ruleId, int index) {
        return Store.get().find("wtp_incdecrules", ruleId).getDynamicObjectCollection("wtp_rulessettingentity").get(index).getLong("incdecconfig.id");
    }

    @Test
    void convertsOldConfigsSplitsConfigsByRuleDateRangeAndGivesPlansRules() {
        // Rule 90 is current with datastatus 1. Version 91 has datastatus 1 and range RANGE-2024,
        // and version 92 has datastatus -2 and range RANGE-2023. All three use preset 65, and rule
        // 93 uses 61 and 63. Plan version 81 names rules 90 and 93.
        Seed.load("{\"entities\": {" + CONFIGS + """
                ,
                  "wtp_incdecrules": [
                    {"id": 90, "boid": 90, "iscurrentversion": true, "datastatus": "1", "issyspreset": false,
                     "wtp_rulessettingentity": [{"id": 9001, "seq": 1, "incdecconfig": 65}, {"id": 9002, "seq": 2, "incdecconfig": 61}]},
                    {"id": 91, "boid": 90, "iscurrentversion": false, "datastatus": "1", "issyspreset": false,
                     "wtp_rulessettingentity": [{"id": 9101, "seq": 1, "incdecconfig": 65}, {"id": 9102, "seq": 2, "incdecconfig": 61}]},
                    {"id": 92, "boid": 90, "iscurrentversion": false, "datastatus": "-2", "issyspreset": false,
                     "wtp_rulessettingentity": [{"id": 9201, "seq": 1, "incdecconfig": 65}]},
                    {"id": 93, "boid": 93, "iscurrentversion": true, "datastatus": "1", "issyspreset": false,
                     "wtp_rulessettingentity": [{"id": 9301, "seq": 1, "incdecconfig": 61}, {"id": 9302, "seq": 2, "incdecconfig": 63}]}],
                  "wtbd_daterange": [{"id": 712, "metanumber": "wtp_incdecrules", "basedataid": 91, "conditions": "RANGE-2024"},
                    {"id": 713, "metanumber": "wtp_incdecrules", "basedataid": 92, "conditions": "RANGE-2023"}],
                  "wtp_incdecplan": [
                    {"id": 80, "boid": 80, "iscurrentversion": true, "status": "C", "createtime": "2023-01-01", "number": "IDP01"},
                    {"id": 81, "boid": 80, "iscurrentversion": false, "status": "C", "datastatus": "1", "createtime": "2023-01-01",
                     "number": "IDP01", "name": "增减方案", "hisversion": "V0001", "bsed": "2024-01-01"}]},
                 "sql": [""" + OLD_ROWS + """
                ,
                  "insert into t_wtp_incdecprzentry(fentryid, fid, fincdecruleid) values (8101, 81, 90), (8102, 81, 93)"]}""");
        run();

        // by items: one entry with its condition rows and one result row
        DynamicObject byItems = Store.get().find("wtp_incdecconf", 61L);
        assertEquals("1", byItems.getString("suittype"));
        DynamicObject entry = byItems.getDynamicObjectCollection("entryentity").get(0);
        // Limit rows T01 and T02 replace the names in T01 且 T02. The operators >= and <= are shown
        // as ≥ and ≤, and the times unit as 次.
        assertEquals("迟到次数 ≥ 3 次 且 迟到次数 ≤ 10 次", entry.getString("conditionstr"));
        // Relation A reads as 增加, followed by the value 50 and the target item's unit.
        assertEquals("迟到扣款 增加 50 次", entry.getString("resultstr"));
        // The second condition row keeps item 902 from its limit row.
        assertEquals(902L, entry.getDynamicObjectCollection("condsubentryentity").get(1).getDynamicObjectCollection("condattitem").get(0).getLong("fbasedataid.id"));
        // by time: B with a trigger time, C without one; a missing item leaves the config without entries
        DynamicObject timed = Store.get().find("wtp_incdecconf", 63L);
        assertEquals("B", timed.getString("triggertype"));
        // 64800 seconds divided by 3600 is 18 hours, so the condition text shows 18:00:00.
        assertEquals(64800, timed.getDynamicObjectCollection("entryentity").get(0).getInt("regulartime"));
        assertTrue(timed.getDynamicObjectCollection("entryentity").get(0).getString("conditionstr").contains("18:00:00"));
        // The hours unit of item 904 appears as 小时.
        assertEquals("调休时长 增加 1 小时", timed.getDynamicObjectCollection("entryentity").get(0).getString("resultstr"));
        // Config 64, with trigger time 0, becomes type C instead of B.
        assertEquals("C", Store.get().find("wtp_incdecconf", 64L).getString("triggertype"));
        // Target item 999 cannot be found, so config 67 gets no entry.
        assertEquals(0, Store.get().find("wtp_incdecconf", 67L).getDynamicObjectCollection("entryentity").size());
        // Four rows of t_wtp_incdecconf_a carry suittype 1.
        assertEquals(4, Sql.query("select fid from t_wtp_incdecconf_a where fsuittype = '1'", null).size());

        // the preset config is copied once per date range of the rule versions that use it; the current version follows its datastatus-1 version
        long copy2024 = config(91L, 0);
        long copy2023 = config(92L, 0);
        assertNotEquals(65L, copy2024);
        assertNotEquals(copy2024, copy2023);
        // Current version 90 uses the copy made for its datastatus-1 version 91.
        assertEquals(copy2024, config(90L, 0));
        DynamicObject copy = Store.get().find("wtp_incdecconf", copy2024);
        // Copy numbers start from the preset number followed by _COPY.
        assertTrue(copy.getString("number").startsWith("IDC_PRE_COPY"));
        assertEquals("RANGE-2024", copy.getString("conditionjson"));
        // Config 61, used by version 91, is not copied but takes the same range.
        assertEquals("RANGE-2024", byItems.getString("conditionjson"));
        // a copy used only by a datastatus -2 version is disabled
        assertEquals("1", copy.getString("enable"));
        // The 2023 copy, used only by datastatus -2 version 92, is disabled, while the 2024 copy
        // stays enabled.
        assertEquals(0, Store.get().find("wtp_incdecconf", copy2023).getInt("enable"));

        // the plan version gets one rule holding its rules' configs once each, and its current version follows
        long ruleVid = Store.get().find("wtp_incdecplan", 81L).getLong("incdecrulef7.id");
        assertEquals(ruleVid, Store.get().find("wtp_incdecplan", 80L).getLong("incdecrulef7.id"));
        DynamicObjectCollection ruleEntries = Store.get().find("wtp_incdecrules", ruleVid).getDynamicObjectCollection("wtp_rulessettingentity");
        List<Long> configs = ruleEntries.stream().map(dy -> dy.getLong("incdecconfig.id")).sorted().collect(Collectors.toList());
        // The ids are sorted, and the copy's new id sorts after 63.
        assertEquals(List.of(61L, 63L, copy2024), configs);
    }

    @Test
    void aSecondRunConvertsNoConfigAgain() {
        // Only the configs and their old rows are seeded, with no rules or plans.
        Seed.load("{\"entities\": {" + CONFIGS + "}, \"sql\": [" + OLD_ROWS + "]}");
        run();
        run();

        // A single entry means the second run did not convert 61 again.
        assertEquals(1, Store.get().find("wtp_incdecconf", 61L).getDynamicObjectCollection("entryentity").size());
        // Four rows, the same count as after a single run.
        assertEquals(4, Sql.query("select fid from t_wtp_incdecconf_a", null).size());
    }
}
