// Stand-in for the sibling module's DateRangeServiceImpl, written from this project's calls. A date range
// is a rule condition JSON on date properties; two ranges meet unless some property is limited by both,
// through "==" or "in", to values they do not share. A range joined by "or", or with no condition, may
// hold on any date (the last step's operator joins nothing and is not read).
package kd.wtc.wtbs.business.daterange;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;

public class DateRangeServiceImpl implements IDateRangeService {

    @Override
    public Boolean isContentDateRange(List<String> conditionList, String condition) {
        Map<String, Set<String>> range = allowed(condition);
        for (String other : conditionList) {
            Map<String, Set<String>> otherRange = allowed(other);
            if (range.keySet().stream().noneMatch(param -> otherRange.containsKey(param)
                    && otherRange.get(param).stream().noneMatch(range.get(param)::contains))) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    /** The values each limited property may take. */
    private static Map<String, Set<String>> allowed(String condition) {
        Map<String, Set<String>> allowed = new HashMap<>();
        RuleConditionInfo info = condition == null || condition.isBlank() ? null
                : SerializationUtils.fromJsonString(condition, RuleConditionInfo.class);
        boolean or = info != null && (String.valueOf(info.getConditionExpressStr()).contains(" or ")
                || info.getConditionExpressList() != null && info.getConditionExpressList().stream()
                        .limit(info.getConditionExpressList().size() - 1L).anyMatch(step -> step.getLogical() != null && "or".equals(step.getLogical().trim())));
        if (info == null || info.getConditionList() == null || or) {
            return allowed;
        }
        for (ConditionInfo one : info.getConditionList()) {
            boolean in = "in".equals(one.getOperators());
            if (in || "==".equals(one.getOperators())) {
                Set<String> values = new HashSet<>(in ? Arrays.asList(String.valueOf(one.getValue()).split(","))
                        : List.of(String.valueOf(one.getValue())));
                allowed.merge(one.getParam(), values, (a, b) -> {
                    a.retainAll(b);
                    return a;
                });
            }
        }
        return allowed;
    }
}
