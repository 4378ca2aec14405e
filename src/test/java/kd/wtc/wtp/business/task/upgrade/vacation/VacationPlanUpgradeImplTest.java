/*
 * Tests VacationPlanUpgradeImpl, which builds one wtp_varule for each plan version and stores that
 * rule's id in the plan's varule field. SEED holds plan 10 with history versions 11 and 12, plan
 * 13 already pointing at rule 999, and plan 14 without entries. It also holds a raw t_wtp_varule
 * row 301 that supplies an entry's type and base setting, and its %s slot takes wtbd_daterange
 * rows. The tests cover a normal run with a rerun, an entry without a rule, and a failing
 * date-range step.
 */
package kd.wtc.wtp.business.task.upgrade.vacation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import standin.Seed;
import standin.Store;

class VacationPlanUpgradeImplTest {

    private static final String SEED = """
            {"entities": {
              "wtp_vacationplan": [
                {"id": 10, "boid": 10, "iscurrentversion": true, "status": "C", "number": "VP01", "entryentity": [{"vacationrule": 301}]},
                {"id": 11, "boid": 10, "iscurrentversion": false, "datastatus": "1", "hisversion": "V0002", "number": "VP01",
                 "name": "年假方案", "bsed": "2024-01-01", "bsled": "2999-12-31", "org": 100,
                 "entryentity": [{"vacationrule": 399}, {"vacationrule": 301}]},
                {"id": 12, "boid": 10, "iscurrentversion": false, "datastatus": "2", "hisversion": "V0001", "number": "VP01",
                 "name": "年假方案", "bsed": "2023-01-01", "bsled": "2023-12-31", "entryentity": [{"vacationrule": 301}]},
                {"id": 13, "boid": 13, "iscurrentversion": true, "status": "C", "varule": 999, "entryentity": [{"vacationrule": 301}]},
                {"id": 14, "boid": 14, "iscurrentversion": true, "entryentity": []}],
              "wtp_vabaseset": [{"id": 201}],
              "wtbd_daterange": [%s]},
             "sql": ["insert into t_wtp_varule(fid, fvatypeid, fvabasesetid, fresultitemid) values (301, 11, 201, 17)"]}""";

    /**
     * Reads the plan afresh from the store, so each call sees what the upgrade wrote.
     */
    private static DynamicObject plan(long id) {
        return Store.get().find("wtp_vacationplan", id);
    }

    @Test
    void makesARulePerPlanVersionAndPointsThePlansAtIt() {
        Seed.load(SEED.formatted(""));
        new VacationPlanUpgradeImpl().execute(RequestContext.get(), new HashMap<>());

        // Current plan 10 gets the same rule as its version 11. The rule's number is
        // number_bsed_hisversion, here VP01_2024-01-01_V0002; its name is built the same way, and
        // org 100 is copied over.
        long ruleBoid = plan(11).getLong("varule");
        assertEquals(ruleBoid, plan(10).getLong("varule"));
        DynamicObject rule = Store.get().find("wtp_varule", ruleBoid);
        assertEquals("VP01_2024-01-01_V0002", rule.getString("number"));
        assertEquals("年假方案_2024-01-01_V0002", rule.getString("name"));
        assertEquals(100L, rule.getLong("org"));
        // the entry of rule 399, which has no t_wtp_varule row, is dropped; the seq keeps its place
        DynamicObjectCollection entries = rule.getDynamicObjectCollection("entryentity");
        assertEquals(1, entries.size());
        // seq 2 is the position of the 301 entry in version 11. vatype 11 and vabasesetid 201 come
        // from the t_wtp_varule row, and basedataid holds the source rule 301.
        assertEquals(2, entries.get(0).getInt("seq"));
        assertEquals(11L, entries.get(0).getLong("vatype"));
        assertEquals(201L, entries.get(0).getLong("vabasesetid"));
        assertEquals(301L, entries.get(0).getLong("basedataid"));
        // Version 12 gets a rule of its own, numbered from its own start date and version.
        DynamicObject older = Store.get().find("wtp_varule", plan(12).getLong("varule"));
        assertEquals("VP01_2023-01-01_V0001", older.getString("number"));
        // Plan 13 already had rule 999 and keeps it.
        assertEquals(999L, plan(13).getLong("varule"));

        // a second run finds only the plan without entries, which it leaves
        new VacationPlanUpgradeImpl().execute(RequestContext.get(), new HashMap<>());
        assertEquals(ruleBoid, plan(11).getLong("varule"));
    }

    @Test
    void anEntryWithoutARuleIsLeftOutOfThePlansRule() {
        // These entries carry no vacationrule at all, yet the version still gets a numbered rule,
        // only with no entries.
        Seed.load("""
                {"entities": {"wtp_vacationplan": [
                  {"id": 10, "boid": 10, "iscurrentversion": true, "status": "C", "entryentity": [{}]},
                  {"id": 11, "boid": 10, "iscurrentversion": false, "datastatus": "1", "hisversion": "V0001", "number": "VP01",
                   "bsed": "2024-01-01", "bsled": "2999-12-31", "entryentity": [{}]}]}}""");
        new VacationPlanUpgradeImpl().execute(RequestContext.get(), new HashMap<>());

        DynamicObject rule = Store.get().find("wtp_varule", plan(11).getLong("varule"));
        assertEquals("VP01_2024-01-01_V0001", rule.getString("number"));
        assertTrue(rule.getDynamicObjectCollection("entryentity").isEmpty());
    }

    @Test
    void aFailingDateRangeRollsBackTheNewRules() {
        // a date-range row without conditions fails the date-range step after the rules were made
        Seed.load(SEED.formatted("{\"id\": 701, \"metanumber\": \"wtp_vabaseset\", \"basedataid\": 201}"));

        assertThrows(KDBizException.class, () -> new VacationPlanUpgradeImpl().execute(RequestContext.get(), new HashMap<>()));
        // getLong gives 0 for the absent field. Neither the plan's pointer nor any new rule
        // survives the exception, so creating the rules is undone together with the failure.
        assertEquals(0L, plan(11).getLong("varule"));
        assertTrue(Store.get().select("wtp_varule", null, null, null, false).isEmpty());
    }
}
