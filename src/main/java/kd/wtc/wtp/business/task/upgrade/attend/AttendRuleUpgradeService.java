/*
 * Finds attendance rules that are not system-preset, were created up to now, and have no entries
 * or an entry with an empty calculatename. It fills every entry of each such rule through
 * AttendRuleTimeTaskService.convertRuleDyToRuleCal and saves them back. The lookups that
 * conversion needs (entry-to-custom-time map and data range data) are loaded once for all selected
 * rules before the loop, so one query serves every rule.
 */
package kd.wtc.wtp.business.task.upgrade.attend;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * description: 生成attendcalobj对象
 */
public class AttendRuleUpgradeService {

    /**
     * Bound to the wtp_attendrule entity and used both to load the candidate rules and to save
     * them back.
     */
    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtp_attendrule");

    public void upgrade() {
        List<DynamicObject> needUpdateRule = queryNeedUpdateRule();
        // Nothing to convert, so no lookups or save are run.
        if (CollectionUtils.isEmpty(needUpdateRule)) {
            return;
        }
        AttendRuleTimeTaskService service = new AttendRuleTimeTaskService();
        Set<Long> ruleIdSet = needUpdateRule.stream().map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toSet());
        Map<Long, Long> ruleEntryIAndAttCusTimeId = service.getEntryIdAndCustomAttId(ruleIdSet);
        Set<Long> id = needUpdateRule.stream().map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toSet());
        DynamicObject[] dataRangeData = service.getDataRangeData(id);
        for (DynamicObject ruleDy : needUpdateRule) {
            DynamicObjectCollection entry = ruleDy.getDynamicObjectCollection("attendruleentity");
            // A rule with no entries gets one new entry with seq 1, so the conversion loop below
            // still writes one entry for it.
            if (entry.isEmpty()) {
                DynamicObject entryDy = entry.addNew();
                entryDy.set("seq",1);
            }
            for (DynamicObject ruleCalDy : entry) {
                // The entry's own seq is passed through, so a rule whose first entry is seq 1
                // converts with the value 1.
                service.convertRuleDyToRuleCal(ruleDy, ruleCalDy, ruleCalDy.getInt("seq"), dataRangeData, ruleEntryIAndAttCusTimeId);
            }
        }
        // A single save for all rules, done only after every rule has been converted.
        serviceHelper.save(needUpdateRule.toArray(new DynamicObject[0]));
    }

    /**
     * 非预置规则中，没有分录或存在计算名称为空的分录的规则
     */
    private List<DynamicObject> queryNeedUpdateRule() {
        List<DynamicObject> result = new ArrayList<>(10);
        Date timeLine = new Date();
        // Limits the load to rules whose createtime is at or before the moment this query runs.
        QFilter timeQFilter = new QFilter("createtime","<=",timeLine);
        QFilter isSysQFilter = new QFilter("issyspreset","=",Boolean.FALSE);
        DynamicObject[] ruleDys = serviceHelper.loadDynamicObjectArray(new QFilter[]{timeQFilter,isSysQFilter});
        for (DynamicObject attRuleDy : ruleDys) {
            DynamicObjectCollection entry = attRuleDy.getDynamicObjectCollection("attendruleentity");
            if (entry.isEmpty()) {
                result.add(attRuleDy);

            } else {
                for (DynamicObject entryDy : entry) {
                    // One entry with an empty calculatename is enough to select the rule; break
                    // stops it being added more than once.
                    if (HRStringUtils.isEmpty(entryDy.getString("calculatename"))) {
                        result.add(attRuleDy);
                        break;
                    }
                }
            }
        }
        return result;
    }

}
