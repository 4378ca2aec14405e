/*
 * Runs VaBaseSetUpgradeImpl once over seeded base settings and vacation-rule entries, then reads
 * the result back with SQL. Seed.load fills both the entity store and raw table rows. The test can
 * then see which base settings gain a t_wtp_vabaseset_a row, and how the quota flag and the shift
 * and day item columns of each rule entry are rewritten.
 */
package kd.wtc.wtp.business.task.upgrade.vacation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import standin.Seed;
import standin.Sql;

class VaBaseSetUpgradeImplTest {

    /**
     * The item id the upgrade is expected to write into one of the two item columns; entry 403
     * keeps its own 901, so a value that is already set is left alone.
     */
    private static final long SHIFT_ITEM = 1743542207845043200L;

    @Test
    void writesTheBaseSettingsAndTheQuotaFlagsAndItemsOfRuleEntries() {
        Seed.load("""
                {"entities": {
                  "wtp_vabaseset": [{"id": 201, "timecalctype": "A"}, {"id": 202}, {"id": 203, "timecalctype": " "},
                    {"id": 204, "issyspreset": true}, {"id": 205, "timecalctype": "B"}],
                  "wtp_varule": [
                    {"id": 301, "entryentity": [{"id": 401, "deductrule": 601, "vabasesetid": 201}, {"id": 402, "vabasesetid": 205},
                      {"id": 403, "timebyshiftitem": 901, "vabasesetid": 201}]},
                    {"id": 309, "issyspreset": true, "entryentity": [{"id": 419, "deductrule": 601, "vabasesetid": 201}]}]},
                 "sql": [
                  "insert into t_wtp_varuleentry(fentryid, fisquota) values (401, '0')",
                  "insert into t_wtp_varuleentry(fentryid, fisquota) values (402, '0')",
                  "insert into t_wtp_varuleentry(fentryid, fisquota) values (403, '0')",
                  "insert into t_wtp_varuleentry(fentryid, fisquota) values (419, '0')",
                  "insert into t_wtp_vabaseset_a(fid, ftimecalctype, fhalfdaytype) values (203, ' ', ' ')"]}""");
        new VaBaseSetUpgradeImpl().execute(RequestContext.get(), new HashMap<>());

        // Sorted by fid, the first row is 202, so 201 gets none; 202, seeded without a time-calc
        // type, gets A for both types and 0 for the special-holiday flag, and just one more row
        // follows, also reading A.
        List<Map<String, Object>> baseSets = Sql.query("select fid, ftimecalctype, fhalfdaytype, fisspecialholiday from t_wtp_vabaseset_a order by fid", null);
        assertEquals(List.of(Map.of("fid", 202L, "ftimecalctype", "A", "fhalfdaytype", "A", "fisspecialholiday", "0")),
                baseSets.subList(0, 1));
        assertEquals("A", baseSets.get(1).get("ftimecalctype"));
        assertEquals(2, baseSets.size());
        // Rows come back by entry id (401, 402, 403, 419), and their values come in select order.
        // 401 has a deduct rule, so it is flagged as quota and gets the shift item; 402 has
        // neither field and gets the item in the day column; 419, under preset rule 309, stays
        // unflagged.
        List<Map<String, Object>> entries = Sql.query("select fisquota, ftimebyshiftitemid, ftimebydayitemid from t_wtp_varuleentry order by fentryid", null);
        assertEquals(List.of("1", SHIFT_ITEM, 0L), List.copyOf(entries.get(0).values()));
        assertEquals(List.of("0", 0L, SHIFT_ITEM), List.copyOf(entries.get(1).values()));
        assertEquals(List.of("0", 901L, 0L), List.copyOf(entries.get(2).values()));
        assertEquals("0", entries.get(3).get("fisquota"));
    }
}
