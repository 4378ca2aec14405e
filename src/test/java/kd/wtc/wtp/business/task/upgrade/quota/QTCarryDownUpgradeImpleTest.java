/*
 * Checks QTCarryDownUpgradeImple.execute. It fills the empty resignation fields of carry-down
 * records, choosing the departure duration by the unit of the record's carry-down item.
 */
package kd.wtc.wtp.business.task.upgrade.quota;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import standin.Seed;
import standin.Store;

class QTCarryDownUpgradeImpleTest {

    @Test
    void fillsResignationDefaultsByTheUnitOfTheCarryDownItem() {
        // Item 501 is in hours and 502 in days. Record 1 (mode A, pastduration 501) has blank
        // resignation fields. Records 2 and 3 use cdduration in modes C and D. Record 4 is already
        // filled, and record 5 holds cdduration as a reference with only an id.
        Seed.load("""
                {"entities": {
                  "wtbd_attitem": [{"id": 501, "unit": "hour"}, {"id": 502, "unit": "day"}],
                  "wtp_qtcarrydown": [
                    {"id": 1, "cdmode": "A", "pastduration": 501, "dpvestday": " ", "dpvdelay": " ", "departduration": 0},
                    {"id": 2, "cdmode": "C", "cdduration": 502},
                    {"id": 3, "cdmode": "D", "cdduration": 501},
                    {"id": 4, "cdmode": "A", "pastduration": 501, "dpvestday": "B", "dpvdelay": "1", "departduration": 502},
                    {"id": 5, "cdmode": "B", "cdduration": {"id": 501}}]}}""");
        new QTCarryDownUpgradeImple().execute(RequestContext.get(), new HashMap<>());

        DynamicObject hour = Store.get().find("wtp_qtcarrydown", 1L);
        // Blank dpvestday and dpvdelay become A and 0.
        assertEquals("A", hour.getString("dpvestday"));
        assertEquals("0", hour.getString("dpvdelay"));
        // An hour item gives this duration id. The day item of record 2 gives the one on the next
        // line.
        assertEquals(1757285565029428224L, hour.getLong("departduration"));
        assertEquals(1757284541065605120L, Store.get().find("wtp_qtcarrydown", 2L).getLong("departduration"));
        assertEquals(1757285565029428224L, Store.get().find("wtp_qtcarrydown", 5L).getLong("departduration"), "a reference holding only its id");
        // Mode D gets no duration.
        assertEquals(0L, Store.get().find("wtp_qtcarrydown", 3L).getLong("departduration"));
        DynamicObject set = Store.get().find("wtp_qtcarrydown", 4L);
        assertEquals("B", set.getString("dpvestday"));
        // Record 4 already had values and keeps them.
        assertEquals(502L, set.getLong("departduration"));
    }
}
