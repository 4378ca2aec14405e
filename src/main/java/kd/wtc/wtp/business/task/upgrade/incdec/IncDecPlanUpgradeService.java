/*
 * Links each increase/decrease plan returned by queryNeedUpdatePlan to a newly built rule record.
 * That new rule merges the configuration items of every rule the plan already references.
 * getPlanAndRuleEntryMap reads the plan entry table to learn which rule boids each plan uses.
 * upgrade then loads the current version of those rules, and genNewRuleByPlan builds one rule per
 * plan from them. The two fields carry that state between steps, so upgrade must fill them before
 * genNewRuleByPlan reads them. Plans are then updated with the new rule id, and the rules are
 * saved through the history service, which throws unless it answers "200".
 */
package kd.wtc.wtp.business.task.upgrade.incdec;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCCommonHisService;
import kd.wtc.wtp.business.task.upgrade.billcommon.BillUpgradeCommonService;

public class IncDecPlanUpgradeService {
    /**
     * Maps plan id to the set of rule boids found in its entry rows; a plan with no rows still has
     * an empty set.
     */
    private Map<Long, Set<Long>> planAndRuleEntryMap;
    /**
     * Current-version rule objects keyed by rule boid, loaded once per upgrade run.
     */
    private Map<Long, DynamicObject> ruleIdAndBoDy;

    public void upgrade(){
        HRBaseServiceHelper planServiceHelper = new HRBaseServiceHelper("wtp_incdecplan");
        BillUpgradeCommonService commonService = new BillUpgradeCommonService();
        List<DynamicObject> needUpdatePlan = commonService.queryNeedUpdatePlan("wtp_incdecplan","incdecrulef7");
        if (CollectionUtils.isEmpty(needUpdatePlan)){
            return;
        }
        // Collectors.toMap throws IllegalStateException if two current-version plans share a boid,
        // so at most one current record per boid is expected.
        Map<Long, DynamicObject> currentVersionMap = needUpdatePlan.stream().filter(attendPlan ->
                        attendPlan.getBoolean("iscurrentversion"))
                .collect(Collectors.toMap(dy->dy.getLong("boid"), Function.identity()));

        planAndRuleEntryMap = getPlanAndRuleEntryMap(needUpdatePlan);
        Set<Long> allRuleBoId = Sets.newHashSetWithExpectedSize(planAndRuleEntryMap.size());
        planAndRuleEntryMap.forEach((key,val)->{
            allRuleBoId.addAll(val);
        });
        ruleIdAndBoDy = commonService.getCurrentRuleByIds(allRuleBoId,"wtp_incdecrules");
        // 需要新增的规则
        List<DynamicObject> insertRule = Lists.newArrayListWithExpectedSize(10);
        // One id is reserved per plan, but idIndex only advances when a rule is actually built, so
        // skipped plans use none: if plan A is skipped and plan B is built, B gets ruleIds[0].
        long[] ruleIds = DB.genGlobalLongIds(needUpdatePlan.size());
        int idIndex = 0;
        for (DynamicObject planDy : needUpdatePlan) {
            // 当前版本且状态为已审核的方案跳过
            if(planDy.getBoolean("iscurrentversion") && "C".equalsIgnoreCase(planDy.getString("status"))){
                continue;
            }
            DynamicObject newRule = genNewRuleByPlan(planDy,ruleIds[idIndex]);
            if(newRule == null){
                continue;
            }
            insertRule.add(newRule);
            planDy.set("incdecrulef7_id",ruleIds[idIndex]);
            String dataStatus = planDy.getString("datastatus");
            DynamicObject currentVersionDy = currentVersionMap.get(planDy.getLong("boid"));
            // A history record with datastatus "1" also passes its new rule id to the
            // current-version record of the same boid.
            if (currentVersionDy != null && HRStringUtils.equalsIgnoreCase(dataStatus,"1")) {
                currentVersionDy.set("incdecrulef7_id",ruleIds[idIndex]);
            }
            idIndex++;
        }
        // When no plan produced a rule, neither plans nor rules are written.
        if(CollectionUtils.isEmpty(insertRule)){
            return;
        }
        // Plans are written before the rules are saved; if the save then fails, the exception
        // below reaches IncDecUpgradeImpl, whose transaction rolls both back.
        planServiceHelper.update(needUpdatePlan.toArray(new DynamicObject[0]));
        // 保存新增的规则
        HisResponse<VersionChangeRespData> versionChangeRespDataHisResponse = WTCCommonHisService.saveTimeHisModelData(insertRule.toArray(new DynamicObject[0]), "wtp_incdecrules", DB.genGlobalLongId(),false);
        if(!HRStringUtils.equals(versionChangeRespDataHisResponse.getCode(),"200")){
            throw new KDBizException("error in update attplan case by saveTimeHisModelData");
        }
    }

    /**
     * Returns null when the plan references no rule. Otherwise entries are the distinct nonzero
     * config ids of all referenced rules, numbered from 1 in first-seen order: rules with configs
     * [5,7] and [7,9] give 5 as seq 1, 7 as seq 2 and 9 as seq 3. The set of rule boids is a
     * HashSet, so which rule is read first is not fixed.
     */
    private DynamicObject genNewRuleByPlan(DynamicObject plan,long newRuleVid) {
        long planId = plan.getLong("id");
        Set<Long> ruleBoIdList = planAndRuleEntryMap.get(planId);
        if (CollectionUtils.isEmpty(ruleBoIdList)){
            return null;
        }
        BillUpgradeCommonService commonService = new BillUpgradeCommonService();
        DynamicObject newRule = commonService.genRuleCommonInfo("wtp_incdecrules",plan,newRuleVid);
        DynamicObjectCollection newRuleEntries = newRule.getDynamicObjectCollection("wtp_rulessettingentity");
        // Despite the name, this set holds config ids already added, which removes duplicates
        // across rules.
        Set<Long> ruleBoIds = new HashSet<>(16);
        int i = 1;
        for (Long ruleBoId : ruleBoIdList) {
            if (ruleBoId == null || ruleBoId == 0L){
                continue;
            }
            // Each nonzero rule boid is expected to have a current version in ruleIdAndBoDy.
            DynamicObject currentVersion = ruleIdAndBoDy.get(ruleBoId);
            DynamicObjectCollection configEntry = currentVersion.getDynamicObjectCollection("wtp_rulessettingentity");
            for (DynamicObject entryDy : configEntry) {
                if (entryDy == null){
                    continue;
                }
                Long configDyId = HistoryEntityUtils.getDynamicObjectFieldId(entryDy,"incdecconfig");
                if (configDyId != 0L && !ruleBoIds.contains(configDyId)){
                    DynamicObject newEntryDy = newRuleEntries.addNew();
                    newEntryDy.set("incdecconfig_id",configDyId);
                    newEntryDy.set("seq",i);
                    ruleBoIds.add(configDyId);
                    i++;
                }
            }
        }
        return newRule;
    }

    /**
     * Queries the entry table directly with SQL and groups the referenced rule ids under their
     * plan id.
     */
    private Map<Long, Set<Long>> getPlanAndRuleEntryMap(List<DynamicObject> needQueryPlanDys) {
        Set<Long> planIdSets = needQueryPlanDys.stream().map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toSet());
        // String forms of the same ids are kept for building the IN list.
        Set<String> planIdStringSets = needQueryPlanDys.stream().map(dynamicObject -> dynamicObject.getLong("id") + "").collect(Collectors.toSet());
        if (CollectionUtils.isEmpty(planIdSets)){
            return Collections.emptyMap();
        }
        DBRoute dbRoute = getDBRoute();
        Map<Long,Set<Long>> result = Maps.newHashMapWithExpectedSize(planIdSets.size());
        // Every plan id is seeded with an empty set, so result.get(fid) below finds a set for each
        // returned row.
        for (Long planIdSet : planIdSets) {
            result.put(planIdSet,Sets.newHashSetWithExpectedSize(16));
        }
        String ids = String.join(",", planIdStringSets);
        // The IN list is joined from numeric plan ids taken from the loaded plans.
        String sql = "SELECT fentryid, fseq, fincdecruleid, fid, fentryboid FROM t_wtp_incdecprzentry  where fid in (" + ids + ");";
        DataSet ruleEntrySet = HRDBUtil.queryDataSet("getPlanAndRuleEntryMap",dbRoute,sql);
        for (Row next : ruleEntrySet) {
            Long fid = next.getLong("fid");
            Set<Long> attRuleIds = result.get(fid);
            Long fattruleid = next.getLong("fincdecruleid");
            // Rows with a null or zero rule id are left out, so a plan whose rows are all like
            // this keeps an empty set and gets no new rule.
            if(fattruleid == null || fattruleid == 0){
                continue;
            }
            attRuleIds.add(fattruleid);
        }
        return result;
    }

    /**
     * The route comes from the plan entity's metadata, so the raw SQL runs against the database
     * that stores the plans.
     */
    private DBRoute getDBRoute() {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtp_incdecplan");
        IDataEntityType dataEntityType = serviceHelper.generateEmptyDynamicObject().getDataEntityType();
        return DBRoute.of(dataEntityType.getDBRouteKey());
    }

}
