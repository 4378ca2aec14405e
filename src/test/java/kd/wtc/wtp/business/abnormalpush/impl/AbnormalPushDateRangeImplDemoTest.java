/*
 * Checks that the demo date-range implementation returns four consecutive ISO dates from
 * 2022-08-01, even when it is given two empty rows.
 */
package kd.wtc.wtp.business.abnormalpush.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtp.business.abnormalpush.IAbnormalPushDateRange;

class AbnormalPushDateRangeImplDemoTest {

    @Test
    void givesTheFourDaysFromTheFirstOfAugust() {
        IAbnormalPushDateRange range = new AbnormalPushDateRangeImplDemo();
        // List equality compares element by element, so both the order and the count of the dates
        // are checked.
        assertEquals(List.of("2022-08-01", "2022-08-02", "2022-08-03", "2022-08-04"),
                range.getDateRange(new DynamicObject(), new DynamicObject()));
    }
}
