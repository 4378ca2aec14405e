/*
 * Runs the periodic attendance-period clean-up task once against the seeded periods. It then
 * compares the surviving rows, each rendered as a string by PeriodSeed.
 */
package kd.wtc.wtp.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.wtc.wtp.business.attperiod.PeriodSeed;

class PerAttPeriodRegularCleanTaskTest {

    @Test
    void purgesVoidedPeriodsNothingRefersTo() {
        PeriodSeed.load();
        // The task runs with the current request context and an empty parameter map.
        new PerAttPeriodRegularCleanTask().execute(RequestContext.get(), new HashMap<>());

        // 1203 was voided and unreferenced; 1204 is voided but an attendance summary still refers to it
        assertEquals(List.of("1/11/811 2024-01-01..2024-01-31 1", "1/11/812 2024-02-01..2024-02-15 1",
                "2/21/812 2023-11-01..2023-11-30 0"), PeriodSeed.periods());
    }
}
