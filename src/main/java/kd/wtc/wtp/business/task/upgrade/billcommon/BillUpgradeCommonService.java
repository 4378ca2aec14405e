/*
 * Supports an upgrade task that moves plans onto separate rule records. queryNeedUpdatePlan
 * selects non-preset plans created up to the current moment that have neither a rule-engine
 * association nor a value in the given new-rule field. getCurrentRuleByIds loads the current
 * versions of rules for a set of boids. genRuleCommonInfo builds an unsaved rule object that
 * copies a plan's shared fields. The methods share no state; each builds its own
 * HRBaseServiceHelper for the entity passed in.
 */
package kd.wtc.wtp.business.task.upgrade.billcommon;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.web.applybill.ruleengine.PlanRuleEngineHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * 单据规则共用逻辑定义
 *
 */
public class BillUpgradeCommonService {



    /**
     * 查询未关联规则引擎且未设置新规则的非系统预制方案
     * @param entity 方案实体
     * @param fieldNewRuleF7 新规则字段
     * @return 需要升级的方案数据
     */
    public List<DynamicObject> queryNeedUpdatePlan(String entity, String fieldNewRuleF7) {


        HRBaseServiceHelper planServiceHelper = new HRBaseServiceHelper(entity);

        // The cutoff is taken once per call, so only plans created at or before this moment are
        // selected.
        Date timeLine = new Date();

        List<DynamicObject> result = new ArrayList<>(10);



        //查询 createtime创建时间小于等于当前时间
        QFilter timeQfilter = new QFilter("createtime", QCP.less_equals, timeLine);
        // 非系统预制方案
        QFilter isSysQFilter = new QFilter("issyspreset", QCP.equals ,false);

        kd.bos.dataentity.entity.DynamicObject[] planDys = planServiceHelper.loadDynamicObjectArray(new QFilter[]{timeQfilter, isSysQFilter});

        //没有方案时直接返回空
        if (planDys.length == 0){
            // With no matching plans, an immutable empty list is returned and the rule-engine
            // lookup is skipped; otherwise the caller gets a mutable ArrayList.
            return Collections.emptyList();
        }

        Set<Long> planIds = Sets.newHashSetWithExpectedSize(planDys.length);
        for(kd.bos.dataentity.entity.DynamicObject planDy : planDys){
            planIds.add(planDy.getLong("id"));
        }
        // The plan ids are gathered first so that all rule-engine associations are fetched in one
        // call rather than one per plan.
        List<kd.bos.dataentity.entity.DynamicObject> ruleAssociationDyList = PlanRuleEngineHelper.getPolicyByPlanIds(planIds);
        // The id of each association row goes into this set, and the loop below tests each plan id
        // against it.
        Set<Long> engineePlanVidSet = ruleAssociationDyList.stream().map((kd.bos.dataentity.entity.DynamicObject n) -> n.getLong("id")).collect(Collectors.toSet());

        for(kd.bos.dataentity.entity.DynamicObject planDy : planDys){
            // 判断当前方案数据是否存在
            Long planId = planDy.getLong("id");
            DynamicObject ruleF7 = planDy.getDynamicObject(fieldNewRuleF7);
            // A plan is kept only when both checks fail, so a plan that is already linked to the
            // engine or already has a new rule is never returned for upgrade.
            if (!engineePlanVidSet.contains(planId) && ruleF7 == null){
                result.add(planDy);
            }

        }


        return result;

    }


    /**
     * 根据拼装的规则id查询对应的数据
     * @param ruleBoIds 规则boid集合
     * @param ruleEntity 规则实体
     * @return 对应的规则数据
     */
    public Map<Long, DynamicObject> getCurrentRuleByIds(Set<Long> ruleBoIds,String ruleEntity) {
        // A null or empty set returns an immutable empty map without querying.
        if (CollectionUtils.isEmpty(ruleBoIds)){
            return Collections.emptyMap();
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(ruleEntity);

        //只查询当前版本数据
        QFilter currentFilter = new QFilter("iscurrentversion",QCP.equals,true);

        QFilter boIdFilter = new QFilter("boid",QCP.in,ruleBoIds);
        DynamicObject[] ruleRuleDys = serviceHelper.loadDynamicObjectArray(new QFilter[]{currentFilter, boIdFilter});

        Map<Long ,DynamicObject> result = Maps.newHashMapWithExpectedSize(ruleRuleDys.length);

        for(DynamicObject ruleDy : ruleRuleDys){
            // Rows are filtered by boid but keyed by their own id, so callers must look results up
            // by id.
            result.put(ruleDy.getLong("id") , ruleDy);
        }

        return result;
    }




    /**
     * 传入各单据对应的typeof对应类型获取通用的规则信息
     * @param ruleEntity 规则typeof
     * @param planDy 方案数据
     * @param newRuleVid 新规则id
     * @return 规则数据 不会更新数据
     */
    public DynamicObject genRuleCommonInfo(String ruleEntity , DynamicObject planDy,Long newRuleVid){

        // A null plan yields null rather than an empty rule.
        if (planDy == null ){
            return null;
        }


        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(ruleEntity);
        DynamicObject newRule = serviceHelper.generateEmptyDynamicObject();

        String hisversion = planDy.getString("hisversion");
        Date bsed = planDy.getDate("bsed");
        Date blsed = planDy.getDate("bsled");


        // An empty hisversion is replaced with the current milliseconds, so the suffix can differ
        // between calls for the same plan.
        hisversion = HRStringUtils.isEmpty(hisversion) ? System.currentTimeMillis()+"" : hisversion;


        // 拼装规则后续

        String mark = "_"+ WTCDateUtils.date2Str(bsed, "yyyy-MM-dd") +"_" + hisversion;



        // Each language value of the plan name gets the same suffix. For example, with hisversion
        // "3", "Plan" becomes "Plan_" plus bsed formatted as yyyy-MM-dd, then "_3". Empty
        // languages stay unset.
        ILocaleString localeString = planDy.getLocaleString("name");
        String localeValueZhCn = localeString.getLocaleValue_zh_CN();
        String localeValueZhTw = localeString.getLocaleValue_zh_TW();
        String localeValueEn = localeString.getLocaleValue_en();

        ILocaleString ruleLocalString = new LocaleString();
        if (!HRStringUtils.isEmpty(localeValueZhCn)){
            ruleLocalString.setLocaleValue_zh_CN(localeValueZhCn+mark);
        }
        if (!HRStringUtils.isEmpty(localeValueZhTw)){
            ruleLocalString.setLocaleValue_zh_TW(localeValueZhTw+mark);
        }
        if (!HRStringUtils.isEmpty(localeValueEn)){
            ruleLocalString.setLocaleValue_en(localeValueEn+mark);
        }

        newRule.set( "name",ruleLocalString);
        // 代码追加_生效时间_hisversion
        newRule.set( "number",planDy.getString("number") + mark);

        newRule.set( "bsled",blsed);
        newRule.set( "bsed",bsed);
        newRule.set( "createorg",planDy.getLong("createorg.id"));
        newRule.set( "org",planDy.getLong("org.id"));
        newRule.set( "firstbsed",planDy.getDate("firstbsed"));
        newRule.set( "useorg",planDy.getLong("useorg.id"));
        newRule.set( "ctrlstrategy",planDy.getString("ctrlstrategy"));
        newRule.set( "enable",'1');
        newRule.set( "versionsource","1");

        // The id comes from the caller and the object is not saved here, so persisting it is the
        // caller's job.
        newRule.set( "id",newRuleVid);

        return newRule;
    }





}
