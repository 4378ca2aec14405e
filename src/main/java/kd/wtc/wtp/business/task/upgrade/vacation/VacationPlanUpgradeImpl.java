/*
 * Gives vacation plans that have no vacation rule a rule of their own, built from the rules their
 * entry rows point to. beforeUpgrade loads those plans into vaPlanArr, collects the referenced
 * rule ids and reads the rules' columns by raw SQL into map. upgrade then reads that shared state,
 * so beforeUpgrade must run first. For each plan, upgrade builds one new wtp_varule record and
 * saves it through the history service to get a boid. It then writes that boid back to the plan
 * and, in some cases, to the plan's current version. process runs beforeUpgrade outside the
 * transaction, then runs upgrade and the date-range upgrade inside one transaction, so a failure
 * in either rolls back both.
 */
package kd.wtc.wtp.business.task.upgrade.vacation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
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
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCCommonHisService;
import kd.wtc.wtbs.business.task.upgrade.AbstractWtcTaskUpgrade;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * 休假规则，按日期版本化升级
 */
public  class VacationPlanUpgradeImpl extends AbstractWtcTaskUpgrade {
    private static final Log LOG = LogFactory.getLog(VacationPlanUpgradeImpl.class);

    private HRBaseServiceHelper vacationPlanHelper = new HRBaseServiceHelper("wtp_vacationplan");
    private HRBaseServiceHelper vaRuleHelper = new HRBaseServiceHelper("wtp_varule");
    /**
     * Stays null until beforeUpgrade runs; upgrade treats null or empty as nothing to do.
     */
    private DynamicObject[] vaPlanArr;
    /**
     * Maps a rule id (fid) to that rule's column values, keyed by SQL column name.
     */
    private Map<Long, Map<String, Object>> map = new HashMap<>(16);

    /**
     * beforeUpgrade appends the IN list at run time, with one ? placeholder per rule id.
     */
    private static final String VACATION_RULE_QUERY_STR = "select fid,fvatypeid,fattpolicyid,fvabasesetid,fvachangesetid,fvaitemid,froundruleid,froundruleitemid,fresultitemid from t_wtp_varule where fid in";

    protected String getJobId(){
        return "37Q83+QWFPQM";
    }

    protected String getScheduleId(){
        return "37Q8EX0T0V4=";
    }

    public boolean process() {
        LOG.info("VacationPlanUpgradeImpl start process...");

        // Fills vaPlanArr and map before the transaction opens; upgrade depends on both.
        beforeUpgrade();

        TXHandle txHandle = TX.required();
        try {
            LOG.info("VacationPlanUpgradeImpl start ...");
            upgrade();
            LOG.info("VacationPlanUpgradeImpl end ...");
            // Runs in the same transaction as upgrade, so if it fails, the new rules are rolled
            // back too.
            VaDateRangeUpgradeService vaDateRangeUpgradeService = new VaDateRangeUpgradeService();
            vaDateRangeUpgradeService.upgrade();
        } catch (Exception ex) {
            txHandle.markRollback();

            LOG.warn("process  error ...", ex);
            throw new KDBizException(ex, new ErrorCode("", ex.getMessage()));
        } finally {
            txHandle.close();
        }

        return true;
    }

    private void upgrade() {
        if (vaPlanArr == null || vaPlanArr.length == 0) {
            return;
        }
        List<DynamicObject> vaPlanList = Arrays.asList(vaPlanArr);
        // Collectors.toMap throws IllegalStateException if two loaded current versions share a
        // boid.
        Map<Long, DynamicObject> currentVersionMap = vaPlanList.stream()
                .filter(vaPlan -> vaPlan.getBoolean("iscurrentversion"))
                .collect(Collectors.toMap(dy -> dy.getLong("boid"), Function.identity()));

        for (DynamicObject vaPlan : vaPlanList) {
            // Only a current version whose status is C is skipped; current versions with any other
            // status still get a rule.
            if (vaPlan.getBoolean("iscurrentversion") && "C".equalsIgnoreCase(vaPlan.getString("status"))) {
                // 当前版本
                continue;
            }
            Date bsed = vaPlan.getDate("bsed");
            Date blsed = vaPlan.getDate("bsled");

            DynamicObjectCollection vaRuleEntryEntity = vaPlan.getDynamicObjectCollection("entryentity");
            if(CollectionUtils.isEmpty(vaRuleEntryEntity)){
                continue;
            }

            DynamicObject emptyDy = vaRuleHelper.generateEmptyDynamicObject();
            String hisversion = vaPlan.getString("hisversion");
            // If hisversion is empty, the current time in milliseconds is used, so the suffix is
            // still filled.
            hisversion = HRStringUtils.isEmpty(hisversion) ? System.currentTimeMillis() + "" : hisversion;
            // For example, bsed 2021-01-01 and hisversion "3" give the suffix "_2021-01-01_3",
            // which is appended to both the number and the names.
            String mark = "_" + WTCDateUtils.date2Str(bsed, "yyyy-MM-dd") + "_" + hisversion;

            // Only languages with a non-empty plan name get a suffixed name; the rest stay unset
            // on the new rule.
            ILocaleString localeString = vaPlan.getLocaleString("name");
            String localeValueZhCn = localeString.getLocaleValue_zh_CN();
            String localeValueZhTw = localeString.getLocaleValue_zh_TW();
            String localeValueEn = localeString.getLocaleValue_en();
            ILocaleString ruleLocalString = new LocaleString();
            if (!HRStringUtils.isEmpty(localeValueZhCn)) {
                ruleLocalString.setLocaleValue_zh_CN(localeValueZhCn + mark);
            }
            if (!HRStringUtils.isEmpty(localeValueZhTw)) {
                ruleLocalString.setLocaleValue_zh_TW(localeValueZhTw + mark);
            }
            if (!HRStringUtils.isEmpty(localeValueEn)) {
                ruleLocalString.setLocaleValue_en(localeValueEn + mark);
            }

            emptyDy.set("number", vaPlan.getString("number") + mark);
            emptyDy.set("name", ruleLocalString);
            emptyDy.set("bsed", bsed);
            emptyDy.set("bsled", blsed);
            emptyDy.set("firstbsed", vaPlan.getDate("firstbsed"));
            emptyDy.set("createorg", vaPlan.getLong("createorg.id"));
            emptyDy.set("org", vaPlan.getLong("org.id"));
            emptyDy.set("useorg", vaPlan.getLong("useorg.id"));
            emptyDy.set("ctrlstrategy", vaPlan.getString("ctrlstrategy"));
            emptyDy.set("enable", "1");
            emptyDy.set("versionsource", "1");

            DynamicObjectCollection dynamicObjectCollection = emptyDy.getDynamicObjectCollection("entryentity");
            for (int i = 0; i < vaRuleEntryEntity.size(); i++) {
                DynamicObject vaRule = vaRuleEntryEntity.get(i);
                long vaRuleId = vaRule.getLong("vacationrule.id");
                // Rule ids not loaded into map are skipped, but seq still uses the position i + 1.
                // If the second of three rows is skipped, the sequence numbers are 1 and 3. If
                // every row is skipped, the rule is saved with no entries.
                Map<String, Object> rowMap = this.map.get(vaRuleId);
                if(CollectionUtils.isEmpty(rowMap)){
                    continue;
                }
                DynamicObject entry = dynamicObjectCollection.addNew();
                entry.set("seq", i + 1);
                entry.set("vatype", rowMap.get("fvatypeid"));
                entry.set("attpolicy", rowMap.get("fattpolicyid"));
                entry.set("vabasesetid", rowMap.get("fvabasesetid"));
                entry.set("vachangesetid", rowMap.get("fvachangesetid"));
                entry.set("vaitem", rowMap.get("fvaitemid"));
                entry.set("roundrule", rowMap.get("froundruleid"));
                entry.set("roundruleitem", rowMap.get("froundruleitemid"));
                entry.set("resultitem", rowMap.get("fresultitemid"));
                // Keeps the id of the source rule this entry was copied from.
                entry.set("basedataid",vaRuleId);
            }

            //调用历史的版本化功能，保存数据，产生一个新的日期区间
            HisResponse<VersionChangeRespData> versionChangeRespDataHisResponse = WTCCommonHisService.saveTimeHisModelData(new DynamicObject[]{emptyDy}, "wtp_varule",null, Boolean.FALSE);
            VersionChangeRespData data = versionChangeRespDataHisResponse.getData();
            DynamicObject[] newDynamicObjects = data.getNewDynamicObjects();
           // Reads the boid from the first created object only.
           long ruleBoid = newDynamicObjects[0].getLong("boid");

            // 修改休假政策的休假规则，注意休假政策可能存在多个版本

            vaPlan.set("varule",ruleBoid);
            vacationPlanHelper.updateDataOne(vaPlan);
            long boid = vaPlan.getLong("boid");
            DynamicObject currentVersionDy = currentVersionMap.get(boid);
            // For a plan with datastatus "1", the loaded current version with the same boid gets
            // the same rule. The object is the same instance held in vaPlanList, so if it is also
            // processed itself, whichever write comes later in the loop wins.
            if (currentVersionDy!=null&&"1".equals(vaPlan.getString("datastatus"))) {
                // 历史版本
                currentVersionDy.set("varule", ruleBoid);
                vacationPlanHelper.updateDataOne(currentVersionDy);
            }
        }
    }

    private void beforeUpgrade() {
        // Both filters apply: varule must be null or 0, and entryentity must be present.
        QFilter filter = new QFilter("varule", "is null", null).or(new QFilter("varule", "=", 0L));
        QFilter entryFilter = new QFilter("entryentity", "is not null", null);
        vaPlanArr = vacationPlanHelper.loadDynamicObjectArray(
                new QFilter[]{filter, entryFilter}
        );
        // Returning here leaves map empty; upgrade then returns at once because the array is
        // empty.
        if (vaPlanArr.length == 0) {
            return;
        }

        Set<Long> vaRuleIdSet = new HashSet<>(16);
        //IN 查询索引参数
        List<String> strList = new ArrayList<>(vaPlanArr.length);
        for (DynamicObject vaPlan : vaPlanArr) {
            DynamicObjectCollection vaRuleCollection = vaPlan.getDynamicObjectCollection("entryentity");
            for (DynamicObject dynamicObject : vaRuleCollection) {
                // Entry rows without a vacation rule are ignored.
                DynamicObject vaRule = dynamicObject.getDynamicObject("vacationrule");
                if (vaRule == null) {
                    continue;
                }
                long vaRuleId = vaRule.getLong("id");
                vaRuleIdSet.add(vaRuleId);
            }
        }
        // With no rule ids there is nothing to query; map stays empty.
        if (vaRuleIdSet.isEmpty()) {
            return;
        }

        vaRuleIdSet.forEach(ruleId -> {
            strList.add("?");
        });
        // For three ids this gives "(?,?,?);". The semicolon is part of the SQL text.
        String inStr = "(" + String.join(",", strList) + ");";
        DBRoute dbRoute = new DBRoute("wtc");
        DataSet vaRuleDataSet = null;
        try{
            // The parameter values come in the set's own order; an IN list does not depend on that
            // order.
            vaRuleDataSet = HRDBUtil.queryDataSet("VacationPlanUpgradeImpl", dbRoute, VACATION_RULE_QUERY_STR + inStr, vaRuleIdSet.toArray());
            while(vaRuleDataSet.hasNext()){
                Map<String, Object> rowMap = new HashMap<>();
                Row row = vaRuleDataSet.next();
                rowMap.put("fid", row.getLong("fid"));
                rowMap.put("fvatypeid", row.getLong("fvatypeid"));
                rowMap.put("fattpolicyid", row.getLong("fattpolicyid"));
                rowMap.put("fvabasesetid", row.getLong("fvabasesetid"));
                rowMap.put("fvachangesetid", row.getLong("fvachangesetid"));
                rowMap.put("fvaitemid", row.getLong("fvaitemid"));
                rowMap.put("froundruleid", row.getLong("froundruleid"));
                rowMap.put("froundruleitemid", row.getLong("froundruleitemid"));
                rowMap.put("fresultitemid", row.getLong("fresultitemid"));
                // Keyed by fid, so a repeated fid would overwrite the earlier row.
                this.map.put(row.getLong("fid"), rowMap);
            }

        }catch(Exception exception){
            LOG.error("VacationPlanUpgradeImpl.beforeUpgrade error", exception);
            // Logged and rethrown; process never runs its transaction in that case.
            throw exception;
        }finally {
            // Closes the DataSet on both success and failure.
            if(vaRuleDataSet != null){
                vaRuleDataSet.close();
            }
        }
    }
}
