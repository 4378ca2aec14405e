/*
 * Builds one new attendance rule (wtp_attendrule) per attendance plan version that needs
 * upgrading. Each new rule gathers, as entries, the rules that the plan's entry rows point to.
 * upgrade first loads all lookups into the instance fields: plan to rule ids, rule data, entry to
 * custom-time ids, and date ranges. genNewRuleByPlan then reads those lookups for each plan. Each
 * plan is pointed at its new rule, all plans are saved, and the new rules are stored as history
 * model data. If that save does not report code "200", an exception is thrown.
 */
package kd.wtc.wtp.business.task.upgrade.attend;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Iterator;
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
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCCommonHisService;
import kd.wtc.wtp.business.task.upgrade.billcommon.BillUpgradeCommonService;

public class AttendPlanUpgradeService {

    /**
     * Serves wtp_attendplan for the plan save and supplies the database route for the raw
     * plan-entry query.
     */
    private final HRBaseServiceHelper  planServiceHelper = new HRBaseServiceHelper("wtp_attendplan");
    /**
     * The four fields below are filled by upgrade before the plan loop. genNewRuleByPlan reads
     * them, so it works only after upgrade has set them.
     */
    private Map<Long, Set<Long>> planAndRuleEntryMap;
    private Map<Long, DynamicObject> ruleIdAndBoDy;
    private Map<Long, Long> ruleEntryIAndAttCusTimeId;
    private DynamicObject[] dataRangeData;

    public void upgrade() {
        BillUpgradeCommonService commonService = new BillUpgradeCommonService();
        List<DynamicObject> needUpdatePlan = commonService.queryNeedUpdatePlan("wtp_attendplan", "attdencerule");
        if (CollectionUtils.isEmpty(needUpdatePlan)) {
            return;
        }

        // 按 boid 映射当前版本数据
        Map<Long, DynamicObject> currentVersionMap = needUpdatePlan.stream()
                .filter(attendPlan -> attendPlan.getBoolean("iscurrentversion"))
                .collect(Collectors.toMap(dy -> dy.getLong("boid"), Function.identity()));

        // 获取考勤方案与考勤规则实体的映射关系
        planAndRuleEntryMap = getPlanAndRuleEntryMap(needUpdatePlan);
        AttendRuleTimeTaskService service = new AttendRuleTimeTaskService();
        // 收集所有考勤规则的boid
        Set<Long> allRuleBoId = Sets.newHashSetWithExpectedSize(planAndRuleEntryMap.size());
        planAndRuleEntryMap.forEach((key, val) -> allRuleBoId.addAll(val));
        // 将所有的考勤规则数据查询出来
        ruleIdAndBoDy = commonService.getCurrentRuleByIds(allRuleBoId, "wtp_attendrule");
        // 考勤规则分录Id与自定义考勤时间Id的映射
        ruleEntryIAndAttCusTimeId = service.getEntryIdAndCustomAttId(ruleIdAndBoDy.keySet());
        // 所有考勤规则的日期范围数据
        Set<Long> dataRangeId = Sets.newHashSetWithExpectedSize(ruleIdAndBoDy.size());
        // Each rule's id is collected to match date-range rows whose basedataid holds that id.
        ruleIdAndBoDy.forEach((key, val) -> dataRangeId.add(val.getLong("id")));
        dataRangeData = service.getDataRangeData(dataRangeId);

        List<DynamicObject> insertRule = Lists.newArrayListWithExpectedSize(10);
        // One id is reserved per plan. idIndex moves forward only when a rule is really built, so
        // skipped plans consume none, and the ids used never exceed the list size.
        long[] ruleIds = DB.genGlobalLongIds(needUpdatePlan.size());
        int idIndex = 0;
        for (DynamicObject planDy : needUpdatePlan) {
            // 已经生效的无需再处理
            if (planDy.getBoolean("iscurrentversion")
                    && "C".equalsIgnoreCase(planDy.getString("status"))) {
                continue;
            }
            // A null result means the plan's entries reference no rule. The plan then keeps its
            // old attdencerule_id and uses no id.
            DynamicObject newRule = genNewRuleByPlan(planDy, ruleIds[idIndex]);
            if (newRule == null) {
                continue;
            }
            insertRule.add(newRule);
            planDy.set("attdencerule_id", ruleIds[idIndex]);
            String dataStatus = planDy.getString("datastatus");
            // 把对应的currentVersion的attdencerule_id直接重新设置一下
            DynamicObject currentVersionDy = currentVersionMap.get(planDy.getLong("boid"));
            // The current version is in needUpdatePlan too, so the save below persists this value.
            // If that current version also gets its own rule, whichever of the two is processed
            // later sets its final attdencerule_id.
            if (currentVersionDy != null && HRStringUtils.equalsIgnoreCase(dataStatus, "1")) {
                currentVersionDy.set("attdencerule_id", ruleIds[idIndex]);
            }
            idIndex++;
        }
        // With no new rule built, nothing is saved, including plans that were only read.
        if (CollectionUtils.isEmpty(insertRule)) {
            return;
        }
        // Plans are saved before the rules. A non-"200" response throws, and in
        // AttendPlanUpgradeImpl that marks the shared transaction for rollback.
        planServiceHelper.update(needUpdatePlan.toArray(new DynamicObject[0]));
        HisResponse<VersionChangeRespData> versionChangeRespDataHisResponse
                = WTCCommonHisService.saveTimeHisModelData(insertRule.toArray(new DynamicObject[0]),
                "wtp_attendrule", DB.genGlobalLongId(), Boolean.FALSE);
        if (!HRStringUtils.equals(versionChangeRespDataHisResponse.getCode(),"200")) {
            throw new KDBizException("error in update attplan case by saveTimeHisModelData ");
        }
    }

    private DynamicObject genNewRuleByPlan(DynamicObject plan, long newRuleVid) {
         long planId = plan.getLong("id");
         // Keyed by the plan's own id, which getPlanAndRuleEntryMap uses as the fid of its entry
         // rows.
         Set<Long> ruleBoIdList = planAndRuleEntryMap.get(planId);
         if (CollectionUtils.isEmpty(ruleBoIdList)) {
             return null;
         }
        BillUpgradeCommonService commonService = new BillUpgradeCommonService();
        // Builds the new rule shell from the plan with the reserved id. The entries are then
        // appended to its attendruleentity collection.
        DynamicObject newRule = commonService.genRuleCommonInfo("wtp_attendrule", plan, newRuleVid);
        AttendRuleTimeTaskService service = new AttendRuleTimeTaskService();
        DynamicObjectCollection newRuleEntries = newRule.getDynamicObjectCollection("attendruleentity");
        int i = 0;
        // Ids come in the set's iteration order. Example: ids {0, 11, 12} give two entries with
        // seq 1 and 2, and their names get the suffixes _0 and _1.
        for (Long ruleBoId : ruleBoIdList) {
            if (ruleBoId == null || ruleBoId == 0) {
                continue;
            }
            DynamicObject entryDy = newRuleEntries.addNew();
            service.convertRuleDyToRuleCal(ruleIdAndBoDy.get(ruleBoId), entryDy,
                    i, dataRangeData, ruleEntryIAndAttCusTimeId);
            entryDy.set("seq", i + 1);
            i++;
        }
        return newRule;
    }

    private Map<Long, Set<Long>> getPlanAndRuleEntryMap(List<DynamicObject> needQueryPlanDys) {
        Set<String> planIdStringSets = needQueryPlanDys.stream().map(dynamicObject -> dynamicObject.getLong("id") + "")
               .collect(Collectors.toSet());
        Set<Long> planIdSets = needQueryPlanDys.stream().map(dynamicObject -> dynamicObject.getLong("id"))
                .collect(Collectors.toSet());

        DBRoute dbRoute = getDBRoute();
        // This check comes after the id sets are built, so an empty plan list returns before any
        // SQL runs.
        if (CollectionUtils.isEmpty(planIdSets)) {
            return Collections.emptyMap();
        }
        Map<Long, Set<Long>> result = Maps.newHashMapWithExpectedSize(planIdSets.size());
        // Every plan gets an empty set up front, so the result.get(fid) call below finds a set for
        // each queried fid.
        for (Long planIdSet : planIdSets) {
            result.put(planIdSet, Sets.newHashSetWithExpectedSize(16));
        }
        String ids = String.join(",", planIdStringSets);
        // The id list holds only long values joined by commas, for example "5,9", so the IN clause
        // is numeric.
        String sql = "SELECT fentryid, fseq, fattruleid, fentryboid, fid FROM t_wtp_attendplanentry "
                + "where fid in (" + ids + ");";
        DataSet ruleEntrySet = HRDBUtil.queryDataSet("getPlanAndRuleEntryMap", dbRoute, sql,
                new Object[]{});
        Iterator<Row> entry = ruleEntrySet.iterator();
        while (entry.hasNext()) {
            Row next = entry.next();
            Long fid = next.getLong("fid");
            Set<Long> attRuleIds = result.get(fid);
            Long fattruleid = next.getLong("fattruleid");
            // Rows without a rule reference are ignored. The set also collapses a rule that is
            // repeated across entry rows of one plan.
            if (fattruleid == null || fattruleid == 0) {
                continue;
            }
            attRuleIds.add(fattruleid);
        }
        return result;
    }

    private DBRoute getDBRoute() {
        IDataEntityType dataEntityType = planServiceHelper.generateEmptyDynamicObject().getDataEntityType();
        // The raw SQL runs on the database that holds the plan entity, chosen by its route key.
        return DBRoute.of(dataEntityType.getDBRouteKey());
    }
}
