/*
 * Checks the account upgrade driven by UpgradeTaskManager.runTask. One test seeds account plans
 * whose phases hold step 1020 and reads the phases back. The other seeds account steps and checks
 * which ones are renamed and disabled.
 */
package kd.wtc.wtp.business.task.upgrade.account;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtp.business.task.upgrade.UpgradeTaskManager;
import standin.Seed;
import standin.Store;

class AccountUpgradeV1Test {

    @Test
    void removesTheRetiredStepFromEveryPhaseOfThePlans() {
        // Plan 1 has step 1020 in both of its phases, while plan 2 has a single phase without it.
        Seed.load("""
                {"entities": {"wtp_accountplan": [
                  {"id": 1, "entryentity": [
                    {"id": 11, "subentryentity": [{"id": 111, "stepid": 1010}, {"id": 112, "stepid": 1020}]},
                    {"id": 12, "subentryentity": [{"id": 121, "stepid": 1020}, {"id": 122, "stepid": 1030}]}]},
                  {"id": 2, "entryentity": [{"id": 21, "subentryentity": [{"id": 211, "stepid": 1010}]}]}]}}""");
        new UpgradeTaskManager().runTask();

        List<List<Long>> steps = Store.get().find("wtp_accountplan", 1L).getDynamicObjectCollection("entryentity").stream()
                .map(phase -> phase.getDynamicObjectCollection("subentryentity").stream()
                        .map(step -> step.getLong("stepid")).collect(Collectors.toList()))
                .collect(Collectors.toList());
        // Step 1020 is dropped from each phase, and the remaining steps keep their order.
        assertEquals(List.of(List.of(1010L), List.of(1030L)), steps);
        // A phase without step 1020 keeps its one step.
        assertEquals(1, Store.get().find("wtp_accountplan", 2L).getDynamicObjectCollection("entryentity").get(0)
                .getDynamicObjectCollection("subentryentity").size());
    }

    @Test
    void disablesAndMarksTheRetiredStepUnlessItsNameIsMarked() {
        Seed.load("""
                {"entities": {"wtp_accountsteps": [
                  {"id": 1020, "boid": 1020, "name": "考勤核算", "enable": "1"},
                  {"id": 1021, "boid": 1020, "name": "考勤核算(旧)", "enable": "1"},
                  {"id": 1030, "boid": 1030, "name": "结果汇总", "enable": "1"}]}}""");
        new UpgradeTaskManager().runTask();

        DynamicObject step = Store.get().find("wtp_accountsteps", 1020L);
        // Step 1020 gets the (废弃) suffix and is disabled.
        assertEquals("考勤核算(废弃)", step.getString("name"));
        assertEquals("0", step.getString("enable"));
        // Row 1021 shares boid 1020, but its name already ends in (旧), and it stays enabled.
        assertEquals("1", Store.get().find("wtp_accountsteps", 1021L).getString("enable"));
        // Step 1030 is untouched.
        assertEquals("结果汇总", Store.get().find("wtp_accountsteps", 1030L).getString("name"));
    }
}
