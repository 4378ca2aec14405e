/*
 * Turns a rule-engine condition JSON into readable text and checks it for a form view. Each method
 * first treats an empty string as no condition, then parses the JSON into RuleConditionInfo and
 * inspects its condition list. Checks that fail are shown on the given view as a tip and reported
 * as false. The display text comes from ExKDStringHelper, with the unlimited text standing for an
 * absent or empty condition.
 */
package kd.wtc.wtp.business.ex;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.personfilter.enums.RuleOperatorEnum;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtp.business.ex.helper.ExKDStringHelper;

public class ExConditionFilterService {

    private ExConditionFilterService() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Returns true in every case, so callers that branch on it always take the condition-filter
     * path.
     */
    public static boolean showCondition() {
        return true;
    }

    public static String getUnLimitStr() {
        return ExKDStringHelper.unLimitStr();
    }

    /**
     * 得到规则描述
     *
     * @param conditions
     * @return
     */
    public static String getStrOfSettingCondition(String conditions) {
        // A null or empty string, a null or empty condition list, or an empty map all give the
        // unlimited text.
        if (HRStringUtils.isEmpty(conditions)) {
            return getUnLimitStr();
        }
        RuleConditionInfo conditionInfo =
            WTCSerializationUtils.fromJsonString(conditions, RuleConditionInfo.class);
        // 校验
        List<ConditionInfo> conditionList = conditionInfo.getConditionList();
        if (conditionList == null || conditionList.isEmpty()) {
            return getUnLimitStr();
        }
        Map<String, String> map = Maps.newHashMapWithExpectedSize(conditionList.size());
        for (ConditionInfo dto : conditionList) {
            // Each condition becomes the bracketed display parameter, the operator name and,
            // except for the null and not-null operators, the quoted display value. For example,
            // parameter Dept with value Sales gives 【Dept】, then the operator name, then "Sales".
            String part1 = "【" + dto.getDisplayParam() + "】";
            String part2 = RuleOperatorEnum.getEnum(dto.getOperators()).getName();
            String part3 = " \"" + dto.getDisplayValue() + "\"";
            String str = "";
            if (RuleOperatorEnum.IS_NULL.getValue().equals(dto.getOperators())
                || RuleOperatorEnum.IS_NOT_NULL.getValue().equals(dto.getOperators())) {
                // 空，非空
                str = part1 + part2;
            } else {
                str = part1 + part2 + part3;
            }
            // The map is keyed by condition name, so a repeated name keeps only the last text.
            map.put(dto.getName(), str);
        }
        if (map.isEmpty()) {
            return getUnLimitStr();
        }
        String conditionExpressStr = conditionInfo.getConditionExpressStr();
        String result = conditionExpressStr;
        // Each condition name in the expression string is replaced by its text, and then the words
        // and and or are replaced by their localized forms. An expression c1 and c2 thus reads as
        // the two texts joined by the localized and.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            result = result.replace(entry.getKey(), entry.getValue());
        }
        result = result.replace("and", ExKDStringHelper.getAndStr());
        result = result.replace("or", ExKDStringHelper.getPerhapsStr());
        return result;
    }

    /**
     * 校验条件是否是希望的
     *
     * @param conditions
     * @param view
     * @param errorMsg
     *            具体条件合法性
     * @param typeErrorMsg
     *            类型非法
     * @return
     */
    public static boolean checkConditionJson(String conditions, IFormView view, String errorMsg, String typeErrorMsg) {
        if (HRStringUtils.isEmpty(conditions)) {
            return true;
        }
        // The raw text is searched before parsing, so any JSON containing is_or_isSub is rejected
        // with typeErrorMsg, wherever that text appears.
        if (conditions.contains("is_or_isSub")) {
            view.showTipNotification(typeErrorMsg);
            return false;
        } else {
            RuleConditionInfo conditionInfo =
                    WTCSerializationUtils.fromJsonString(conditions, RuleConditionInfo.class);
            // A null parse result passes without further checks.
            if (conditionInfo == null) {
                return true;
            }
            // 校验
            List<ConditionInfo> conditionList = conditionInfo.getConditionList();
            // More than ten conditions are rejected before the rule-engine validation runs. When
            // that validation fails, its messages are joined with commas after errorMsg.
            if(conditionList != null && conditionList.size() > 10) {
                view.showTipNotification(ExKDStringHelper.getMaxConditionNum());
                return false;
            }
            RuleValidateInfo info = RuleValidateUtil.validCondition(conditions, true);
            if (!info.isSuccess()) {
                view.showTipNotification(errorMsg + String.join(",", info.getMsgList()));
                return false;
            }
        }
        return true;

    }

    /**
     * 判断条件是否有内容，所有条件均为空时返回false
     *
     * @param conditions
     * @return
     */
    public static boolean emptyConditionJsonDeal(String conditions) {
        // A null or empty string, a null parse result or a null condition list all count as having
        // content and return true.
        if (HRStringUtils.isEmpty(conditions)) {
            return true;
        } else {
            RuleConditionInfo conditionInfo = WTCSerializationUtils.fromJsonString(conditions, RuleConditionInfo.class);
            if (conditionInfo == null) {
                return true;
            }
            // 校验
            List<ConditionInfo> conditionList = conditionInfo.getConditionList();
            if(conditionList == null){
                return true;
            }
            // A condition counts as empty only when its value, param and operators are all empty.
            List<ConditionInfo> emptyConditions = conditionList.stream().filter(conditionDto -> {
                return HRStringUtils.isEmpty(conditionDto.getValue())
                    && HRStringUtils.isEmpty(conditionDto.getParam()) && HRStringUtils.isEmpty(conditionDto.getOperators());
            }).collect(Collectors.toList());
            // Returns false when every condition is empty. This includes a non-null but empty
            // list, where both sizes are zero.
            if (emptyConditions.size() == conditionList.size()) {
                return false;
            }
        }
        return true;
    }


}
