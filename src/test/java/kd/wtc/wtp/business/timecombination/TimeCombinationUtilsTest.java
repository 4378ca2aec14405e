/*
 * Tests two conflict checks of TimeCombinationUtils. Each returns false while every point or week
 * is claimed once, and true once a row claims one again. Rows are built in memory with ref; the
 * weeks of a target type are read from seeded wtam_shift_type entries by the type's masterid.
 */
package kd.wtc.wtp.business.timecombination;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import standin.Seed;

class TimeCombinationUtilsTest {

    /**
     * A bare object with two properties, set as the reference field of a row.
     */
    private static DynamicObject ref(String property, Object value, String property2, Object value2) {
        DynamicObject ref = new DynamicObject();
        ref.set(property, value);
        ref.set(property2, value2);
        return ref;
    }

    @Test
    void eachPointMayBeMarkedOnOneRowOnly() {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        // Row 0 marks start and off, row 1 marks end, and row 2 has no shiftinner. Besides its
        // result, the check writes ✔ into the shiftstart, shiftend and shiftoff columns of the
        // marking rows.
        rows.addNew().set("shiftinner", ref("shiftstarttime", true, "shiftofftime", true));
        rows.addNew().set("shiftinner", ref("shiftendtime", true, "shiftofftime", false));
        rows.addNew();
        assertFalse(new TimeCombinationUtils().verifyShiftPeriod(rows));
        assertEquals("✔", rows.get(0).getString("shiftstart"));
        assertEquals("✔", rows.get(0).getString("shiftoff"));
        assertEquals("✔", rows.get(1).getString("shiftend"));
        assertNull(rows.get(2).get("shiftstart"));

        // A fourth row marks start again, which row 0 already did.
        rows.addNew().set("shiftinner", ref("shiftstarttime", true, "shiftendtime", false));
        assertTrue(new TimeCombinationUtils().verifyShiftPeriod(rows));
    }

    @Test
    void aWeekMayAppearInOneTargetTypeOnly() {
        Seed.load("""
                {"entities": {"wtam_shift_type": [
                  {"id": 1, "entryentity3": [{"id": 11, "week": "1"}, {"id": 12, "week": "2"}]},
                  {"id": 2, "entryentity3": [{"id": 21, "week": "3"}]},
                  {"id": 3, "entryentity3": [{"id": 31, "week": "2"}]}]}}""");
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.addNew().set("typeid", ref("datatype", "C", "masterid", 1L));
        rows.addNew().set("typeid", ref("datatype", "C", "masterid", 2L));
        // Types 1 and 2 share no week. Type 3 repeats week 2 of type 1, but under datatype A it is
        // not counted until a C row points at it.
        rows.addNew().set("typeid", ref("datatype", "A", "masterid", 3L));
        assertFalse(new TimeCombinationUtils().verifyTargetTypePeriod(rows));

        rows.addNew().set("typeid", ref("datatype", "C", "masterid", 3L));
        assertTrue(new TimeCombinationUtils().verifyTargetTypePeriod(rows));
    }
}
