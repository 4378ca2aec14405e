/*
 * Tests the overlap checks of SectionUtils on integer-bounded sections: legalIf for a pair and
 * complateCf for a list, with true meaning an overlap.
 */
package kd.wtc.wtp.business.timesplit;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SectionUtilsTest {

    private static Section section(int start, int end) {
        Section section = new Section();
        section.setStart(BigDecimal.valueOf(start));
        section.setEnd(BigDecimal.valueOf(end));
        return section;
    }

    @Test
    void rangesThatOnlyTouchDoNotOverlapAndALaterPairIsFound() {
        // (1,2) and (2,3) share only the point 2. In the last list the overlap is (5,6) inside
        // (4,7), a pair that leaves out the first section.
        assertFalse(SectionUtils.legalIf(section(1, 2), section(2, 3)));
        assertFalse(SectionUtils.complateCf(new ArrayList<>(List.of(section(1, 2), section(2, 3), section(5, 6)))));
        assertTrue(SectionUtils.complateCf(new ArrayList<>(List.of(section(1, 2), section(5, 6), section(4, 7)))));
    }
}
