/*
 * Tests RuleEngingHelper and RuleEngingService, which link overtime plans to rule-engine policies.
 * It covers saving and querying plan–policy associations, generating sequential policy and rule
 * names, and opening the embedded rule page with its show parameters. It also covers filling that
 * page from the policy, choosing the form status, and validating conditions, results and plan
 * effective dates. COND and RESULT are shared JSON fixtures that the rule order and preview tests
 * also use.
 */
package kd.wtc.wtp.business.ruleenging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.ext.hr.ruleengine.controls.DefaultResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.portal.util.DateUtils;
import standin.FormView;
import standin.Seed;
import standin.Values;

class RuleEngingServiceTest {

    /**
     * T1 is an in-list test on department with two values, and T2 is an equality test on level.
     * The expression list brackets them as T1 and T2.
     */
    static final String COND = """
            {"conditionList": [{"name": "T1", "param": "p.org", "displayParam": "部门", "operators": "in", "value": "1,2", "displayValue": "研发部,市场部"},
              {"name": "T2", "param": "p.level", "displayParam": "职级", "operators": "==", "value": "5", "displayValue": "P5"}],
             "conditionExpressList": [{"leftBracket": "(", "name": "T1", "logical": "and"}, {"name": "T2", "rightBracket": ")", "logical": "or"}]}""";

    /**
     * A single result that sets the plan reference to ids 1 and 2, with one display name.
     */
    static final String RESULT = """
            {"resultList": [{"param": "wtp_otplan", "displayParam": "加班方案", "operators": "==", "value": "1,2", "displayValue": "标准加班"}]}""";

    /**
     * Builds a dynamic object of the given entity from JSON; the rule order test reuses it.
     */
    static DynamicObject data(String entity, String json) {
        return Seed.toObject(JSON.parseObject(json), new DynamicObjectType(entity));
    }

    @Test
    void plansAreAssociatedWithTheirPolicies() {
        Seed.load("""
                {"entities": {"wtp_ruleassociation": [{"id": 1, "planid": 10, "policyid": 100, "ruleset": "1"}],
                  "brm_scene": [{"id": 5, "number": "wtc_scene_otp"}], "bos_devportal_bizapp": [{"id": 9, "number": "wtp"}],
                  "brm_policy_edit": [{"id": 100, "name": "加班策略"}]}}""");
        // Saving plan 20 with ruleset 2 adds an association the queries can find. Plan 10, seeded
        // with ruleset 1, is reported neither as using the engine nor by the association check,
        // and plan 30 has no row at all.
        RuleEngingHelper.saveRuleAssociation(data("wtp_otplan", "{\"id\": 20, \"policyid\": 200, \"ruleset\": \"2\"}"));
        assertEquals(200L, RuleEngingHelper.queryPolicyDataByPlanId(20).getLong("policyid"));
        assertEquals(Set.of(20L), RuleEngingHelper.whetherToUseRuleEngine(List.of(10L, 20L, 30L)));
        assertEquals(List.of(true, false, false), List.of(RuleEngingService.checkRuleEngingAssociation(20),
                RuleEngingService.checkRuleEngingAssociation(10), RuleEngingService.checkRuleEngingAssociation(30)));
        // The scene number is built from the plan flag of the form id, which here matches the
        // seeded wtc_scene_otp.
        assertEquals(5L, RuleEngingHelper.queryScene("wtc_scene_" + Plan.getPlanFlagByFormId("wtp_otplan")).getLong("id"));
        // An unknown app number yields the string 0 rather than null.
        assertEquals(List.of("9", "0"), List.of(RuleEngingHelper.queryAppIdByNumber("wtp"), RuleEngingHelper.queryAppIdByNumber("none")));
        assertEquals("加班策略", RuleEngingHelper.queryRuleEngingByPlanId(100L).getString("name"));
    }

    @Test
    void namesAndNumbersCountUp() {
        // Starts from a cleared store. The first name's four-digit suffix is read back so the
        // second name can be checked as the next number, zero-padded.
        Seed.reset();
        String first = RuleEngingService.getPolicyName("加班方案");
        int count = Integer.parseInt(first.substring("加班方案_".length()));
        assertEquals(String.format("加班方案_%04d", count + 1), RuleEngingService.getPolicyName("加班方案"));
        // A rule name is a prefix, today's date and four digits. The coding-rule number starts at
        // 000001.
        assertTrue(RuleEngingService.getRuleName().matches("WTC_RULE_" + DateUtils.formatDate(new java.util.Date(), "yyyy-MM-dd") + "\\d{4}"));
        assertEquals("WTP_RULEENGING-000001", RuleEngingService.getCodeRuleNumber());
        FormView view = new FormView("wtp_otplan", data("wtp_otplan", "{\"entryentity\": [{\"a\": \"\"}, {\"a\": \"x\"}]}"));
        // Of the two entry rows, the one with a blank field is dropped, leaving one row, and the
        // plan gets a positive policy id.
        RuleEngingService.setPolicyNumberAndName(view.getModel());
        assertEquals(1, view.getModel().getEntryEntity("entryentity").size());
        assertTrue(view.getModel().getDataEntity().getLong("policyid") > 0);
    }

    @Test
    void theEmbeddedRulePageShowsThePolicy() {
        // The policy's rule stores COND and RESULT as JSON string values, so both are encoded a
        // second time before splicing.
        Seed.load(String.format("""
                {"entities": {"brm_policy_edit": [{"id": 100, "name": "加班策略", "retrundefault": true, "results": %s,
                  "entryrulelist": [{"rulenumber": "R1", "rulename": "规则1", "ruleenable": true, "ruleorder": 100,
                                     "filtercondition": %s, "filterresult": %s}]}]}}""",
                JSON.toJSONString(RESULT), JSON.toJSONString(COND), JSON.toJSONString(RESULT)));
        FormView plan = new FormView("wtp_otplan", data("wtp_otplan", "{\"status\": \"A\", \"setruleway\": \"2\", \"policyid\": 100}"));
        plan.getFormShowParameter().setCustomParam("iscopy", true);
        // The child page id is left in the plan's page cache under childpageid. The expected
        // parameters show the page opened in flexpanelap1 in edit mode, with plan flag otp,
        // ruleset 2, policy 100, the copy flag passed through, and the plan as parent.
        RuleEngingService.genShowRuleEngingPage(plan);
        FormView page = (FormView) plan.getView(plan.getPageCache().get("childpageid"));
        FormShowParameter shown = page.getFormShowParameter();
        assertEquals(List.of("wtp_ruleenging", "flexpanelap1", "otp", "2", 100, true, OperationStatus.EDIT, plan.getPageId()),
                List.of(shown.getFormId(), shown.getOpenStyle().getTargetKey(), shown.getCustomParam("planFlag"), shown.getCustomParam("ruleset"),
                        shown.getCustomParam("policy"), shown.getCustomParam("iscopy"), shown.getStatus(), shown.getParentPageId()));

        // One blank row exists before initialising; afterwards the list holds exactly the policy's
        // one rule, so rows are replaced, not appended.
        page.getModel().getEntryEntity("entryrulelist").addNew();
        DefaultResult defaultResult = new DefaultResult("defaultresult");
        RuleEngingService.initViewAndEidtData(page, defaultResult);
        DynamicObject row = page.getModel().getEntryEntity("entryrulelist").get(0);
        // The default result receives RESULT. The row's preview text is the same sentence that the
        // preview utility builds from COND.
        assertEquals(List.of("加班策略", RESULT, 1, "R1", 100, RulePreviewUtil.getConditionPreviewStr(COND)),
                List.of(page.getModel().getValue("policy"), defaultResult.getValue(), page.getModel().getEntryEntity("entryrulelist").size(),
                        row.getString("rulenumber"), row.getInt("ruleorder"), row.getString("filterconditionpreview")));

        // With fromPage set to revise and status C, the boolean argument chooses between edit and
        // view. With neither set and an empty status, the result is add-new.
        plan.getFormShowParameter().setCustomParam("fromPage", "revise");
        plan.getModel().setValue("status", "C");
        assertEquals(List.of(OperationStatus.EDIT, OperationStatus.VIEW),
                List.of(RuleEngingService.getFormStatus(plan, false), RuleEngingService.getFormStatus(plan, true)));
        plan.getFormShowParameter().setCustomParam("fromPage", null);
        plan.getModel().setValue("status", "");
        assertEquals(OperationStatus.ADDNEW, RuleEngingService.getFormStatus(plan, false));
    }

    @Test
    void rulesResultsAndPlanDatesAreValidated() {
        FormView view = new FormView("wtp_ruleenging", new DynamicObject());
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs();
        // Valid condition and result JSON pass. An empty result list fails as a default result and
        // cancels the operation with the bracketed message.
        assertTrue(RuleEngingService.validCondition(view, args, COND));
        assertTrue(RuleEngingService.validRuleResult(view, args, RESULT));
        assertFalse(RuleEngingService.validDefaultResult(view, args, "{\"resultList\": []}"));
        // An unknown logical operator fails at the first condition named in the expression. With
        // null args, the only effect is a notification on the view.
        assertFalse(RuleEngingService.validCondition(view, null, COND.replace("\"and\"", "\"xor\"")));
        assertEquals(List.of(true, "[默认结果不能为空。]"), List.of(args.isCancel(), args.getCancelMessage()));
        assertEquals(List.of("error: [默认结果不能为空。]", "error: [条件表达式在“T1”处不正确。]"), view.notifications());
        // The one-argument overload returns a map whose isSuccess is false when the result value
        // is blank.
        assertEquals(false, RuleEngingService.validDefaultResult(RESULT.replace("\"1,2\"", "\"\"")).get("isSuccess"));

        Seed.load("""
                {"entities": {"wtp_otplan": [{"id": 1, "name": "A", "firstbsed": "2024-01-01"}, {"id": 2, "name": "B", "firstbsed": "2024-06-01"}]}}""");
        // RESULT points at plans 1 and 2, and plan B starts later than the policy date given, so B
        // is named. With the later policy date both plans start earlier, and the result is empty.
        assertEquals("加班方案“B”的最早生效日期晚于当前策略的生效日期，请修改。",
                RuleEngingService.compareBsedWithPlanFirstBsed(RESULT, Values.toDate("2024-03-01"), "wtp_otplan", "策略", "加班方案"));
        assertEquals("", RuleEngingService.compareBsedWithPlanFirstBsed(RESULT, Values.toDate("2024-07-01"), "wtp_otplan", "策略", "加班方案"));

        DynamicObject policy = data("wtp_ruleenging", "{\"id\": 3, \"name\": \"n\", \"bsed\": \"2024-01-01\", \"entryrulelist\": [{\"ruleorder\": 100}]}");
        // Converting to JSON and parsing back under the same entity keeps every property,
        // including the nested entry rows.
        DynamicObject back = RuleEngingService.parseDynamicObjectJson(RuleEngingService.convertDynamicObjectToJson(policy), "wtp_ruleenging");
        assertEquals(Seed.plain(policy), Seed.plain(back));
    }
}
