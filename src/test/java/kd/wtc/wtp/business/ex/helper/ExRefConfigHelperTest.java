/*
 * Checks that ExRefConfigHelper maps exception attributes to their original, result and difference
 * items, which it looks up in the seeded wtbd_attitem rows. Three items are seeded under preset
 * ids so that the returned objects can be matched by name.
 */
package kd.wtc.wtp.business.ex.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import kd.wtc.wtbs.common.predata.wtbd.PreDataAttItem;
import kd.wtc.wtbs.common.predata.wtbd.PreDataExAttribute;
import standin.Seed;

class ExRefConfigHelperTest {

    @Test
    void exceptionAttributesPointAtTheirItems() {
        Seed.load(String.format("""
                {"entities": {"wtbd_attitem": [{"id": %d, "name": "迟到原始"}, {"id": %d, "name": "晚走结果"}, {"id": %d, "name": "差异"}]}}""",
                PreDataAttItem.PD_EX_1070_S, PreDataAttItem.PD_EX_1060_S, PreDataAttItem.PD_EX_1130_S));
        // PD_1010_S gives item PD_EX_1070_S, PD_1060_S gives PD_EX_1060_S, and PD_1040_S gives the
        // id PD_EX_1030_S. PD_1050_S gives null because its item is not seeded, and unknown id 99
        // gives null for both lookups.
        assertEquals("迟到原始", ExRefConfigHelper.getOriItemId(PreDataExAttribute.PD_1010_S).getString("name"));
        assertEquals("晚走结果", ExRefConfigHelper.getResultItem(PreDataExAttribute.PD_1060_S).getString("name"));
        assertEquals(PreDataAttItem.PD_EX_1030_S, ExRefConfigHelper.getResultItemId(PreDataExAttribute.PD_1040_S));
        assertEquals("差异", ExRefConfigHelper.getDiffItem().getString("name"));
        assertNull(ExRefConfigHelper.getResultItem(PreDataExAttribute.PD_1050_S), "its item is not stored");
        assertNull(ExRefConfigHelper.getOriItemId(99L));
        assertNull(ExRefConfigHelper.getResultItemId(99L));
    }
}
