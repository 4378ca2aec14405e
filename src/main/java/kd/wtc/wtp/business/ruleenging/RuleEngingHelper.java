/*
 * Reads and writes the link between a plan and its rule-engine policy, and looks up rule-engine
 * scenes, policies and app ids. Each method builds its own HRBaseServiceHelper for one entity and
 * runs a single query or save, so the methods share no state and need no call order. The link
 * entity "wtp_ruleassociation" is written by saveRuleAssociation and read by
 * queryPolicyDataByPlanId and whetherToUseRuleEngine. A ruleset value of "2" on that link is the
 * value every check here tests for.
 */
package kd.wtc.wtp.business.ruleenging;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.common.constants.RuleEngingConstants;

/**
 * description: 规则引擎的的一些helper类
 */
public class RuleEngingHelper implements RuleEngingConstants {

    /**
     * Entity key of the scene form that queryScene loads from, matched on its number field.
     */
    private static final String PAGE_BRMSCENE = "brm_scene";

    /**
     * 根据场景Code获取规则引擎场景动态对象
     * @param sceneNumber 场景编码
     * @return 规则引擎场景动态对象
     */
    public static DynamicObject queryScene(String sceneNumber){
        HRBaseServiceHelper helper = new HRBaseServiceHelper(PAGE_BRMSCENE);
        return helper.loadDynamicObject(new QFilter("number", "=", sceneNumber));
    }

    /**
     * 根据方案id获取 规则引擎策略id，规则引擎结果集
     * @param planId 方案id
     * @return 规则引擎id，规则引擎结果集
     */
    public static DynamicObject queryPolicyDataByPlanId(long planId){
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_ruleassociation");
        // Only policyid and ruleset are loaded, the two columns callers read;
        // RuleEngingService.checkRuleEngingAssociation treats a null result as "no link".
        return helper.queryOne("policyid, ruleset", new QFilter[]{new QFilter("planid", "=", planId)});
    }

    /**
     * 根据策略id获取策略
     * @param policyId 策略 id
     * @return 策略动态对象
     */
    public static DynamicObject queryRuleEngingByPlanId(Object policyId){
        HRBaseServiceHelper helper = new HRBaseServiceHelper("brm_policy_edit");
        // Despite the method name, the filter is on the policy's own id, not on a plan id.
        return helper.loadDynamicObject(new QFilter[]{new QFilter("id", "=", policyId)});
    }

    /**
     * 保存规则引擎关联表，方案id，策略id，规则引擎结果集
     * @param pageDy 页面对象
     */
    public static void saveRuleAssociation(DynamicObject pageDy){
        // A new object is built from the wtp_ruleassociation metadata on each call. The page
        // object's own id becomes planid, so the page needs its id before this runs.
        DynamicObject ruleAssociationDy = new DynamicObject(MetadataServiceHelper.getDataEntityType("wtp_ruleassociation"));
        ruleAssociationDy.set("planid", pageDy.getLong("id"));
        ruleAssociationDy.set("policyid", pageDy.getLong("policyid"));
        ruleAssociationDy.set("ruleset", pageDy.getString("ruleset"));
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_ruleassociation");
        helper.saveOne(ruleAssociationDy);
    }

    /**
     * 规则引擎的应用id
     * @param number 应用编码
     * @return 应用id，不存在时返回"0"
     */
    public static String queryAppIdByNumber(String number){
        HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_devportal_bizapp");
        // Only the id column is fetched. A missing app yields the string "0" rather than null, so
        // callers compare strings.
        DynamicObject dy = helper.queryOriginalOne("id", new QFilter[]{new QFilter("number", "=", number)});
        if (dy != null){
            return dy.getString("id");
        }
        return "0";
    }

    /**
     * wtp_ruleassociation中 ruleset为2类型时，说明使用的规则引擎
     */
    public static Set<Long> whetherToUseRuleEngine(List<Long> planIdList){
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_ruleassociation");
        DynamicObject[] dys = helper.queryOriginalArray("planid, ruleset", new QFilter[]{new QFilter("planid", "in", planIdList)});
        // Keeps only plans whose link row has ruleset "2"; plans with no link row are dropped.
        // Example: plans [1, 2, 3] with rows 1→"2" and 2→"1" and none for 3 give {1}. Duplicate
        // plan ids collapse in the set.
        return Arrays.stream(dys).filter(dy -> "2".equals(dy.getString("ruleset"))).map(dy -> dy.getLong("planid")).collect(Collectors.toSet());
    }

}
