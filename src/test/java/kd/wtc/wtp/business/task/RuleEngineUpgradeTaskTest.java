/*
 * Runs RuleEngineUpgradeTask against a seeded store holding two policies of the old scene and
 * their plan associations. The task copies a policy into the v2 scene, rewrites condition
 * parameters to attendance-file entities, and repoints the association at the copy. Three cases
 * are covered: a full upgrade, a copy the policy service refuses, and a malformed condition that
 * aborts the whole run.
 */
package kd.wtc.wtp.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import standin.Seed;
import standin.Store;

class RuleEngineUpgradeTaskTest {

    /**
     * Policy 601 has an organisation rule with an age condition that has no mapping, plus a level
     * rule whose condition each test substitutes through the CONDITION2 marker. Policy 602 has no
     * rules. Association 701 uses ruleset 2 and 702 uses ruleset 1.
     */
    private static final String SEED = """
            {"entities": {
              "brm_scene": [{"id": 501, "number": "wtc_scene_ad"}, {"id": 502, "number": "wtc_scene_ad_v2"}],
              "brm_policy_edit": [
                {"id": 601, "scene": 501, "name": "加班策略_1", "number": "POL01", "createbu": 100, "enable": "0", "entryrulelist": [
                  {"id": 6011, "rulename": "组织规则", "rulenumber": "R01", "ruleorder": 1, "ruleenable": true, "ruledescription": "按组织",
                   "filtercondition": "{\\"conditionList\\":[{\\"name\\":\\"T01\\",\\"param\\":\\"hrpi_empjobrel.hrpi_empjobrel.adminorg.id\\",\\"operators\\":\\"in\\",\\"value\\":\\"100\\"},{\\"name\\":\\"T02\\",\\"displayParam\\":\\"年龄\\",\\"param\\":\\"hrpi_person.hrpi_person.age\\",\\"operators\\":\\">\\",\\"displayValue\\":\\"50\\",\\"value\\":\\"50\\"}],\\"conditionExpressStr\\":\\"T01 and T02\\"}"},
                  {"id": 6012, "rulename": "职级规则", "rulenumber": "R02", "ruleorder": 2, "ruledescription": "按职级",
                   "filtercondition": "CONDITION2"}],
                 "entrybulist": [{"id": 6013, "entitybu": 100, "containssub": true}]},
                {"id": 602, "scene": 501, "name": "旧策略", "number": "POL02", "entryrulelist": []}],
              "wtp_ruleassociation": [
                {"id": 701, "planid": 9001, "policyid": 601, "ruleset": "2"},
                {"id": 702, "planid": 9002, "policyid": 602, "ruleset": "1"}]}}""";

    /**
     * A condition on the job-level parameter, escaped so that it stays a JSON string value once
     * spliced into the seed.
     */
    private static final String JOBLEVEL = "{\\\"conditionList\\\":[{\\\"name\\\":\\\"T01\\\",\\\"param\\\":\\\"hrpi_empjobrel_rule.hrpi_empjobrel_rule.joblevel.id\\\"}]}";

    private static void run() {
        new RuleEngineUpgradeTask().execute(RequestContext.get(), new HashMap<>());
    }

    @Test
    void recreatesThePoliciesOfOldScenesUnderTheV2SceneAndPointsTheAssociationsAtThem() {
        Seed.load(SEED.replace("CONDITION2", JOBLEVEL));
        run();

        // The copy is found through association 701 rather than by a fixed id.
        long newId = Store.get().find("wtp_ruleassociation", 701L).getLong("policyid");
        DynamicObject policy = Store.get().find("brm_policy_edit", newId);
        assertEquals(502L, policy.getLong("scene.id"));
        // The copy's name and number are the original's with a generated coding number appended.
        // The copy is enabled, though the original was not.
        assertEquals("加班策略WTP_RULEENGING-000001", policy.getString("name"));
        assertEquals("POL01WTP_RULEENGING-000001", policy.getString("number"));
        assertEquals("1", policy.getString("enable"));
        assertEquals(100L, policy.getDynamicObjectCollection("entrybulist").get(0).getLong("entitybu"));
        List<DynamicObject> rules = policy.getDynamicObjectCollection("entryrulelist");
        // the unmapped age condition is made invalid and the rule named and described so
        DynamicObject first = rules.get(0);
        // The invalid rule's name carries the second generated number, 000002, after the name and
        // number used 000001.
        assertEquals("失效规则WTP_RULEENGING-000002", first.getString("rulename"));
        assertEquals("升级后失效的条件：年龄 > 50；", first.getString("ruledescription"));
        String condition = first.getString("filtercondition");
        // Mapped parameters switch to the attendance-file entity, the unmapped one becomes a
        // number test with an invalid value, and the expression string is kept.
        assertTrue(condition.contains("\"param\":\"wtp_attfilebase.wtp_attfilebase.adminorg.id\""), condition);
        assertTrue(condition.contains("\"param\":\"wtp_attfilebase.wtp_attfilebase.number\""), condition);
        assertTrue(condition.contains("\"value\":\"无效条件\""), condition);
        assertTrue(condition.contains("\"conditionExpressStr\":\"T01 and T02\""), condition);
        // a rule whose conditions all map keeps its name and description
        assertEquals("职级规则", rules.get(1).getString("rulename"));
        assertEquals("按职级", rules.get(1).getString("ruledescription"));
        assertTrue(rules.get(1).getString("filtercondition").contains("wtp_attendperson.wtp_attendperson.joblevel.id"));
        // only ruleset-2 associations move; the old policies stay
        assertEquals(602L, Store.get().find("wtp_ruleassociation", 702L).getLong("policyid"));
        // Three policies in all: the two seeded ones plus one copy.
        assertEquals(3, Store.get().select("brm_policy_edit", "id", null, null, true).size());
    }

    @Test
    void aPolicyTheServiceRefusesLeavesItsAssociationOnTheOldPolicy() {
        // the policy number the upgrade would give is already taken, so addPolicy answers 500
        Seed.load(SEED.replace("CONDITION2", JOBLEVEL).replace("\"id\": 602, \"scene\": 501, \"name\": \"旧策略\", \"number\": \"POL02\"",
                "\"id\": 602, \"scene\": 502, \"name\": \"旧策略\", \"number\": \"POL01WTP_RULEENGING-000001\""));
        run();

        // The association still points at 601, and no copy is stored, so only the two seeded
        // policies remain.
        assertEquals(601L, Store.get().find("wtp_ruleassociation", 701L).getLong("policyid"));
        assertEquals(2, Store.get().select("brm_policy_edit", "id", null, null, true).size());
    }

    @Test
    void aConditionThatIsNotJsonFailsTheTaskAndRollsBackEveryPolicy() {
        // The level rule's condition is replaced with text that is not valid JSON.
        Seed.load(SEED.replace("CONDITION2", "{conditionList: ["));
        assertThrows(KDBizException.class, RuleEngineUpgradeTaskTest::run);

        // The association is unchanged, and no policy with an id above 602 remains.
        assertEquals(601L, Store.get().find("wtp_ruleassociation", 701L).getLong("policyid"));
        assertEquals(0, Store.get().select("brm_policy_edit", "id", new QFilter[]{new QFilter("id", ">", 602L)}, null, true).size());
    }
}
