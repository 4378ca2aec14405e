/*
 * Runs VaPlanDateRangeUpgradeImpl once and checks that the date-range conditions of rule entries
 * and base settings are rewritten from wtbd_daterange rows. An entry is matched by its basedataid
 * to a row for wtp_vacalculrule, and a base setting by its own id to a row for wtp_vabaseset. The
 * new text is that row's conditions, with the wtbd standard entity in it replaced by a wtp one.
 */
package kd.wtc.wtp.business.task.upgrade.vacation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import standin.Seed;
import standin.Store;

class VaPlanDateRangeUpgradeImplTest {

    @Test
    void pointsTheDateRangeConditionsOfRuleEntriesAndBaseSettingsAtTheVacationRange() {
        Seed.load("""
                {"entities": {
                  "wtp_varule": [{"id": 302, "entryentity": [
                    {"id": 410, "basedataid": 0, "daterangecondition": "old"},
                    {"id": 411, "basedataid": 399, "daterangecondition": "old"},
                    {"id": 412, "basedataid": 302, "daterangecondition": "old"},
                    {"id": 413, "basedataid": 302}]}],
                  "wtp_vabaseset": [{"id": 201}, {"id": 202, "daterangecondition": "old"}],
                  "wtbd_daterange": [
                    {"id": 702, "metanumber": "wtp_vacalculrule", "basedataid": 302, "conditions": "daterange.wtbd_daterangestd.enddate <= 3"},
                    {"id": 703, "metanumber": "wtp_vabaseset", "basedataid": 201, "conditions": "simpledaterange.wtbd_simpledaterangestd.startdate >= 4"}]}}""");
        new VaPlanDateRangeUpgradeImpl().execute(RequestContext.get(), new HashMap<>());

        DynamicObjectCollection entries = Store.get().find("wtp_varule", 302L).getDynamicObjectCollection("entryentity");
        // Entries 410 (basedataid 0) and 411 (basedataid 399) have no matching date-range row, so
        // they keep "old".
        assertEquals("old", entries.get(0).getString("daterangecondition"));
        assertEquals("old", entries.get(1).getString("daterangecondition"));
        // the entry after one without a date-range row is still upgraded
        assertEquals("daterange.wtp_vadaterangestd.enddate <= 3", entries.get(2).getString("daterangecondition"));
        // 413 matches row 702 just as 412 does, but it had no condition before and still has none.
        assertNull(entries.get(3).getString("daterangecondition"));
        assertEquals("simpledaterange.wtp_vasimpledaterange.startdate >= 4",
                Store.get().find("wtp_vabaseset", 201L).getString("daterangecondition"));
        // 202 has no date-range row and keeps its value.
        assertEquals("old", Store.get().find("wtp_vabaseset", 202L).getString("daterangecondition"));
    }
}
