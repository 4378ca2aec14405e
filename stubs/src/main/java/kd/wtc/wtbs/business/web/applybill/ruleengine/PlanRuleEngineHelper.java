// Stand-in for the sibling module's PlanRuleEngineHelper, written from this project's calls: the plans
// that have a rule-engine policy, from the plan-policy associations (wtp_ruleassociation) in the store.
package kd.wtc.wtbs.business.web.applybill.ruleengine;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public final class PlanRuleEngineHelper {

    private PlanRuleEngineHelper() {
    }

    /** One row per association of the given plans: id is the plan id, policyid its policy. */
    public static List<DynamicObject> getPolicyByPlanIds(Set<Long> planIds) {
        return Store.get().select("wtp_ruleassociation", "planid id, policyid, ruleset",
                new QFilter[]{new QFilter("planid", "in", planIds)}, null, true);
    }
}
