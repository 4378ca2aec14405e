/*
 * Checks which wtp_attperiod rows AttPeriodF7Service.getAttPeriod returns for an organisation and
 * a show-disabled flag, comparing the returned names in order.
 */
package kd.wtc.wtp.business.attperiod;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Seed;

class AttPeriodF7ServiceTest {

    private static List<String> names(String useOrg, boolean showDisable) {
        return Arrays.stream(AttPeriodF7Service.getAttPeriod(useOrg, showDisable)).map(p -> p.getString("name")).toList();
    }

    @Test
    void listsAuditedPeriodsTheOrganisationMayUse() {
        Seed.load("""
                {"entities": {"wtp_attperiod": [
                  {"id": 1, "name": "Monthly", "createorg": 100, "status": "C", "enable": true},
                  {"id": 2, "name": "Half-monthly", "createorg": 100, "status": "C", "enable": false},
                  {"id": 3, "name": "Draft", "createorg": 100, "status": "A", "enable": true},
                  {"id": 4, "name": "Other org", "createorg": 200, "status": "C", "enable": true}]}}""");

        // For org 100, row 2 is dropped as disabled, row 3 for its status A rather than C, and row
        // 4 for belonging to org 200.
        assertEquals(List.of("Monthly"), names("100", false));
        assertEquals(List.of("Monthly", "Half-monthly"), names("100", true));
        // An org of "0" or null applies no organisation filter, so both enabled status-C rows
        // return.
        assertEquals(List.of("Monthly", "Other org"), names("0", false));
        assertEquals(List.of("Monthly", "Other org"), names(null, false));
    }
}
