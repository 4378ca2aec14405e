// Stand-in for the host platform's rule-engine RuleValidateUtil, written from this project's calls: checks
// the conditions of a rule (each complete, with a known operator and a value where it needs one, names
// unique; the expression naming only known conditions, its steps joined by "and"/"or" (the last step's
// operator joins nothing and is not read), brackets matched) and its results (at least one, each complete).
package kd.bos.ext.hr.ruleengine.utils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.hr.ruleengine.enums.RuleOperatorEnum;
import kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.ResultInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleResultInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;

public final class RuleValidateUtil {

    private RuleValidateUtil() {
    }

    private static boolean blank(String text) {
        return text == null || text.isBlank();
    }

    private static <T> T parse(String json, Class<T> type, RuleValidateInfo info) {
        try {
            return blank(json) ? null : SerializationUtils.fromJsonString(json, type);
        } catch (RuntimeException e) {
            info.getMsgList().add("规则格式不正确。");
            return null;
        }
    }

    /** A rule must have conditions. */
    public static RuleValidateInfo validCondition(String conditions) {
        return validCondition(conditions, false);
    }

    /** allowEmpty: a rule with no condition passes (it holds for everyone). */
    public static RuleValidateInfo validCondition(String conditions, boolean allowEmpty) {
        RuleValidateInfo info = new RuleValidateInfo();
        RuleConditionInfo rule = parse(conditions, RuleConditionInfo.class, info);
        List<ConditionInfo> list = rule == null ? null : rule.getConditionList();
        if (list == null || list.isEmpty()) {
            if (!allowEmpty && info.isSuccess()) {
                info.getMsgList().add("条件不能为空。");
            }
            return info;
        }
        Set<String> names = new HashSet<>();
        for (ConditionInfo condition : list) {
            String name = condition.getName();
            if (blank(name) || !names.add(name)) {
                info.getMsgList().add(String.format("条件编号“%s”为空或重复。", name));
            }
            check(info, name, condition.getParam(), condition.getOperators(), condition.getValue());
        }
        List<ConditionExpressInfo> steps = rule.getConditionExpressList();
        if ((steps == null || steps.isEmpty()) && !blank(rule.getConditionExpressStr())) {
            steps = RuleUtil.steps(rule.getConditionExpressStr());
        }
        if (steps == null || steps.isEmpty()) {
            info.getMsgList().add("条件表达式不能为空。");
            return info;
        }
        int depth = 0;
        for (int i = 0; i < steps.size(); i++) {
            ConditionExpressInfo step = steps.get(i);
            if (!names.contains(step.getName())) {
                info.getMsgList().add(String.format("条件表达式中的条件“%s”不存在。", step.getName()));
            }
            depth += count(step.getLeftBracket(), '(');
            depth -= count(step.getRightBracket(), ')');
            String logical = step.getLogical() == null ? "" : step.getLogical().trim();
            if (depth < 0 || i < steps.size() - 1 && !"and".equals(logical) && !"or".equals(logical)) {
                info.getMsgList().add(String.format("条件表达式在“%s”处不正确。", step.getName()));
            }
        }
        if (depth != 0) {
            info.getMsgList().add("条件表达式的括号不匹配。");
        }
        return info;
    }

    private static int count(String text, char bracket) {
        return text == null ? 0 : (int) text.chars().filter(c -> c == bracket).count();
    }

    private static void check(RuleValidateInfo info, String name, String param, String operator, String value) {
        RuleOperatorEnum known = RuleOperatorEnum.getEnum(operator);
        if (blank(param) || known == null) {
            info.getMsgList().add(String.format("“%s”的参数或运算符未设置。", name));
        } else if (blank(value) && known != RuleOperatorEnum.IS_NULL && known != RuleOperatorEnum.IS_NOT_NULL) {
            info.getMsgList().add(String.format("“%s”的值不能为空。", name));
        }
    }

    public static RuleValidateInfo validRuleResult(String results) {
        return validResults(results, "规则结果不能为空。");
    }

    public static RuleValidateInfo validDefaultResult(String results) {
        return validResults(results, "默认结果不能为空。");
    }

    private static RuleValidateInfo validResults(String results, String emptyMessage) {
        RuleValidateInfo info = new RuleValidateInfo();
        RuleResultInfo rule = parse(results, RuleResultInfo.class, info);
        List<ResultInfo> list = rule == null ? null : rule.getResultList();
        if (list == null || list.isEmpty()) {
            if (info.isSuccess()) {
                info.getMsgList().add(emptyMessage);
            }
            return info;
        }
        for (ResultInfo result : list) {
            check(info, result.getDisplayParam() == null ? result.getParam() : result.getDisplayParam(), result.getParam(),
                    result.getOperators(), result.getValue());
        }
        return info;
    }
}
