/*
 * Turns a rule's stored condition and result JSON into one-line preview text for the front end.
 * Conditions are looked up by name and written in expression order as bracket, parameter,
 * operator, value, bracket and a localized connector, each followed by a space. Results are
 * written as parameter, operator, value and a semicolon. In Chinese locales, the operators in
 * replaceOptSet show their value inside the operator name instead of after it.
 */
package kd.wtc.wtp.business.ruleenging;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.ext.hr.ruleengine.enums.RuleOperatorEnum;
import kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.ResultInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleResultInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleUtil;
import kd.bos.lang.Lang;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 规则预览用的工具类
 */
public class RulePreviewUtil {

    /**
     * 需要做中文替换的操作符
     */
    static Set<String> replaceOptSet;

    static {
        // These are the operators whose display names getConditionPreviewStr fills in as
        // templates, by replacing "/" and "...".
        replaceOptSet = new HashSet<>(10);
        replaceOptSet.add((RuleOperatorEnum.IN.getValue()));
        replaceOptSet.add((RuleOperatorEnum.NOT_IN.getValue()));
        replaceOptSet.add((RuleOperatorEnum.IS_OR_IS_SUB.getValue()));
        replaceOptSet.add((RuleOperatorEnum.STARTS_WITH.getValue()));
        replaceOptSet.add((RuleOperatorEnum.ENDS_WITH.getValue()));
    }

    /**
     * 根据规则条件的值，返回前端显示的预览文本
     *
     * @param conditions ConditionsValue（规则的条件json对象）
     */
    public static String getConditionPreviewStr(String conditions) {
        // Both an empty normalized value and an empty expression list give "", so a rule without
        // conditions previews as empty text.
        conditions = RuleUtil.getNewestConditionValue(conditions);
        if (StringUtils.isEmpty(conditions)) {
            return "";
        }
        RuleConditionInfo conditionInfo = SerializationUtils.fromJsonString(conditions, RuleConditionInfo.class);
        List<ConditionInfo> conditionList = conditionInfo.getConditionList();
        List<ConditionExpressInfo> conditionExpressList = conditionInfo.getConditionExpressList();
        if (CollectionUtils.isEmpty(conditionExpressList)) {
            return "";
        }
        StringBuilder previewSb = new StringBuilder();
        // Expressions refer to conditions only by name. Collectors.toMap throws
        // IllegalStateException when two conditions share a name.
        Map<String, ConditionInfo> conditionInfoMap = conditionList.stream().collect(Collectors.toMap(ConditionInfo::getName, condition -> condition));

        if (!CollectionUtils.isEmpty(conditionExpressList)) {
            // Clearing the final expression's connector keeps the text from ending in a dangling
            // and/or; only the parsed object changes, not the input string.
            ConditionExpressInfo lastInfo = conditionExpressList.get(conditionExpressList.size() - 1);
            lastInfo.setLogical("");
        }
        conditionExpressList.forEach(conditionExpressInfo -> {
            String leftBracket = conditionExpressInfo.getLeftBracket();
            // 括号不为空才拼接
            if (HRStringUtils.isNotEmpty(leftBracket)) {
                previewSb.append(leftBracket).append(' ');
            }
            // 规则条件信息
            ConditionInfo info = conditionInfoMap.get(conditionExpressInfo.getName());
            previewSb.append(info.getDisplayParam()).append(' ');
            // 特殊操作符，将名称中的/替换为或者是，...替换为显示值
            if (isReplaceOpt(info.getOperators())) {
                // The display value takes the place of "..." in the operator name and each "/"
                // becomes the localized "or is", so this branch appends no separate value.
                String content = RuleOperatorEnum.getEnum(info.getOperators()).getName().replace("/", ResManager.loadKDString("或者是", "RulePreviewUtil_0", "wtc-wtp-business", new Object[0])).replace("...", info.getDisplayValue());
                previewSb.append(content).append(' ');
            } else {
                previewSb.append(RuleOperatorEnum.getEnum(info.getOperators()).getName()).append(' ');
                String value = info.getDisplayValue();
                // When an operator has an empty display value, nothing further is appended after
                // it.
                if (HRStringUtils.isNotEmpty(value)) {
                    previewSb.append(value).append(' ');
                }
            }
            // 右括号
            String rightBracket = conditionExpressInfo.getRightBracket();
            if (HRStringUtils.isNotEmpty(rightBracket)) {
                previewSb.append(rightBracket).append(' ');
            }
            // 逻辑运算符
            String logical = conditionExpressInfo.getLogical();
            if (HRStringUtils.isNotEmpty(logical)) {
                previewSb.append(getLogicLocaleStr(logical)).append(' ');
            }
        });
        // Every token is followed by a space, so the text ends with a trailing space.
        return previewSb.toString();
    }


    /**
     * 中文环境下，操作符是否需要替换显示格式
     */
    private static boolean isReplaceOpt(String opt) {
        // Both the language and the operator must match; in other languages every operator takes
        // the plain branch.
        return (Lang.zh_CN.equals(Lang.get()) || Lang.zh_TW.equals(Lang.get())) && replaceOptSet.contains(opt);
    }


    /**
     * 根据规则结果的值，返回前端显示的预览文本
     *
     * @param results ResultValue（规则的结果json对象）
     */
    public static String getResultPreviewStr(String results) {
        // Unlike conditions, there is no empty check here. Each result adds "param operator value
        // ; ", so two results give two semicolon-terminated groups.
        results = RuleUtil.getNewestResultValue(results);
        RuleResultInfo resultInfo = SerializationUtils.fromJsonString(results, RuleResultInfo.class);
        List<ResultInfo> resultInfoList = resultInfo.getResultList();
        StringBuilder previewSb = new StringBuilder();
        resultInfoList.forEach(info -> {
            previewSb.append(info.getDisplayParam()).append(' ');
            previewSb.append(RuleOperatorEnum.getEnum(info.getOperators()).getName()).append(' ');
            previewSb.append(info.getDisplayValue()).append(' ');
            previewSb.append(';').append(' ');
        });
        return previewSb.toString();
    }

    /**
     * 根据逻辑运算符返回本地化文本
     */
    private static String getLogicLocaleStr(String logic) {
        // Only "and" after trimming maps to 并且 ("and"); any other connector, including "or", gets
        // 或者 ("or").
        return HRStringUtils.equals(logic.trim(), "and") ?
                ResManager.loadKDString("并且", "RulePreviewUtil_1", "wtc-wtp-business", new Object[0]) :
                ResManager.loadKDString("或者", "RulePreviewUtil_2", "wtc-wtp-business", new Object[0]);
    }
}
