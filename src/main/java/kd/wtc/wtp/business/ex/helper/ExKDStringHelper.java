/*
 * Supplies the user-facing text for the attendance exception settings: each static method returns
 * one localized string from ResManager.loadKDString, looked up by a resource key in the
 * wtc-wtp-business project, with the Chinese literal as the default text. Validation messages,
 * single words such as comparisons and unit names, and templates for showing a rule and its result
 * all sit side by side. The templates keep their %s, %1$s or {0} placeholders, which this class
 * never fills. No state is kept, so the methods can be called in any order.
 */
package kd.wtc.wtp.business.ex.helper;

import kd.bos.dataentity.resource.ResManager;

public class ExKDStringHelper {
    /**
     * Private and throwing, so neither a plain new nor a reflective call can create an instance;
     * every member is static.
     */
    private ExKDStringHelper(){
        throw new IllegalStateException("Utility class");
    }

    /**
     * Project name passed as the third argument of every loadKDString call, alongside the key, so
     * a change here affects all methods at once.
     */
    private static final String WTC_WTP_BUSINESS = "wtc-wtp-business";

    /**
     * The string is looked up on each call and not cached, so the result is whatever ResManager
     * returns at that moment.
     */
    public static String curValueCheck(){
        return ResManager.loadKDString("起算时长必须大于0", "ExKDStringHelper_0", WTC_WTP_BUSINESS);
    }

    public static String repeatCard(){
        return ResManager.loadKDString("同一上班时段不能重复配置，请修改。", "ExKDStringHelper_1", WTC_WTP_BUSINESS);
    }


    public static String repeatExAtt(){
        return ResManager.loadKDString("此记录中所包含的考勤项目已标记为其它异常类型，此设置无效。", "ExKDStringHelper_2", WTC_WTP_BUSINESS);
    }
    public static String repeatExDate(){
        return ResManager.loadKDString("适用规则中含有冲突的配置，相同异常类型的配置不应在日期类型中存在重叠。", "ExKDStringHelper_3", WTC_WTP_BUSINESS);
    }
    public static String repeatValue(){
        return ResManager.loadKDString("相同的转化来源，不允许起算值与最大值存在重合部分。", "ExKDStringHelper_4", WTC_WTP_BUSINESS);
    }
    public static String compareValue(){
        return ResManager.loadKDString("“起算值”应小于“最大值”，请重新选择。", "ExKDStringHelper_5", WTC_WTP_BUSINESS);
    }
    public static String unitError(){
        return ResManager.loadKDString("选择的多个转化来源考勤项目单位不一致，请修改。", "ExKDStringHelper_6", WTC_WTP_BUSINESS);
    }
    public static String exConfigListError(){
        return ResManager.loadKDString("异常配置列表不能为空，请录入。", "ExKDStringHelper_7", WTC_WTP_BUSINESS);
    }

    /**
     * This message and the ones through oneDataWithConditionError state the non-stepped rules: an
     * unlimited entry excludes any other entry, durations of rules may not overlap, and without
     * conditions only one entry is allowed.
     */
    public static String conditionPareError() {
        return ResManager.loadKDString("非阶梯式下已存在一条“不限”的设置，不允许再添加其它设置。","ExKDStringHelper_8",WTC_WTP_BUSINESS);
    }
    public static String noConditionError() {
        return ResManager.loadKDString("异常项目设置中规则存在时长区间重合，请修改。","ExKDStringHelper_9",WTC_WTP_BUSINESS);
    }
    public static String conditionError(){
        return ResManager.loadKDString("异常项目设置中条件为“不限”的规则与其它规则存在时长区间重合，请修改。","ExKDStringHelper_10",WTC_WTP_BUSINESS);
    }

    public static String oneDataError() {
        return ResManager.loadKDString("非阶梯式时，无条件场景下，异常项目设置只能有一条数据。","ExKDStringHelper_11",WTC_WTP_BUSINESS);
    }

    public static String oneDataWithConditionError() {
        return ResManager.loadKDString("非阶梯式下，条件场景下存在“不限”的规则时，异常项目设置只能有一条数据。","ExKDStringHelper_12",WTC_WTP_BUSINESS);
    }

    public static String durationDataError() {
        return ResManager.loadKDString("请按要求填写“指定时长/分钟”。","ExKDStringHelper_13",WTC_WTP_BUSINESS);
    }

    public static String configTypeError() {
        return ResManager.loadKDString("配置方式为异常类型，则“异常类型”为必填项。","ExKDStringHelper_14",WTC_WTP_BUSINESS);
    }

    public static String configTypeOfAttError() {
        return ResManager.loadKDString("配置方式为考勤项目，则“考勤项目”为必填项。","ExKDStringHelper_15",WTC_WTP_BUSINESS);
    }

    public static String configSetEqualError() {
        return ResManager.loadKDString("限制条件的条件选择只能选择“等于”，请重新设置。","ExKDStringHelper_16",WTC_WTP_BUSINESS);
    }

    /**
     * Single words (unlimited, business trip, leave) rather than messages; they hold no
     * placeholders, so they can be embedded in other text as they are.
     */
    public static String unLimitStr(){
        return ResManager.loadKDString("不限","ExKDStringHelper_17",WTC_WTP_BUSINESS);
    }

    public static String businessTravelStr(){
        return ResManager.loadKDString("出差","ExKDStringHelper_18",WTC_WTP_BUSINESS);
    }

    public static String vacationStr(){
        return ResManager.loadKDString("休假","ExKDStringHelper_19",WTC_WTP_BUSINESS);
    }

    public static String conditionCheckError(){
        return ResManager.loadKDString("规则条件不完整，请补充。","ExKDStringHelper_20",WTC_WTP_BUSINESS);
    }
    public static String cardCheckError(){
        return ResManager.loadKDString("应打卡对不能为空。","ExKDStringHelper_21",WTC_WTP_BUSINESS);
    }
    public static String orgItemCheckError(){
        return ResManager.loadKDString("原始时长不能为空。","ExKDStringHelper_22",WTC_WTP_BUSINESS);
    }

    /**
     * Same meaning as noConditionError and conditionError but with one %s slot, left unfilled
     * here, placed before the description of the overlapping rule.
     */
    public static String noConditionWithCardError(){
        return ResManager.loadKDString("异常项目设置中%s的规则条件存在时长区间重合冲突，请修改。","ExKDStringHelper_23",WTC_WTP_BUSINESS);
    }

    public static String conditionWithCardError(){
        return ResManager.loadKDString("异常项目设置中%s条件为“不限”的规则与其它规则存在时长区间重合，请修改。","ExKDStringHelper_24",WTC_WTP_BUSINESS);
    }

    public static String resultItemCheckError(){
        return ResManager.loadKDString("结果考勤项目不能为空。","ExKDStringHelper_25",WTC_WTP_BUSINESS);
    }

    /**
     * Fragment meaning "please fill in" with no object; the name of the field is not part of this
     * text.
     */
    public static String fillInError(){
        return ResManager.loadKDString("请填写","ExKDStringHelper_26",WTC_WTP_BUSINESS);
    }


    public static String cardReError(){
        return ResManager.loadKDString("应打卡对不能重复。","ExKDStringHelper_27",WTC_WTP_BUSINESS);
    }

    /**
     * Seven positional slots: a four-slot comparison, then a three-slot one after 且 ("and");
     * filling them with X, 大于等于, 30, 分钟, 小于, 60, 分钟 gives "X 大于等于 30 分钟，且 小于 60 分钟".
     */
    public static String getStepRuleStr(){
        return ResManager.loadKDString("%1$s %2$s %3$s %4$s，且 %5$s %6$s %7$s","ExKDStringHelper_64",WTC_WTP_BUSINESS);
    }

    public static String getGreaterEqualStr() {
        return ResManager.loadKDString("大于等于","ExKDStringHelper_29",WTC_WTP_BUSINESS);
    }

    public static String getGreaterStr() {
        return ResManager.loadKDString("大于","ExKDStringHelper_30",WTC_WTP_BUSINESS);
    }

    public static String getLessStr() {
        return ResManager.loadKDString("小于","ExKDStringHelper_31",WTC_WTP_BUSINESS);
    }

    public static String getLessEqualStr() {
        return ResManager.loadKDString("小于等于","ExKDStringHelper_32",WTC_WTP_BUSINESS);
    }

    public static String getMinuteStr() {
        return ResManager.loadKDString("分钟","ExKDStringHelper_33",WTC_WTP_BUSINESS);
    }
    public static String getSecondStr() {
        return ResManager.loadKDString("秒","ExKDStringHelper_34",WTC_WTP_BUSINESS);
    }

    /**
     * Ends with a full-width comma, so it reads as the opening clause of a sentence;
     * getNoStepResultStr holds the same rounding clause already joined to the "record into" part.
     */
    public static String getRoundFix(){
        return ResManager.loadKDString("按 %s 进行舍入，","ExKDStringHelper_88",WTC_WTP_BUSINESS);
    }

    public static String getStepResultAStr() {
        return ResManager.loadKDString("记入 %s","ExKDStringHelper_35",WTC_WTP_BUSINESS);
    }

    /**
     * Three slots: the item to record into, then an amount and its unit, such as the word from
     * getMinuteStr or getHourStr.
     */
    public static String getStepResultBStr() {
        return ResManager.loadKDString("记入 %1$s，时长为 %2$s %3$s","ExKDStringHelper_65",WTC_WTP_BUSINESS);
    }

    public static String getNoStepResultStr() {
        return ResManager.loadKDString("按 %1$s 进行舍入，记入 %2$s","ExKDStringHelper_66",WTC_WTP_BUSINESS);
    }

    /**
     * Same default text as getStepResultAStr but under a different key, so the two are separate
     * resource entries.
     */
    public static String getNoStepResultNotRoundRuleStr() {
        return ResManager.loadKDString("记入 %s","ExKDStringHelper_38",WTC_WTP_BUSINESS);
    }

    public static String conditionDtoError() {
            return ResManager.loadKDString("条件项不完整，请修改。","ExKDStringHelper_39",WTC_WTP_BUSINESS);
    }

    public static String expressTypeError() {
        return ResManager.loadKDString("条件逻辑表达式无法识别，请修改。","ExKDStringHelper_40",WTC_WTP_BUSINESS);
    }

    public static String conditionsError() {
        return ResManager.loadKDString("无法解析条件配置表达式","ExKDStringHelper_41",WTC_WTP_BUSINESS);
    }

    /**
     * ruleShowOne, Two and Three differ only in their lead: the duration of one item, the sum of
     * durations for a listed set, and a sum for a list followed by 等 ("and others"); the
     * NotMaxValue variants further down drop the second comparison after 且.
     */
    public static String ruleShowOne(){
        return ResManager.loadKDString("%1$s 时长%2$s %3$s %4$s，且 %5$s %6$s %7$s","ExKDStringHelper_67",WTC_WTP_BUSINESS);
    }
    public static String ruleShowTwo(){
        return ResManager.loadKDString("%1$s，时长之和%2$s %3$s %4$s，且 %5$s %6$s %7$s","ExKDStringHelper_68",WTC_WTP_BUSINESS);
    }
    public static String ruleShowThree(){
        return ResManager.loadKDString("%1$s等，时长之和%2$s %3$s %4$s，且 %5$s %6$s %7$s","ExKDStringHelper_69",WTC_WTP_BUSINESS);
    }
    /**
     * %2$s sits inside full-width parentheses right after the item; resultShowNoAppoint is the
     * same text without the trailing duration and unit.
     */
    public static String resultShow(){
        return ResManager.loadKDString("记入 %1$s（%2$s），时长为 %3$s %4$s","ExKDStringHelper_70",WTC_WTP_BUSINESS);
    }
    public static String resultShowNoAppoint(){
        return ResManager.loadKDString("记入 %1$s（%2$s）","ExKDStringHelper_71",WTC_WTP_BUSINESS);
    }

    public static String getHourStr() {
        return ResManager.loadKDString("小时","ExKDStringHelper_47",WTC_WTP_BUSINESS);
    }

    public static String getDayStr() {
        return ResManager.loadKDString("天","ExKDStringHelper_48",WTC_WTP_BUSINESS);
    }

    public static String getAndStr() {
        return ResManager.loadKDString("并且","ExKDStringHelper_49",WTC_WTP_BUSINESS);
    }

    public static String getPerhapsStr() {
        return ResManager.loadKDString("或者","ExKDStringHelper_50",WTC_WTP_BUSINESS);
    }

    /**
     * States a limit of ten conditions as text only; no count is checked in this class.
     */
    public static String getMaxConditionNum() {
        return ResManager.loadKDString("最大可添加条件数为10条。","ExKDStringHelper_51",WTC_WTP_BUSINESS);
    }

    /**
     * These three give the accepted ranges as text only; nothing here compares a value with them,
     * so a changed limit needs this text changed along with the check that enforces it.
     */
    public static String checkCurValue() {
        return ResManager.loadKDString("起算值数值范围为[0,86400]，请重新输入。","ExKDStringHelper_52",WTC_WTP_BUSINESS);
    }
    public static String checkMaxValue() {
        return ResManager.loadKDString("最大值数值范围为[0,86400]，请重新输入。","ExKDStringHelper_53",WTC_WTP_BUSINESS);
    }
    public static String checkTimeValue() {
        return ResManager.loadKDString("指定时长数值范围为[0,1440]，请重新输入。","ExKDStringHelper_54",WTC_WTP_BUSINESS);
    }
    public static String ruleShowOneNotMaxValue(){
        return ResManager.loadKDString("%1$s 时长%2$s %3$s %4$s","ExKDStringHelper_72",WTC_WTP_BUSINESS);
    }

    public static String ruleShowTwoNotMaxValue(){
        return ResManager.loadKDString("%1$s，时长之和%2$s %3$s %4$s","ExKDStringHelper_73",WTC_WTP_BUSINESS);
    }

    public static String ruleShowThreeNotMaxValue(){
        return ResManager.loadKDString("%1$s等，时长之和%2$s %3$s %4$s","ExKDStringHelper_74",WTC_WTP_BUSINESS);
    }
    public static String beSdCheck() {
        return ResManager.loadKDString("请先选择生效日期。","ExKDStringHelper_58",WTC_WTP_BUSINESS);
    }

    /**
     * The four DeSdCheck messages share one %s for the name of the referenced data and differ only
     * in whose effective date that data's earliest effective date must not come after.
     */
    public static String schemeDeSdCheck() {
        return ResManager.loadKDString("“%s”的最早生效日期须早于或等于当前异常方案的生效日期。","ExKDStringHelper_59",WTC_WTP_BUSINESS);
    }

    public static String processDeSdCheck() {
        return ResManager.loadKDString("“%s”的最早生效日期须早于或等于当前异常处理方式的生效日期。","ExKDStringHelper_60",WTC_WTP_BUSINESS);
    }

    public static String ruleDeSdCheck() {
        return ResManager.loadKDString("“%s”的最早生效日期须早于或等于当前异常规则的生效日期。","ExKDStringHelper_61",WTC_WTP_BUSINESS);
    }

    public static String configDeSdCheck() {
        return ResManager.loadKDString("“%s”的最早生效日期须早于或等于当前异常配置的生效日期。","ExKDStringHelper_62",WTC_WTP_BUSINESS);
    }
    /**
     * Same default text and same key ExKDStringHelper_22 as orgItemCheckError, so both methods
     * return the same entry.
     */
    public static String orgItemCheck(){
        return ResManager.loadKDString("原始时长不能为空。","ExKDStringHelper_22",WTC_WTP_BUSINESS);
    }

    public static String entryCheck() {
        return ResManager.loadKDString("请填写“异常项目设置分录”。","ExKDStringHelper_63",WTC_WTP_BUSINESS);
    }

    public static String maxValueCheck() {
        return ResManager.loadKDString("最大值不能为0。","ExKDStringHelper_75",WTC_WTP_BUSINESS);
    }

    /**
     * Unit-specific ranges: for days the interval (0,1] is open at zero, for hours [1,24], for
     * minutes [1,1440]; for example 0.5 day lies inside while 0 does not.
     */
    public static String checkDayTimeValue() {
        return ResManager.loadKDString("单位为天时，指定时长数值范围为(0，1]，请重新输入。","ExKDStringHelper_81",WTC_WTP_BUSINESS);
    }

    public static String checkHourTimeValue() {
        return ResManager.loadKDString("单位为小时时，指定时长数值范围为[1,24]，请重新输入。","ExKDStringHelper_82",WTC_WTP_BUSINESS);
    }

    public static String checkMinuteTimeValue() {
        return ResManager.loadKDString("单位为分钟时，指定时长数值范围为[1,1440]，请重新输入。","ExKDStringHelper_83",WTC_WTP_BUSINESS);
    }
    public static String appointError(){
        return ResManager.loadKDString("请按要求填写“指定时长”。","ExKDStringHelper_76",WTC_WTP_BUSINESS);
    }
    public static String oriItem(){
        return ResManager.loadKDString("请先录入“原始时长”考勤项目。","ExKDStringHelper_77",WTC_WTP_BUSINESS);
    }

    /**
     * The only method that takes arguments: they go to loadKDString after the project name, and
     * the numbered slots {0} to {3} match item, re, curValue and unit in that order; curValue is
     * an int, so a fractional amount cannot be passed here.
     */
    public static String showRuleNotMaxValue(String item,String re, int curValue, String unit){
        return ResManager.loadKDString("{0} {1} {2} {3}","ExKDStringHelper_78",WTC_WTP_BUSINESS,item,re,curValue,unit);
    }

    /**
     * Label prefixes ending in a full-width colon, placed before a condition's description.
     */
    public static String sceneConditionDtoError() {
        return ResManager.loadKDString("场景：","ExKDStringHelper_79",WTC_WTP_BUSINESS);
    }

    public static String limitConditionDtoError() {
        return ResManager.loadKDString("限定条件：","ExKDStringHelper_80",WTC_WTP_BUSINESS);
    }

    /**
     * The four grade messages reject the same "equal to / subordinate of" choice, one in general
     * and three scoped to the calculation date range, the limit condition and the scene.
     */
    public static String gradeError() {
        return ResManager.loadKDString("暂不支持“等于/...的下级“，请选择其他选项。","ExKDStringHelper_84",WTC_WTP_BUSINESS);
    }

    public static String gradeDateError() {
        return ResManager.loadKDString("计算日期范围暂不支持“等于/...的下级“，请选择其他选项。","ExKDStringHelper_85",WTC_WTP_BUSINESS);
    }

    public static String gradeLimitError() {
        return ResManager.loadKDString("限定条件暂不支持“等于/...的下级“，请选择其他选项。","ExKDStringHelper_86",WTC_WTP_BUSINESS);
    }

    public static String gradeSceneError() {
        return ResManager.loadKDString("场景暂不支持“等于/...的下级“，请选择其他选项。","ExKDStringHelper_87",WTC_WTP_BUSINESS);
    }
}
