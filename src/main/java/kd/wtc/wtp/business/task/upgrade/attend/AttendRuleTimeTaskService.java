/*
 * Converts an existing attendance rule into one calculation entry of a new rule. The conversion
 * copies a suffixed name, the rule's date-range condition with its param prefix rewritten, and its
 * custom attendance times, and sets predefined config, time and day references. The class also
 * supplies the lookups that AttendPlanUpgradeService feeds into that conversion: the date-range
 * rows for a set of rule ids, and each rule entry's custom attendance time id read straight from
 * t_wtp_attendruleentry.
 */
package kd.wtc.wtp.business.task.upgrade.attend;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.db.DBRoute;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.predata.wtp.PreDataAttendConfig;
import kd.wtc.wtbs.common.predata.wtp.PreDataAttendRule;
import kd.wtc.wtp.business.ruleenging.RulePreviewUtil;

public class AttendRuleTimeTaskService {

    /**
     * Maps a condition param prefix to the one used by the calculation entry.
     * convertRuleDyToRuleCal applies each pair to the condition text.
     */
    private static final Map<String, String> TRANS_RANGE_DATE = new HashMap<>(16);
    static {
        TRANS_RANGE_DATE.put("simpledaterange.wtbd_simpledaterangestd", "shiftcondition.wtbd_daterangestd");
    }

    public void convertRuleDyToRuleCal(DynamicObject ruleDy, DynamicObject ruleCalDy, int seq, DynamicObject[] dataRangeDys,
                                       Map<Long, Long> ruleEntryIdAndCustomAttId) {
        // Each locale of the name is copied with "_" and the seq appended, for example "Rule" with
        // seq 2 becomes "Rule_2". Empty locales stay unset on the new name.
        ILocaleString localeString = ruleDy.getLocaleString("name");
        String localeValueZhCn = localeString.getLocaleValue_zh_CN();
        String localeValueZhTw = localeString.getLocaleValue_zh_TW();
        String localeValueEn = localeString.getLocaleValue_en();
        ILocaleString ruleLocalString = new LocaleString();
        if (!HRStringUtils.isEmpty(localeValueZhCn)) {
            ruleLocalString.setLocaleValue_zh_CN(localeValueZhCn + "_" + seq);
        }
        if (!HRStringUtils.isEmpty(localeValueZhTw)) {
            ruleLocalString.setLocaleValue_zh_TW(localeValueZhTw + "_" + seq);
        }
        if (!HRStringUtils.isEmpty(localeValueEn)) {
            ruleLocalString.setLocaleValue_en(localeValueEn + "_" + seq);
        }

        ruleCalDy.set("calculatename", ruleLocalString);
        ruleCalDy.set("attendconfig_id", PreDataAttendConfig.PD_1010_S);

        DynamicObject dataRangeDy = null;
        // Takes the first date range whose basedataid equals this rule's id. If none matches,
        // daterangecondition and daterangedesc are left unset.
        for (DynamicObject rangeDy : dataRangeDys) {
            if (rangeDy.getLong("basedataid") == ruleDy.getLong("id")) {
                dataRangeDy = rangeDy;
                break;
            }
        }
        if (dataRangeDy != null) {
            String conditions = dataRangeDy.getString("conditions");
            for (Map.Entry<String, String> entry : TRANS_RANGE_DATE.entrySet()) {
                String key = entry.getKey();
                String val = entry.getValue();
                // replaceAll reads the key as a regular expression. Its dots match any character,
                // including the literal dots in the stored text.
                conditions = conditions.replaceAll(key, val);
            }
            ruleCalDy.set("daterangecondition", conditions);
            // The preview text is set only as the zh_CN value of the description.
            String conditionPreviewStr = RulePreviewUtil.getConditionPreviewStr(conditions);
            LocaleString rangeDes = new LocaleString();
            rangeDes.setLocaleValue_zh_CN(conditionPreviewStr);
            ruleCalDy.set("daterangedesc", rangeDes);
        }
        ruleCalDy.set("attendancetime_id",PreDataAttendRule.PD_AT_1010);
        ruleCalDy.set("attendanceday_id",PreDataAttendRule.PD_AT_1030);

        MulBasedataDynamicObjectCollection mulColl = new MulBasedataDynamicObjectCollection();
        DynamicObjectCollection entryDys = ruleDy.getDynamicObjectCollection("attendruleentity");
        MulBasedataProp prop =
                (MulBasedataProp) ruleCalDy.getDynamicObjectType().getProperty("attcustimes");
        // Each entry of the source rule is looked up by entry id. Entries with no mapped custom
        // time, or a mapped 0, add nothing.
        for (DynamicObject entryDy : entryDys) {
            Long cusAttId = ruleEntryIdAndCustomAttId.get(entryDy.getLong("id"));
            if (cusAttId == null || cusAttId == 0) {
                continue;
            }
            DynamicObject newDy = new DynamicObject(prop.getDynamicCollectionItemPropertyType());
            newDy.set("fbasedataid_id",cusAttId);
            mulColl.add(newDy);
        }
        // attcustimes is set only when at least one custom time was found, so rules without any
        // leave the property untouched.
        if (!mulColl.isEmpty()) {
            ruleCalDy.set("attcustimes",mulColl);
        }
    }

    public DynamicObject[] getDataRangeData(Set<Long> pkId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbd_daterange");
        // Limits date ranges to those recorded for the wtp_attendrule page. basedataid then
        // selects the given rule ids.
        QFilter pageFilter = new QFilter("metanumber", "=", "wtp_attendrule");

        QFilter pkIdFilter = new QFilter("basedataid", "in", pkId);
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{pageFilter, pkIdFilter});
    }

    public Map<Long, Long> getEntryIdAndCustomAttId(Set<Long> ruleIds) {
        // An empty id set returns an empty map before any SQL is built, so the IN clause is never
        // empty.
        if (CollectionUtils.isEmpty(ruleIds)) {
            return Collections.emptyMap();
        }
        Map<Long, Long> result = Maps.newHashMapWithExpectedSize(ruleIds.size());
        Set<String> ruleStrIds = ruleIds.stream().map(ruleId -> ruleId + "").collect(Collectors.toSet());
        String ids = String.join(",", ruleStrIds);
        String sql = "SELECT fentryid, fseq, fattcustimeid, fentryboid, fid FROM t_wtp_attendruleentry "
                + "where fid in (" + ids + ");";
        HRBaseServiceHelper ruleService = new HRBaseServiceHelper("wtp_attendrule");
        IDataEntityType dataEntityType = ruleService.generateEmptyDynamicObject().getDataEntityType();
        // Routes the raw query to the database that holds the wtp_attendrule entity.
        DBRoute dbRoute = DBRoute.of(dataEntityType.getDBRouteKey());
        DataSet ruleEntry = HRDBUtil.queryDataSet("getEntryIdAndCustomAttId", dbRoute, sql, new Object[]{});
        Iterator<Row> entry = ruleEntry.iterator();
        while (entry.hasNext()) {
            Row next = entry.next();
            // Keyed by entry id. A row with no custom time stores its fattcustimeid as read, and
            // convertRuleDyToRuleCal skips a null or 0 value.
            result.put(next.getLong("fentryid"), next.getLong("fattcustimeid"));
        }
        return result;
    }
}
