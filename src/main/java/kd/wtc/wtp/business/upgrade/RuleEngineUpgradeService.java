/*
 * Migrates business-rule policies from seven old attendance scenes to their "_v2" counterparts and
 * points the rule associations at the migrated copies. startUpgradeTask finds the old and new
 * scene ids by number, then loads the policies of the old scenes and the ruleset "2" associations
 * that reference them. It stops early when any of these lookups comes back empty. For each policy
 * with an association, getPolicyMap builds a request map, with getEntryRuleList and
 * genConditionDto rewriting each rule's condition parameters through FIELD_MAP, and the brm
 * addPolicy service creates the new policy. On success the association's policyid is replaced with
 * the returned id and saved.
 */
package kd.wtc.wtp.business.upgrade;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.daterange.access.ConditionDto;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtp.business.ruleenging.RuleEngingService;
import kd.wtc.wtp.common.constants.RuleEngingConstants;
import kd.wtc.wtp.constants.upgrade.UpgradeKDString;

/**
 * 规则引擎策略升级：将旧场景下的策略迁移到 v2 场景
 */
public class RuleEngineUpgradeService implements RuleEngingConstants {

    private static final Log log = LogFactory.getLog(RuleEngineUpgradeService.class);

    private static final String PAGE_BRM_SCENE = "brm_scene";
    private static final String BRM_POLICY_EDIT = "brm_policy_edit";
    private static final String WTP_RULEASSOCIATION = "wtp_ruleassociation";

    /**
     * Maps old condition parameter paths to v2 attendance paths. The plain and the _rule source
     * variants map to the same target, and some entries map a path to itself so that parameters
     * already in v2 form are kept. genConditionDto treats any parameter missing from this map as
     * invalid.
     */
    private static final Map<String, String> FIELD_MAP = Maps.newHashMapWithExpectedSize(128);


    static {
        //考勤档案
        FIELD_MAP.put("wtp_attfilebase.wtp_attfilebase.number", "wtp_attfilebase.wtp_attfilebase.number");
        FIELD_MAP.put("wtp_attfilebase_rule.wtp_attfilebase_rule.number", "wtp_attfilebase.wtp_attfilebase.number");
        FIELD_MAP.put("wtp_attfilebase.wtp_attfilebase.mode", "wtp_attfilebase.wtp_attfilebase.mode");
        FIELD_MAP.put("wtp_attfilebase_rule.wtp_attfilebase_rule.mode", "wtp_attfilebase.wtp_attfilebase.mode");
        FIELD_MAP.put("hrpi_depemp.hrpi_depemp.adminorg.id", "wtp_attfilebase.wtp_attfilebase.adminorg.id");
        FIELD_MAP.put("hrpi_depemp_rule.hrpi_depemp_rule.adminorg.id", "wtp_attfilebase.wtp_attfilebase.adminorg.id");
        FIELD_MAP.put("hrpi_empjobrel.hrpi_empjobrel.adminorg.id", "wtp_attfilebase.wtp_attfilebase.adminorg.id");
        FIELD_MAP.put("hrpi_empjobrel_rule.hrpi_empjobrel_rule.adminorg.id", "wtp_attfilebase.wtp_attfilebase.adminorg.id");
        FIELD_MAP.put("wtp_attfilebase.wtp_attfilebase.org.id", "wtp_attfilebase.wtp_attfilebase.org.id");
        FIELD_MAP.put("wtp_attfilebase_rule.wtp_attfilebase_rule.org.id", "wtp_attfilebase.wtp_attfilebase.org.id");
        FIELD_MAP.put("wtp_attfilebase.wtp_attfilebase.affiliateadminorg.id", "wtp_attfilebase.wtp_attfilebase.affiliateadminorg.id");
        FIELD_MAP.put("wtp_attfilebase_rule.wtp_attfilebase_rule.affiliateadminorg.id", "wtp_attfilebase.wtp_attfilebase.affiliateadminorg.id");
        FIELD_MAP.put("wtp_attfilebase.wtp_attfilebase.dependency.id", "wtp_attfilebase.wtp_attfilebase.dependency.id");
        FIELD_MAP.put("wtp_attfilebase_rule.wtp_attfilebase_rule.dependency.id", "wtp_attfilebase.wtp_attfilebase.dependency.id");
        FIELD_MAP.put("wtp_attfilebase.wtp_attfilebase.dependencytype.id", "wtp_attfilebase.wtp_attfilebase.dependencytype.id");
        FIELD_MAP.put("wtp_attfilebase_rule.wtp_attfilebase_rule.dependencytype.id", "wtp_attfilebase.wtp_attfilebase.dependencytype.id");
        //考勤人员
        FIELD_MAP.put("hrpi_pernontsprop.hrpi_pernontsprop.nationality.id", "wtp_attendperson.wtp_attendperson.nationality.id");
        FIELD_MAP.put("hrpi_pernontsprop_rule.hrpi_pernontsprop_rule.nationality.id", "wtp_attendperson.wtp_attendperson.nationality.id");
        FIELD_MAP.put("hrpi_employee.hrpi_employee.laborreltype.id", "wtp_attendperson.wtp_attendperson.laborreltype.id");
        FIELD_MAP.put("hrpi_depemp_rule.hrpi_depemp_rule.laborreltype.id", "wtp_attendperson.wtp_attendperson.laborreltype.id");
        FIELD_MAP.put("hrpi_empjobrel.hrpi_empjobrel.joblevel.id", "wtp_attendperson.wtp_attendperson.joblevel.id");
        FIELD_MAP.put("hrpi_empjobrel_rule.hrpi_empjobrel_rule.joblevel.id", "wtp_attendperson.wtp_attendperson.joblevel.id");
        FIELD_MAP.put("hrpi_empjobrel.hrpi_empjobrel.jobgrade.id", "wtp_attendperson.wtp_attendperson.jobgrade.id");
        FIELD_MAP.put("hrpi_empjobrel_rule.hrpi_empjobrel_rule.jobgrade.id", "wtp_attendperson.wtp_attendperson.jobgrade.id");
        FIELD_MAP.put("hrpi_pernontsprop.hrpi_pernontsprop.gender.id", "wtp_attendperson.wtp_attendperson.gender.id");
        FIELD_MAP.put("hrpi_pernontsprop_rule.hrpi_pernontsprop_rule.gender.id", "wtp_attendperson.wtp_attendperson.gender.id");
        FIELD_MAP.put("wtp_attendperson.wtp_attendperson.gender.id", "wtp_attendperson.wtp_attendperson.gender.id");
        //工作履历
        FIELD_MAP.put("hrpi_depemp.hrpi_depemp.postype.id", "wtp_depempjob.wtp_depempjob.postype.id");
        FIELD_MAP.put("hrpi_depemp_rule.hrpi_depemp_rule.postype.id", "wtp_depempjob.wtp_depempjob.postype.id");
        FIELD_MAP.put("hrpi_depemp.hrpi_depemp.position.id", "wtp_depempjob.wtp_depempjob.position.id");
        FIELD_MAP.put("hrpi_empjobrel.hrpi_empjobrel.position.id", "wtp_depempjob.wtp_depempjob.position.id");
        FIELD_MAP.put("wtp_attfilebase_rule.wtp_attfilebase_rule.position.id", "wtp_depempjob.wtp_depempjob.position.id");
        FIELD_MAP.put("hrpi_depemp_rule.hrpi_depemp_rule.position.id", "wtp_depempjob.wtp_depempjob.position.id");
        FIELD_MAP.put("hrpi_empjobrel_rule.hrpi_empjobrel_rule.position.id", "wtp_depempjob.wtp_depempjob.position.id");
        FIELD_MAP.put("hrpi_empjobrel.hrpi_empjobrel.company.id", "wtp_depempjob.wtp_depempjob.company.id");
        FIELD_MAP.put("hrpi_empjobrel_rule.hrpi_empjobrel_rule.company.id", "wtp_depempjob.wtp_depempjob.company.id");
        FIELD_MAP.put("hrpi_empjobrel.hrpi_empjobrel.job.id", "wtp_depempjob.wtp_depempjob.job.id");
        FIELD_MAP.put("wtp_attfilebase_rule.wtp_attfilebase_rule.job.id", "wtp_depempjob.wtp_depempjob.job.id");
        FIELD_MAP.put("hrpi_empjobrel_rule.hrpi_empjobrel_rule.job.id", "wtp_depempjob.wtp_depempjob.job.id");
    }

    /**
     * Runs the whole migration in one pass and updates each association as soon as its new policy
     * is created, so a run that stops partway leaves the earlier associations already pointing at
     * new policies.
     */
    public void startUpgradeTask() {
        log.info("RuleEngineUpgradeTask, start");
        HRBaseServiceHelper helper = new HRBaseServiceHelper(PAGE_BRM_SCENE);
        Set<String> sceneNumbers = new HashSet<>(16);
        sceneNumbers.add("wtc_scene_idp");
        sceneNumbers.add("wtc_scene_vacation");
        sceneNumbers.add("wtc_scene_exception");
        sceneNumbers.add("wtc_scene_ad");
        sceneNumbers.add("wtc_scene_attendplan");
        sceneNumbers.add("wtc_scene_otp");
        sceneNumbers.add("wtc_scene_tp");
        // An empty result ends the task; otherwise only the scenes found here are migrated.
        DynamicObject[] sceneDys = helper.query("id,number", new QFilter[]{new QFilter("number", "in", sceneNumbers)});
        if (sceneDys.length < 1) {
            log.info("RuleEngineUpgradeTask, scene not found");
            return;
        }
        // Maps each old scene id to the number of its v2 scene by appending "_v2", so wtc_scene_ad
        // becomes wtc_scene_ad_v2, which is the key into newSceneMap below.
        Map<Long, String> sceneMap = new HashMap<>(sceneDys.length);
        for (DynamicObject scene : sceneDys) {
            sceneMap.put(scene.getLong("id"), scene.getString("number") + "_v2");
        }
        Set<Long> sceneIds = Arrays.stream(sceneDys).map(dy -> dy.getLong("id")).collect(Collectors.toSet());

        Set<String> newSceneNumbers = new HashSet<>(16);
        newSceneNumbers.add("wtc_scene_idp_v2");
        newSceneNumbers.add("wtc_scene_vacation_v2");
        newSceneNumbers.add("wtc_scene_exception_v2");
        newSceneNumbers.add("wtc_scene_ad_v2");
        newSceneNumbers.add("wtc_scene_attendplan_v2");
        newSceneNumbers.add("wtc_scene_otp_v2");
        newSceneNumbers.add("wtc_scene_tp_v2");
        DynamicObject[] newSceneDys = helper.query("id,number", new QFilter[]{new QFilter("number", "in", newSceneNumbers)});
        Map<String, Long> newSceneMap = new HashMap<>(sceneDys.length);
        for (DynamicObject scene : newSceneDys) {
            newSceneMap.put(scene.getString("number"), scene.getLong("id"));
        }

        HRBaseServiceHelper brmHelper = new HRBaseServiceHelper(BRM_POLICY_EDIT);
        // Full objects are loaded here, and getPolicyMap later reads their entryrulelist and
        // entrybulist collections.
        DynamicObject[] policyDys = brmHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("scene.id", "in", sceneIds)});
        if (policyDys.length < 1) {
            log.info("RuleEngineUpgradeTask, policy not found");
            return;
        }
        Set<Long> policyIds = Arrays.stream(policyDys).map(dy -> dy.getLong("id")).collect(Collectors.toSet());

        HRBaseServiceHelper associationHelper = new HRBaseServiceHelper(WTP_RULEASSOCIATION);
        // Only associations with ruleset "2" that point at one of the loaded policies are
        // migrated; if there are none, the task ends without creating any policy.
        DynamicObject[] associationDys = associationHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("policyid", "in", policyIds), new QFilter("ruleset", "=", "2")});
        if (associationDys.length < 1) {
            log.info("RuleEngineUpgradeTask, wtp_ruleassociation not found");
            return;
        }

        // The nested loop pairs each policy with every association that holds its id, so a policy
        // referenced by two associations is sent to addPolicy twice and each association gets its
        // own new policy.
        for (DynamicObject policyDy : policyDys) {
            long policyId = policyDy.getLong("id");
            long sceneId = policyDy.getLong("scene.id");
            String sceneNumber = sceneMap.get(sceneId);
            if (StringUtils.isEmpty(sceneNumber)) {
                continue;
            }
            long newSceneId = newSceneMap.get(sceneNumber);
            for (DynamicObject associationDy : associationDys) {
                long asPolicyId = associationDy.getLong("policyid");
                if (policyId == asPolicyId) {
                    Map<String, Object> policyMap = getPolicyMap(policyDy, newSceneId);
                    log.info("RuleEngineUpgradeTask.invoke interface.requestMap:{}", policyMap);
                    // The reply is cast to a map and read for resultCode, errorMsg and policyId.
                    Map<String, Object> resultMap = (Map<String, Object>) WTCServiceHelper.invokeHRMPService("brm", "IBRMPolicyService", "addPolicy", new Object[]{policyMap});
                    // A reply without resultCode, or with resultCode 500, is logged and skipped,
                    // and that association keeps the old policy id.
                    if (!resultMap.containsKey("resultCode") || (int) resultMap.get("resultCode") == 500) {
                        log.info("RuleEngineUpgradeTask, invoke interface fail,message[{}]", resultMap.get("errorMsg"));
                        continue;
                    }
                    Long newPolicyId = (Long) resultMap.get("policyId");
                    // The association is changed in memory first and then saved one row at a time
                    // with updateOne.
                    associationDy.set("policyid", newPolicyId);
                    log.info("RuleEngineUpgradeTask, invoke interface success,policy[{}],new policy[{}]", policyId, newPolicyId);
                    Object result = associationHelper.updateOne(associationDy);
                    log.info("RuleEngineUpgradeTask, update association size[{}]", null == result ? 0 : result);
                }
            }
        }
        log.info("RuleEngineUpgradeTask, end");
    }


    /**
     * Rewrites each condition's param in place through FIELD_MAP and returns the incoming flag, or
     * true if any param had no mapping. For an unmapped param, its display text, operator and
     * value are appended to sbCondition with a full-width semicolon. The condition is then turned
     * into a placeholder that compares the attendance-file number string with == against the
     * invalid-condition text. The DTOs are changed in place, so the later serialisation of the
     * AccessDto in getEntryRuleList includes the rewritten conditions.
     */
    private boolean genConditionDto(List<ConditionDto> list, boolean flag, StringBuilder sbCondition) {
        for (ConditionDto conditionDto : list) {
            String param = conditionDto.getParam();
            String reParam = FIELD_MAP.get(param);
            if (HRStringUtils.isEmpty(reParam)) {
                sbCondition.append(conditionDto.getDisplayParam()).append(" ").append(conditionDto.getOperators()).append(" ").append(conditionDto.getDisplayValue()).append("；");
                flag = true;
                //设置无效属性
                reParam = "wtp_attfilebase.wtp_attfilebase.number";
                conditionDto.setDisplayParam(UpgradeKDString.attFile());
                conditionDto.setParamType("string");
                conditionDto.setOperators("==");
                conditionDto.setDisplayValue(UpgradeKDString.invalidCondition());
                conditionDto.setValue(UpgradeKDString.invalidCondition());
            }
            //设置新的属性标识
            conditionDto.setParam(reParam);
        }
        return flag;
    }

    /**
     * Builds the addPolicy request from an old policy. The name keeps only the text before the
     * first underscore and gets a code-rule number appended, so "Leave_old" becomes "Leave" plus
     * that suffix. The number is the old number plus the same suffix, cut to 50 characters. Rule
     * entries are added only when getEntryRuleList returns some, and business-unit entries only
     * when entrybulist is not empty.
     */
    private Map<String, Object> getPolicyMap(DynamicObject dy, long newSceneId) {
        Map<String, Object> policyMap = new HashMap<>(32);
        String name = dy.getString("name");
        String newName = name.split("_")[0];
        String codeRuleNumber = RuleEngingService.getCodeRuleNumber();
        policyMap.put("name", newName + codeRuleNumber);
        String number = dy.getString("number");
        String newNumber = number + codeRuleNumber;
        // For example, a 48-character number plus a 6-character suffix gives 54 characters, of
        // which the first 50 are kept.
        if (newNumber.length() > 50) {
            newNumber = newNumber.substring(0, 50);
        }
        policyMap.put("number", newNumber);
        policyMap.put("createbu", dy.getLong("createbu.id"));
        policyMap.put("policymode", dy.getString("policymode"));
        policyMap.put("bizappid", dy.getString("bizappid.id"));
        policyMap.put("scene", newSceneId);
        // The new policy is always sent as enabled, whatever the old policy's enable value was.
        policyMap.put("enable", "1");
        policyMap.put("results", dy.getString("results"));
        policyMap.put("description", dy.getString("description"));

        List<Map<String, Object>> entryRuleList = getEntryRuleList(dy);
        if (!CollectionUtils.isEmpty(entryRuleList)) {
            policyMap.put("entryrulelist", entryRuleList);
        }

        DynamicObjectCollection entryRuleListDys = dy.getDynamicObjectCollection("entrybulist");
        if (CollectionUtils.isNotEmpty(entryRuleListDys)) {
            List<Map<String, Object>> entryBuList = new ArrayList<>(2);
            for (DynamicObject object : entryRuleListDys) {
                Map<String, Object> map = new HashMap<>(4);
                map.put("entitybu", object.getLong("entitybu.id"));
                map.put("containssub", object.getBoolean("containssub"));
                entryBuList.add(map);
            }
            policyMap.put("entrybulist", entryBuList);
        }
        return policyMap;
    }

    /**
     * Converts each rule row of the old policy into a plain map for addPolicy and returns an empty
     * list when the policy has no rules. Each row's filtercondition JSON is parsed into an
     * AccessDto. A parse failure throws KDBizException, which nothing in this class catches, so it
     * ends the whole upgrade task.
     */
    private List<Map<String, Object>> getEntryRuleList(DynamicObject dy) {
        List<Map<String, Object>> entryRuleList = new ArrayList<>(8);
        DynamicObjectCollection entryRuleListDys = dy.getDynamicObjectCollection("entryrulelist");
        if (null == entryRuleListDys || entryRuleListDys.size() == 0) {
            return entryRuleList;
        }
        for (DynamicObject object : entryRuleListDys) {
            Map<String, Object> map = new HashMap<>(8);
            // When a rule is invalid, these locale values from the row are overwritten in place
            // and then read back into the map.
            OrmLocaleValue desc = (OrmLocaleValue) object.get("ruledescription");
            String condition = object.getString("filtercondition");
            OrmLocaleValue ruleName = (OrmLocaleValue) object.get("rulename");
            AccessDto accessDto;
            try {
                accessDto = SerializationUtils.fromJsonString(condition, AccessDto.class);
            } catch (Exception e) {
                throw new KDBizException("parse error");
            }
            List<ConditionDto> list = accessDto.getConditionList();
            boolean flag = false;
            StringBuilder sbCondition = new StringBuilder(UpgradeKDString.condition());
            flag = genConditionDto(list, flag, sbCondition);
            // When any condition was replaced, the description becomes the condition prefix text
            // followed by the dropped conditions, cut to 200 characters, and the rule name becomes
            // the invalid marker plus a code-rule number.
            if (flag) {
                String description = sbCondition.toString();
                if (sbCondition.length() > 200) {
                    description = description.substring(0, 200);
                }
                //替换无效字段
                desc.setLocaleValue(description);
                ruleName.setLocaleValue(UpgradeKDString.invalid() + RuleEngingService.getCodeRuleNumber());
            }

            // This applies to every rule name, changed or not, so any name longer than 50
            // characters is cut.
            if (ruleName.getLocaleValue().length() > 50) {
                ruleName.setLocaleValue(ruleName.getLocaleValue().substring(0, 50));
            }
            map.put("rulename", ruleName.getLocaleValue());
            map.put("rulenumber", object.getString("rulenumber"));
            map.put("ruleorder", object.getInt("ruleorder"));
            map.put("ruleenable", object.getBoolean("ruleenable"));
            map.put("ruledescription", desc.getLocaleValue());
            // The AccessDto is serialised after genConditionDto, so the map carries the remapped
            // params and placeholders rather than the stored JSON.
            String conditionStr = SerializationUtils.toJsonString(accessDto);
            map.put("filtercondition", conditionStr);
            map.put("filterresult", object.getString("filterresult"));
            entryRuleList.add(map);
        }
        return entryRuleList;
    }


}
